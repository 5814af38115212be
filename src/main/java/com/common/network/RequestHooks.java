/*
 * Stateless; beforeRequest returns at once, so every request passes through unchanged.
 */
package com.common.network;

/**
 * Hook that VolleyManager runs before each request is queued. Nothing needs to run there now.
 */
public class RequestHooks {

    public static void beforeRequest() {
    }
}

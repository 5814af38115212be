/*
 * Holds only the state string; a missing "state" key leaves it null, which is not "2".
 */
package com.taldalia.Avatar.data;

/**
 * Order state from the server ("msg" of payResult), filled by Gson. Only state "2" means paid.
 */
public class NetPayResult {
    public String state;

    @Override
    public String toString() {
        return "NetPayResult >>" + "state >>" + state;
    }
}

/*
 * Declares the two-method callback through which asynchronous server requests report their
 * outcome.
 */
package com.taldalia.Avatar.untils;

/**
 * Answer of an asynchronous server call, delivered on the main thread: onSuccess with the parsed
 * object (null when there is nothing to report), onError with the failure text (may be null).
 */
public interface PayCallback {
	void onSuccess(Object result);

	void onError(String error);
}

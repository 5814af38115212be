/*
 * Receives either a failure code and message, or the updated LocationInfo.
 */
package com.common.location;

public interface LocationListener {

	public void onLocationFailed(int errCode, String errInfo);

	public void onLocationChanged(LocationInfo info);
}

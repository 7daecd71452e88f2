// Stand-in for Google Play services' com.google.android.gms.common.api.ApiException: a failed call
// with its status code (see CommonStatusCodes).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	private final int statusCode;

	public ApiException(int statusCode) {
		super(statusCode + ": " + (statusCode == CommonStatusCodes.SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : "ERROR"));
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}

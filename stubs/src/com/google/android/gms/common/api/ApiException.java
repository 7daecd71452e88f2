// Stand-in for Google Play services' com.google.android.gms.common.api.ApiException: a failed call
// with its status code (4 = sign-in required).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	public static final int SIGN_IN_REQUIRED = 4;
	private final int statusCode;

	public ApiException(int statusCode) {
		super(statusCode + ": " + (statusCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : "ERROR"));
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}

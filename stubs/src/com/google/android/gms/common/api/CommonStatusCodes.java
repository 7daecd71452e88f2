// Stand-in for Google Play services' com.google.android.gms.common.api.CommonStatusCodes: the status
// codes that a failed call carries.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
	public static final int SIGN_IN_REQUIRED = 4;
}

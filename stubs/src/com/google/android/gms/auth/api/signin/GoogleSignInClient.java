// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	GoogleSignInClient() {
	}

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN);
	}

	/**
	 * Reads only the in-memory account, so after a process restart this fails until a new sign-in.
	 */
	public Task<GoogleSignInAccount> silentSignIn() {
		if (GoogleSignIn.lastAccount == null) {
			return Task.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED));
		}
		return Task.forResult(GoogleSignIn.lastAccount);
	}

	public Task<Void> signOut() {
		GoogleSignIn.lastAccount = null;
		return Task.forResult(null);
	}
}

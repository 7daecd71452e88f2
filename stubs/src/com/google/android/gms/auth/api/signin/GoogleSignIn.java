// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn. No account
// is signed in until a sign-in result carrying AccountManager.KEY_ACCOUNT_NAME comes back; that
// account then stays the last signed-in one for the process.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	static GoogleSignInAccount lastAccount;

	private GoogleSignIn() {
	}

	/**
	 * Ignores the options; every client shares the one static account.
	 */
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return lastAccount;
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		if (name == null) {
			return Task.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED));
		}
		lastAccount = new GoogleSignInAccount(name);
		return Task.forResult(lastAccount);
	}
}

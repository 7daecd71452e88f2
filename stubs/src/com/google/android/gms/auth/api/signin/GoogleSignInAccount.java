// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String name;

	GoogleSignInAccount(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "GoogleSignInAccount[" + name + "]";
	}
}

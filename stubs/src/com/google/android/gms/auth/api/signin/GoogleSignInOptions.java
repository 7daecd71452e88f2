// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	public static class Builder {
		public Builder(GoogleSignInOptions options) {
		}

		/**
		 * Always the shared default; the library builds new options from those given.
		 */
		public GoogleSignInOptions build() {
			return DEFAULT_GAMES_SIGN_IN;
		}
	}
}

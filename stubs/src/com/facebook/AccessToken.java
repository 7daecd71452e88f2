// Stand-in for the Facebook SDK's com.facebook.AccessToken: nobody is ever logged in here.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public class AccessToken {
	/**
	 * Always null here; the SDK returns the current token when logged in.
	 */
	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	public Set<String> getPermissions() {
		return Collections.emptySet();
	}
}

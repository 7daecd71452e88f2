// Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker (the token never changes here).
package com.facebook;

public abstract class AccessTokenTracker {
	/**
	 * Never called here; the SDK's tracker reports token changes.
	 */
	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}

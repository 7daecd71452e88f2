// Stand-in for the Facebook SDK's com.facebook.share.widget.AppInviteDialog: shows nothing and logs
// (android.util.Log, tag "AppInviteDialog") the invite's link.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	public AppInviteDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
	}

	public static boolean canShow() {
		return true;
	}

	public static void show(Activity activity, AppInviteContent content) {
		Log.i("AppInviteDialog", "invite " + content.getApplinkUrl());
	}

	public static final class Result {
	}
}

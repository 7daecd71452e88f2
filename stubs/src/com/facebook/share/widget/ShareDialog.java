// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: shows nothing and logs
// (android.util.Log, tag "ShareDialog") what would be shared.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;

public class ShareDialog {
	public ShareDialog(Activity activity) {
	}

	/**
	 * The callback is dropped, so unlike the SDK no share result ever reaches it.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
	}

	/**
	 * Always true here; the SDK's answer depends on what the device can show.
	 */
	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	public static void show(Activity activity, ShareContent content) {
		if (content instanceof ShareOpenGraphContent) {
			ShareOpenGraphContent graph = (ShareOpenGraphContent) content;
			ShareOpenGraphAction action = graph.getAction();
			Log.i("ShareDialog", action.getActionType() + ": "
					+ action.getObject(graph.getPreviewPropertyName()).getString("og:message"));
		} else {
			Log.i("ShareDialog", String.valueOf(content));
		}
	}
}

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a plain placeholder banner
// that reports every load as loaded, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView, while the SDK's AdView is a ViewGroup, so layout code may behave differently.
 */
public class AdView extends TextView {
	private String adUnitId;
	private AdSize adSize = AdSize.SMART_BANNER;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(0xFFFFF59D);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "loadAd " + adUnitId + " " + request);
		setHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
		post(() -> {
			if (listener != null) {
				listener.onAdLoaded();
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}

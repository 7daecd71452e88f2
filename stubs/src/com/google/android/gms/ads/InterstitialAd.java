// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd: reports every load
// as loaded on the main thread; show() only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "loadAd " + adUnitId + " " + request);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onAdLoaded();
			}
		});
	}

	public void show() {
		Log.i("InterstitialAd", "show " + adUnitId);
	}
}

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: the banner's height in dp.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(50);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);
	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}

package framework.reznic.net.banner;

import android.graphics.Bitmap;

/**
 * One cross-promotion banner: the link it opens, the image bytes and the decoded image.
 */
public class BannerObject {
	/**
	 * All three fields are public and null until assigned.
	 */
	public String url;
	public byte[] data;
	public Bitmap bitmap;
}

package framework.reznic.net.banner;

import framework.reznic.net.widgets.ClickObject;

/**
 * A clickable banner image that keeps the banner it shows.
 */
public class BannerClickObject extends ClickObject {
	/**
	 * The banner this click object shows; null until set.
	 */
	private BannerObject bannerObject;

	public BannerObject getBannerObject() {
		return bannerObject;
	}

	public void setBannerObject(BannerObject bannerObject) {
		this.bannerObject = bannerObject;
	}
}

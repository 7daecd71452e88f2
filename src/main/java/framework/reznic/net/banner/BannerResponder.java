/*
 * Callback that receives the loaded banners and a flag for failure.
 */
package framework.reznic.net.banner;

import java.util.ArrayList;

public interface BannerResponder {
	void onFinishBannerLoad(ArrayList<BannerObject> banners, boolean error);
}

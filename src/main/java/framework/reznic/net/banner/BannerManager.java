/*
 * Starts BannerDownloader runs and turns the banners they return into clickable BannerClickObjects
 * that open each banner's url with an ACTION_VIEW intent. By default the manager is its own
 * responder; a responder set with setResponder receives the raw results instead, and the manager
 * then keeps no banners. Loaded state is judged by whether the banner list is non-empty.
 */
package framework.reznic.net.banner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import framework.reznic.net.widgets.ClickObject;

import java.util.ArrayList;

import utils.reznic.net.LibGdxLogger;
import utils.reznic.net.StringUtils;

public class BannerManager implements BannerResponder {
    private ArrayList<BannerClickObject> banners = new ArrayList<BannerClickObject>();
    private String[] urls;
    private int numLoads = 0;
    private boolean loaded = false;
    protected Activity activity;
    protected BannerResponder responder;
    LibGdxLogger log = new LibGdxLogger(getClass(), true);

    public BannerManager(String... urls) {
        this(null, urls);
    }

    public BannerManager(Activity activity, String... urls) {
        this.activity = activity;
        this.urls = urls;
        numLoads = 0;
    }

    protected void clear() {
        banners.clear();
    }

    /**
     * Does nothing once banners exist; numLoads caps the attempts at four, since calls made with
     * numLoads 0 to 3 start a download and the fifth call returns.
     */
    public void load() {
        if (isBannerLoaded()) {
            log.i("banners is loaded");
            return;
        }
        if (numLoads > 3) {
            return;
        }
        numLoads++;
        try {
            // The manager itself handles results unless setResponder supplied another responder
            // before this call.
            if (responder == null) {
                responder = this;
            }
            new BannerDownloader(responder).execute(urls);
        } catch (Exception e) {
            log.e(e, "load");
        }
    }

    public ArrayList<BannerClickObject> getBanners() {
        return banners;
    }

    @Override
    public void onFinishBannerLoad(ArrayList<BannerObject> array, boolean error) {
        loaded = true;
        log.d("onFinishBannerLoad: " + array.size() + " error: " + error);
        // Results go to an outside responder untouched, so banners stay empty and isBannerLoaded
        // remains false.
        if (responder != null && responder != this) {
            responder.onFinishBannerLoad(array, error);
            return;
        }
        // Only the first non-empty set of results is kept; later results are ignored.
        if (!banners.isEmpty()) {
            log.d("banners.isEmpty()");
            return;
        }
        for (BannerObject obj : array) {
            BannerClickObject click = new BannerClickObject();

            click.setBannerObject(obj);
            click.setNormalBitmap(obj.bitmap);
            // Without an activity the banners are built with no click listener, since starting an
            // intent needs one.
            if (activity != null) {
                click.setOnClickListener(new ClickObject.OnTouchListener() {
                    @Override
                    public void onClickObjectPressed(ClickObject object) {
                        BannerClickObject btn = (BannerClickObject) object;

                        // A blank url does nothing instead of firing an intent with empty data.
                        if (StringUtils.isBlank(btn.getBannerObject().url)) {
                            return;
                        }
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);

                            i.setData(Uri.parse(btn.getBannerObject().url));
                            activity.startActivity(i);
                        } catch (Exception ex) {
                            log.e(ex, "onClickObjectPressed");
                        }
                    }
                });
            }
            banners.add(click);
        }
    }

    public boolean isBannerLoaded() {
        return !banners.isEmpty();
    }

    public void setResponder(BannerResponder responder) {
        this.responder = responder;
    }
}

/*
 * Creates one Google Analytics tracker for a tracking ID and sends screen views, campaign hits and
 * events through it; the three-argument constructor also records an initial screen view.
 */
package framework.reznic.net.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsManager {
    private final GoogleAnalytics analytics;
    public Tracker tracker;

    public GoogleAnalyticsManager(String trackingID, Context context, String screenName) {
        this(trackingID, context);
        trackPage(screenName);
    }

    public GoogleAnalyticsManager(String trackingID, Context context) {
        analytics = GoogleAnalytics.getInstance(context);
        // Hits are dispatched locally every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(trackingID);
        // Exception reporting, advertising ID collection and automatic activity tracking are all
        // switched on for this tracker.
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    public void trackPage(String page) {
        tracker.setScreenName(page);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * A null intent, a null tracker or an intent without a data URI sends nothing.
     */
    public void trackCompaign(Intent intent) {
        if (intent == null) {
            return;
        }
        if (tracker == null) {
            return;
        }
        // Campaign parameters are taken from the data URI of the intent.
        Uri data = intent.getData();
        if (data != null) {
            tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(data.toString()).build());
        }
    }

    /**
     * Events sent without a label use the literal label "label".
     */
    public void trackEvent(String category, String action) {
        trackEvent(category, action, "label");
    }
    public void trackEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category).setLabel(label)
                .setAction(action).build());
    }
}

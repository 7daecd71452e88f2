/*
 * Checks for a newer app version by downloading each url with SimpleDownloader and comparing the
 * returned text, read as an int, with currentVersion. state moves through 0, 1 and 2 for idle,
 * running and finished. check only runs from 0 and reset returns to it, so there is one check per
 * reset.
 */
package framework.reznic.net.manager;

import framework.reznic.net.objects.ICheckResponder;
import framework.reznic.net.objects.SimpleDownloaderResult;
import framework.reznic.net.online.SimpleDownloader;
import framework.reznic.net.utils.UtilsAPI;

import utils.reznic.net.LibGdxLogger;
import utils.reznic.net.StringUtils;

public class CheckUpdateAPI {
    private String[] urls;
    private final int currentVersion;
    private int state = 0;
    private boolean update = false;
    private ICheckResponder responder;
    LibGdxLogger log = new LibGdxLogger(getClass(), true);

    public CheckUpdateAPI(int currentVersion, String... url) {
        this.urls = url;
        this.currentVersion = currentVersion;
    }

    public void setResponder(ICheckResponder responder) {
        this.responder = responder;
    }

    public void reset() {
        state = 0;
        update = false;
    }

    public void check() {
        if (state != 0) {
            log.d("already checked; return");
            return;
        }

        // With no urls state stays 0, so isFinish is false and the responder is never called.
        if (!(urls == null || urls.length == 0)) {
            final CheckUpdateAPI api = this;
            SimpleDownloader.SimpleDownloaderResponder responder = new SimpleDownloader.SimpleDownloaderResponder() {
                @Override
                public void onFinish(SimpleDownloaderResult obj) {
                    // Once state is 2, further callbacks are dropped, so the responder hears only
                    // the first one.
                    if (api.state == 2) {
                        return;
                    }
                    if (obj != null && obj.data != null) {
                        String data = new String(obj.data);

                        if (StringUtils.isNotBlank(data)) {
                            int parse = UtilsAPI.stringToInt(data, currentVersion);

                            // Only a strictly larger number flags an update: with currentVersion
                            // 5, a parsed 6 sets update while 5 does not.
                            if (parse > currentVersion) {
                                update = true;
                            }
                        }
                    }
                    // Finished is recorded even when the download failed or was blank, and then
                    // update is reported as false unless it was set earlier without a reset.
                    state = 2;
                    if (api.responder != null) {
                        api.responder.onFinish(update);
                    }
                }
            };
            SimpleDownloaderResult[] objects = new SimpleDownloaderResult[urls.length];

            for (int i = 0; i < objects.length; i++) {
                objects[i] = new SimpleDownloaderResult(urls[i]);
            }
            state = 1;
            new SimpleDownloader(responder).execute(objects);
        }
    }

    public boolean isFinish() {
        return state == 2;
    }

    public boolean isUpdate() {
        return update;
    }

    @Override
    public String toString() {
        return "state[" + state + "] update[" + update + "]";
    }

}

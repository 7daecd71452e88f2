/*
 * Downloads banner lists on an AsyncTask: doInBackground tries each link in order, fetching a JSON
 * document whose "gm" array holds entries with a store link and an image link, then downloads and
 * decodes each image. The first link that yields at least one banner supplies the result.
 * onPostExecute then hands that list and the error flag to the BannerResponder on the UI thread.
 * download is the blocking fetch used for both the JSON and the images.
 */
package framework.reznic.net.banner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.reznic.net.LibGdxLogger;
import utils.reznic.net.StringUtils;

public class BannerDownloader extends AsyncTask<String, Integer, ArrayList<BannerObject>> {
    private static final int IO_BUFFER_SIZE = 1024;
    private static final String JSON_TAG_IMAGE_URL = "iu";
    private static final String JSON_TAG_MARKET_URL = "mu";
    private static final String JSON_TAG_GAMES = "gm";
    /**
     * Set when any link throws and never cleared, so it can be true even when a later link
     * returned banners.
     */
    private boolean error = false;
    LibGdxLogger log = new LibGdxLogger(getClass(), true);
    private BannerResponder responder;

    /**
     * Rejects a null responder here so the failure shows at construction rather than in
     * onPostExecute.
     */
    public BannerDownloader(BannerResponder responder) {
        if (responder == null) {
            throw new NullPointerException("Need BannerResponder!!!");
        }
        this.responder = responder;
    }

    @Override
    protected ArrayList<BannerObject> doInBackground(String... params) {
        for (String link : params) {
            try {
                ArrayList<BannerObject> banners = new ArrayList<BannerObject>();
                log.d("load banner: " + link);
                byte[] data = download(link);
                String result = new String(data);

                // A blank response moves on to the next link, as a thrown exception does.
                if (data == null || StringUtils.isBlank(result)) {
                    continue;
                }
                JSONObject listObjects = new JSONObject(result);

                if (listObjects.has(JSON_TAG_GAMES)) {
                    JSONArray listArray = listObjects.getJSONArray(JSON_TAG_GAMES);
                    int icount = listArray.length();
                    for (int i = 0; i < icount; i++) {
                        JSONObject jsonObj = listArray.getJSONObject(i);

                        // Entries without "mu" are skipped; an entry with "mu" but no "iu" makes
                        // getString throw, abandoning this link and every banner already collected
                        // from it.
                        if (jsonObj.has(JSON_TAG_MARKET_URL)) {
                            BannerObject object = new BannerObject();
                            object.url = jsonObj.getString(JSON_TAG_MARKET_URL);
                            object.data = download(jsonObj.getString(JSON_TAG_IMAGE_URL));
                            object.bitmap = getBitmap(object.data);
                            banners.add(object);
                        }
                    }
                }

                // An empty list, such as a "gm" array with no "mu" entries, falls through to the
                // next link; if no link yields banners the caller gets an empty list, never null.
                if (!banners.isEmpty()) {
                    return banners;
                }
            } catch (Throwable ex) {
                error = true;
                log.e(ex, "exception");
            }
        }

        return new ArrayList<>();
    }

    /**
     * Returns null for null input, and decodeByteArray also returns null for bytes it cannot
     * decode.
     */
    private Bitmap getBitmap(byte[] bitmap) throws IOException, OutOfMemoryError {
        return bitmap == null ? null : BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
    }

    /**
     * Blocks until the whole body is read, copying it into memory in 1024-byte chunks; the
     * connection is disconnected in finally even when reading throws.
     */
    public byte[] download(String urlString) throws Exception {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();

        try {
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            byte[] data = new byte[IO_BUFFER_SIZE];

            for (int count = 0; (count = in.read(data)) != -1; ) {
                dataStream.write(data, 0, count);
            }

            return dataStream.toByteArray();
        } finally {
            urlConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<BannerObject> result) {
        responder.onFinishBannerLoad(result, error);
    }
}

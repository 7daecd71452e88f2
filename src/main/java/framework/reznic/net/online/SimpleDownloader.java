/*
 * Runs as an AsyncTask. doInBackground works through the given results in order, and a failure or
 * an empty body moves it on to the next URL. onPostExecute passes the first filled result, or null
 * when none filled, to the responder on the UI thread.
 */
package framework.reznic.net.online;

import android.os.AsyncTask;

import framework.reznic.net.objects.SimpleDownloaderResult;
import framework.reznic.net.utils.AbstractUtilsAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the given URLs in turn until one gives a body, and hands that result (or null) to the
 * responder on the UI thread.
 */
public class SimpleDownloader extends AsyncTask<SimpleDownloaderResult, Void, SimpleDownloaderResult> {
	/**
	 * Milliseconds, used both for connecting and for each read.
	 */
	private static final int TIMEOUT = 5000;
	private final SimpleDownloaderResponder responder;

	public SimpleDownloader(SimpleDownloaderResponder responder) {
		this.responder = responder;
	}

	@Override
	protected SimpleDownloaderResult doInBackground(SimpleDownloaderResult... results) {
		for (SimpleDownloaderResult result : results) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(result.url).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				try (InputStream in = connection.getInputStream()) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					for (int count; (count = in.read(buffer)) != -1;) {
						body.write(buffer, 0, count);
					}
					// An empty body counts as a miss, so the loop goes on to the next URL.
					if (body.size() > 0) {
						result.data = body.toByteArray();
						return result;
					}
				} finally {
					// Runs on the early return and on errors alike, before the catch below logs
					// them.
					connection.disconnect();
				}
			} catch (Exception e) {
				// Any exception, including a malformed URL, is only logged, and the loop
				// continues.
				AbstractUtilsAPI.logE(getClass(), "download " + result.url + ": " + e);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(SimpleDownloaderResult result) {
		responder.onFinish(result);
	}

	public interface SimpleDownloaderResponder {
		void onFinish(SimpleDownloaderResult result);
	}
}

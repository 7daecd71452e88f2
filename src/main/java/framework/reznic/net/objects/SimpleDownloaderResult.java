package framework.reznic.net.objects;

/**
 * A URL and the body downloaded from it (null until downloaded).
 */
public class SimpleDownloaderResult {
	public final String url;
	/**
	 * Set by SimpleDownloader only with a non-empty body; otherwise stays null.
	 */
	public byte[] data;

	public SimpleDownloaderResult(String url) {
		this.url = url;
	}
}

package framework.reznic.net.utils;

/**
 * Texts the framework shows in its own dialogs; the game fills them from its resources.
 */
public class StringsFromResourceAPI {
	/**
	 * null until the game assigns them.
	 */
	public static String TITLE_ERROR;
	public static String TITLE_SERVICE;
	public static String ALERT_MESSAGE_NO_INTERNET_CONNECTION;
	public static String ALERT_MESSAGE_SERVER_DOWN;
}

/*
 * Lazily created single instance whose game action label is the action byte in decimal, e.g. 20
 * gives "20".
 */
package framework.reznic.net.utils;

public class UtilsAPI extends AbstractUtilsAPI {

	private static UtilsAPI instance;

	private UtilsAPI() {
	}

	public static UtilsAPI getInstance() {
		if (instance == null) {
			instance = new UtilsAPI();
		}

		return instance;
	}

	@Override
	public String getGameActionType(byte type) {
		return String.valueOf(type);
	}

}

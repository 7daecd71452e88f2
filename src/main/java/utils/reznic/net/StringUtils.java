/*
 * Null counts as empty and as blank here, and is never a valid e-mail.
 */
package utils.reznic.net;

import framework.reznic.net.utils.ConstantsAPI;

/**
 * Null-safe string checks.
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		// trim drops leading and trailing characters up to space, so text made only of such
		// characters is blank.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static boolean isValidEmail(String s) {
		return s != null && s.matches(ConstantsAPI.EMAIL_PATTERN);
	}
}

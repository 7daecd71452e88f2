/*
 * MD5 digest of a string, written as 32 lowercase hex digits; returns an empty string only if MD5
 * is unavailable.
 */
package framework.reznic.net.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
	/**
	 * create hexadecimal string of the given input with MD5 algorithm
	 * 
	 * @param input
	 * @return
	 */
	public static String md5Hex(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input hashes differently
			// under different defaults.
			md.update(input.getBytes());
			byte[] bits = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < bits.length; i++) {
				String hex = Integer.toHexString(0xFF & bits[i]);
				if (hex.length() == 1) {
					hex = "0" + hex;
				}
				hexString.append(hex);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}

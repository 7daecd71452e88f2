package framework.reznic.net.utils;

import android.graphics.Paint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shared helpers: logging, parsing, packet framing and readable packet dumps. Subclasses name the
 * actions of their own game through getGameActionType.
 */
public abstract class AbstractUtilsAPI {
	private static final Random RANDOM = new Random();

	/**
	 * Names the game's own action bytes; getActionType falls back to it for any byte it does not
	 * know.
	 */
	public abstract String getGameActionType(byte type);

	public static void logD(Class<?> owner, String message) {
		Log.d(owner.getSimpleName(), message);
	}

	public static void logI(Class<?> owner, String message) {
		Log.i(owner.getSimpleName(), message);
	}

	public static void logW(Class<?> owner, String message) {
		Log.w(owner.getSimpleName(), message);
	}

	public static void logW(Class<?> owner, String message, String detail) {
		Log.w(owner.getSimpleName(), message + detail);
	}

	public static void logE(Class<?> owner, String message) {
		// A null message is logged as the text null.
		Log.e(owner.getSimpleName(), String.valueOf(message));
	}

	public static void logE(Class<?> owner, Throwable e) {
		logE(owner, e, "");
	}

	public static void logE(Class<?> owner, Throwable e, String message) {
		Log.e(owner.getSimpleName(), message, e);
	}

	/**
	 * The number in the text, surrounding white space ignored, or the fallback when there is none.
	 */
	public static int stringToInt(String text, int fallback) {
		try {
			// Null text, or text that is not an int such as "4.2" or "9999999999", gives the
			// fallback; " 42 " gives 42.
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public static int getTextY(int top, int height, Paint paint) {
		return utils.reznic.net.Utils.getTextY(top, height, paint);
	}

	/**
	 * Splits the text at the first separator into key and value; without a separator the value is
	 * empty.
	 */
	public static String[] parceKeyValueData(String text, String separator) {
		// Only the first separator splits: "a=b=c" with "=" gives "a" and "b=c".
		int index = text.indexOf(separator);
		if (index < 0) {
			return new String[] { text, "" };
		}
		return new String[] { text.substring(0, index), text.substring(index + separator.length()) };
	}

	/**
	 * The packet framed for the wire: DATA_START, the buffer's content from 0 to its limit, then
	 * DATA_FINISH. The given buffer is left as it was.
	 */
	public static ByteBuffer addEndBar(ByteBuffer packet) {
		// A duplicate shares the bytes but not position or limit, so the caller's buffer keeps
		// both; rewind starts from 0 whatever the position.
		ByteBuffer content = packet.duplicate();
		content.rewind();
		// Example: a 5-byte header and 3 body bytes make DATA_START.length + 8 +
		// DATA_FINISH.length bytes.
		ByteBuffer framed = ByteBuffer.allocate(ConstantsAPI.DATA_START.length + content.remaining()
				+ ConstantsAPI.DATA_FINISH.length);
		framed.put(ConstantsAPI.DATA_START).put(content).put(ConstantsAPI.DATA_FINISH);
		// Flipped so the result reads from 0 to its end.
		framed.flip();
		return framed;
	}

	public static boolean search(byte[] values, byte value) {
		for (byte b : values) {
			if (b == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A name from the list that is not taken yet, chosen at random; the first name when all are
	 * taken.
	 */
	public static String getUniqueName(String[] names, List<String> taken) {
		// names must not be empty: names[0] is read when nothing is free.
		List<String> free = new ArrayList<String>();
		for (String name : names) {
			if (!taken.contains(name)) {
				free.add(name);
			}
		}
		return free.isEmpty() ? names[0] : free.get(RANDOM.nextInt(free.size()));
	}

	public String getActionType(byte type) {
		switch (type) {
		case ConstantsAPI.ACTION_ROOM_GET_ROOMS:
			return "ROOM_GET_ROOMS";
		case ConstantsAPI.ACTION_ROOM_CREATE:
			return "ROOM_CREATE";
		case ConstantsAPI.ACTION_ROOM_JOIN:
			return "ROOM_JOIN";
		case ConstantsAPI.ACTION_ROOM_EXIT:
			return "ROOM_EXIT";
		case ConstantsAPI.ACTION_USER_INFO:
			return "USER_INFO";
		case ConstantsAPI.ACTION_GET_NAME:
			return "GET_NAME";
		case ConstantsAPI.ACTION_CHAT_MESSAGE_SEND:
			return "CHAT_MESSAGE_SEND";
		case ConstantsAPI.ACTION_CHAT_MESSAGE_RECEIVE:
			return "CHAT_MESSAGE_RECEIVE";
		case ConstantsAPI.ACTION_GAME_START:
			return "GAME_START";
		case ConstantsAPI.ACTION_GAME_RESTORE_STATE:
			return "GAME_RESTORE_STATE";
		case ConstantsAPI.ACTION_GAME_GAMEOVER:
			return "GAME_GAMEOVER";
		case ConstantsAPI.ACTION_GAME_WHO_MOVE:
			return "GAME_WHO_MOVE";
		case ConstantsAPI.ACTION_GAME_PLAYER_JOIN_ROOM:
			return "GAME_PLAYER_JOIN_ROOM";
		case ConstantsAPI.ACTION_GAME_PLAYER_EXIT_ROOM:
			return "GAME_PLAYER_EXIT_ROOM";
		case ConstantsAPI.ACTION_ERROR:
			return "ERROR";
		default:
			return getGameActionType(type);
		}
	}

	/**
	 * One line: module, action name, the three parameter bytes and the body as text.
	 */
	public String debugReceiveData(byte[] data) {
		// Fewer than two bytes cannot hold a module and an action, so only the size is shown.
		if (data == null || data.length < 2) {
			return "packet" + (data == null ? "[null]" : "[" + data.length + "]");
		}
		StringBuilder line = new StringBuilder();
		line.append("module[").append(data[0]).append("] ").append(getActionType(data[1])).append(" [");
		// Shows up to three parameter bytes; a 4-byte packet shows two.
		for (int i = 2; i < Math.min(5, data.length); i++) {
			line.append(i > 2 ? "," : "").append(data[i]);
		}
		line.append("]");
		if (data.length > 5) {
			// The body is decoded with the platform's default charset.
			line.append(' ').append(new String(data, 5, data.length - 5));
		}
		return line.toString();
	}

	public String debugReceiveData(ByteBuffer buffer) {
		// Reads the whole content from 0 to the limit without moving the caller's buffer.
		ByteBuffer content = buffer.duplicate();
		content.rewind();
		byte[] data = new byte[content.remaining()];
		content.get(data);
		return debugReceiveData(data);
	}
}

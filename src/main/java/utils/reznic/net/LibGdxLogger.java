package utils.reznic.net;

import android.util.Log;

/**
 * Writes to android.util.Log with the owner's simple class name as tag. When disabled, debug and
 * info lines are dropped; warnings and errors are always written.
 */
public class LibGdxLogger {
	private final String tag;
	/**
	 * Fixed at construction.
	 */
	private final boolean enabled;

	public LibGdxLogger(Class<?> owner, boolean enabled) {
		this.tag = owner.getSimpleName();
		this.enabled = enabled;
	}

	public void d(String message) {
		if (enabled) {
			Log.d(tag, message);
		}
	}

	public void d(String message, String detail) {
		// Goes through d, so it is dropped too when disabled; the parts are joined with no
		// separator.
		d(message + detail);
	}

	public void i(String message) {
		if (enabled) {
			Log.i(tag, message);
		}
	}

	public void w(String message) {
		Log.w(tag, message);
	}

	public void e(String message) {
		Log.e(tag, message);
	}

	public void e(Throwable e, String message) {
		Log.e(tag, message, e);
	}
}

/*
 * Millisecond constants, and formatting of a time span as "DD day HH:MM:SS".
 */
package framework.reznic.net.utils;

public class DateUtils {
	public static final long MILIS_PER_SEC = 1000l;
	public static final long MILIS_PER_MIN = 60 * MILIS_PER_SEC;
	public static final long MILIS_PER_HOUR = 60 * MILIS_PER_MIN;
	public static final long MILIS_PER_DAY = 24 * MILIS_PER_HOUR;

	/**
	 * Returns millis1 - millis2 formatted; a negative result gives negative fields.
	 */
	public static String getDateDiffs(long millis1, long millis2) {
		return formatDataDiffs(millis1 - millis2);

	}

	public static String formatDataDiffs(long milis) {
		// Integer division already drops the fraction before Math.round sees it; 90061000 ms gives
		// 1 day, 25 % 24 = 1 hour, 1 minute and 1 second, printed "01 day 01:01:01". The word
		// becomes "days" only from 10 days up.
		long days = Math.round(milis / MILIS_PER_DAY);
		long hours = Math.round(milis / MILIS_PER_HOUR) % 24;
		long min = (milis / MILIS_PER_MIN) % 60;
		long sec = (milis / MILIS_PER_SEC) % 60;

		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%02d", days));
		if (days > 9) {
			sb.append(" days ");

		} else {
			sb.append(" day ");

		}
		sb.append(String.format("%02d", hours)).append(":")
				.append(String.format("%02d", min)).append(":")
				.append(String.format("%02d", sec));

		return sb.toString();
	}
}

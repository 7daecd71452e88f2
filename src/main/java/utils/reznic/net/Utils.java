package utils.reznic.net;

import android.graphics.Paint;

public class Utils {

	/**
	 * The baseline y that centres one line of the paint's text in the box from top to top + height.
	 */
	public static int getTextY(int top, int height, Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Ascent is negative: top 0, height 40, ascent -30, descent 10 give (40 + 30 - 10) / 2 =
		// 30.
		return (int) (top + (height - metrics.ascent - metrics.descent) / 2);
	}
}

/*
 * Draws one text label at a fixed spot. It fades in over the first five onDraw calls and then
 * stays fully opaque until addText replaces it and restarts the fade.
 */
package dranovio.reznic.net.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import dranovio.reznic.net.utils.Utils;

public class MovePopupAnimation {

	private Paint paint;
	private String text = "";
	private int x;
	private int y;

	private int index;

	public MovePopupAnimation(Paint paint) {
		super();
		this.paint = new Paint(paint);
	}

	public void addText(String text, int x, int line) {
		this.text = text;
		this.x = x;
		this.y = Utils.getTextY(line, (int)(paint.getTextSize() * 2), paint);
		index = 0;
	}

	public void onDraw(Canvas canvas) {
		if (index < 5) {
			// Alpha goes 0, 50, 100, 150, 200 over the first five calls.
			paint.setAlpha(10 * (index * 5));
			index++;
		} else {
			// Pinning index at 10 keeps it out of the fade range, so later calls stay at 255.
			index = 10;
			paint.setAlpha(255);
		}
		canvas.drawText(text, x, y, paint);
	}

	public void clear() {
		text = "";
	}
}

/*
 * Pulses a highlight over a rectangle: each onDraw call draws a rounded rectangle with an arrow
 * bitmap above it. Alpha rises by 50 per call and wraps back to 100 after 250. Alpha is remembered
 * per rectangle in a map keyed by Rect until clear is called.
 */
package dranovio.reznic.net.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import dranovio.reznic.net.managers.BitmapManager;

import java.util.HashMap;
import java.util.Map;

public class SelectPartAnimation {

	private static BitmapManager bm = BitmapManager.getInstance();

	private Paint paint;
	private HashMap<Rect, Integer> rects = new HashMap<Rect, Integer>();

	public SelectPartAnimation(Paint paint) {
		// The paint is not copied, so the setAlpha calls in onDraw also change the caller's paint.
		this.paint = paint;
	}

	public void onDraw(Canvas canvas, Rect rect) {
		Rect currentRect = null;
		for (Map.Entry<Rect, Integer> e : rects.entrySet()) {
			if (e.getKey().equals(rect)) {
				currentRect = e.getKey();
				break;
			}
		}
		if (currentRect == null)
			currentRect = rect;

		int c = 0;
		if (rects.containsKey(currentRect))
			c = rects.get(currentRect);

		// A new rectangle goes 50, 100, 150, 200, 250 and then back to 100.
		if (c >= 250)
			c = 100;
		else
			c += 50;

		paint.setAlpha(c);

		RectF rectF = new RectF(currentRect);
		canvas.drawRoundRect(rectF, 3, 3, paint);
		// The arrow's top sits two bitmap heights above the rectangle's top edge.
		canvas.drawBitmap(bm.arrow, currentRect.left, currentRect.top
				- bm.arrow.getHeight() * 2, paint);

		rects.put(currentRect, c);
	}

	public void clear() {
		rects.clear();
	}

}

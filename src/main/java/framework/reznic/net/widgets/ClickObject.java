/*
 * A rectangular, touchable widget drawn on a caller's Canvas: a bounds Rect, optional bitmap or
 * nine-patch drawables for the normal and pressed states, and an optional centred text label.
 * onTouch and dispatchOnClick swap the current drawable through onKeyDown and onKeyUp and report
 * clicks to the OnTouchListener. Position setters rewrite bounds, then call onBoundsRectChanged so
 * the current drawable follows.
 */
package framework.reznic.net.widgets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.MotionEvent;

import framework.reznic.net.utils.AbstractUtilsAPI;

public class ClickObject {
	/**
	 * These gravity values are the same numbers as android.view.Gravity, so any of them, or CENTER
	 * (0x11), can go to setGravity and on to BitmapDrawable.
	 */
	public static final int LEFT = 0x0003; // Push object to the left of its
											// container, not changing its size.
	public static final int RIGHT = 0x0005; // Push object to the right of its
											// container, not changing its size.
	public static final int BOTTOM = 0x0050; // Place object at the bottom of
												// its container, not changing
												// its size.
	public static final int TOP = 0x0030; // Place the object at the top of its
											// container, not changing its size.
	public static final int CENTER_VERTICAL = 0x0010; // Place object in the
														// vertical center of
														// its container, not
														// changing its size.
	public static final int CENTER_HORIZONTAL = 0x0001; // Place object in the
														// horizontal center of
														// its container, not
														// changing its size.
	public static final int CENTER = CENTER_VERTICAL | CENTER_HORIZONTAL;
	protected Paint paint;
	/**
	 * Set on a press and cleared by any event outside the bounds; an ACTION_UP counts as a click
	 * only while it is true.
	 */
	protected boolean downPressed;
	protected Rect bounds = new Rect();
	protected boolean visible = true;
	/**
	 * The drawable shown now; onKeyUp and onKeyDown replace it with one of the two cached
	 * drawables.
	 */
	protected Drawable drawable;
	private String buttonName;
	private boolean drawName = false;
	private Drawable drawableNormalCached;
	private Drawable drawablePressedCached;
	private int gravity = Gravity.LEFT;
	private OnTouchListener listener;
	private boolean button;
	private String id;
	protected int drawableAlpha;
	private int paddingTop;
	private int paddingBottom;

	public ClickObject() {
		this(null, 0, 0, 0, 0);
	}

	public ClickObject(String buttonName) {
		this(buttonName, 0, 0, 0, 0);
	}

	/**
	 * 
	 * @param buttonName
	 *            - set to null if no need for buttonName
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public ClickObject(String buttonName, int x, int y, int width, int height) {
		this.buttonName = buttonName;
		set(x, y, width, height);
		drawableAlpha = 255;
		button = true;
		drawName = (buttonName != null);
		paint = new Paint();
		paint.setTextSize(20);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.SERIF);
	}

	/**
	 * Like the constructor, this goes through set() without onBoundsRectChanged, so the current
	 * drawable keeps its old bounds until the next key up or down or bounds setter.
	 */
	public void clearBounds() {
		set(0, 0, 0, 0);
	}

	public void onDraw(Canvas canvas) {
		if (!visible)
			return;
		if (drawable != null) {
			drawable.setAlpha(drawableAlpha);
			drawable.draw(canvas);
		}

		// Text is centred horizontally: with left 100, width 200 and text 80 pixels wide it starts
		// at x = 100 + (200 - 80) / 2 = 160; paddingBottom raises the baseline.
		if (drawName && buttonName != null) {
			canvas.drawText(buttonName, bounds.left
					+ (bounds.width() - paint.measureText(buttonName)) / 2f,
					AbstractUtilsAPI.getTextY(bounds.top, getHeight(), paint)
							- paddingBottom, paint);
		}

	}

	/**
	 * Runs a full press without touch input: the pressed drawable is swapped in, the listener is
	 * called, then the normal drawable comes back.
	 */
	public void dispatchOnClick() {
		onKeyDown();
		if (listener != null) {
			listener.onClickObjectPressed(this);
		}
		onKeyUp();
	}

	public boolean onTouch(MotionEvent event) {
		if (event == null || !visible) {
			return false;
		}

		int x = (int) event.getX();
		int y = (int) event.getY();

		int action = event.getAction();
		// With button false the object never reacts and returns false.
		if (button) {
			if (bounds.contains(x, y)) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					onKeyDown();
					break;
				case MotionEvent.ACTION_UP:
					onKeyUp();
					// Moving out of the bounds cleared downPressed, so a touch that leaves and
					// comes back does not click on release.
					if (listener != null && downPressed) {
						listener.onClickObjectPressed(this);
					}
					return true;
				}
			} else {
				downPressed = false;
				if (action != MotionEvent.ACTION_DOWN) {
					onKeyUp();
				}

			}
		}
		return false;

	}

	private Drawable prepareDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		try {
			BitmapDrawable d = new BitmapDrawable(bitmap);
			if (gravity != Gravity.LEFT) {
				d.setGravity(gravity);
			}
			return d;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void onKeyUp() {
		if (drawableNormalCached != null) {
			drawable = drawableNormalCached;
			drawable.setBounds(bounds);
		}
	}

	public void onKeyDown() {
		// Set even without a pressed drawable, so plain buttons still click.
		downPressed = true;
		if (drawablePressedCached != null) {
			drawable = drawablePressedCached;
			drawable.setBounds(bounds);
		}
	}

	public void setOnClickListener(OnTouchListener listener) {
		this.listener = listener;
	}

	protected void dispatchOnClickEvent() {
		if (listener != null) {
			listener.onClickObjectPressed(this);
		}

	}

	/**
	 * Takes a width and height, not edges: the rect is (left, top, left+width, top+height).
	 */
	public void set(int left, int top, int width, int height) {
		bounds.set(left, top, width + left, height + top);
	}

	/**
	 * Keeps the caller's Rect itself, not a copy, so later changes to it move this object;
	 * getBounds hands out the same live Rect.
	 */
	public void setBounds(Rect bounds) {
		this.bounds = bounds;
		onBoundsRectChanged();
	}

	public int getX() {
		return bounds.left;
	}

	public int getY() {
		return bounds.top;
	}

	/**
	 * Width and height are read before set() rewrites the rect, so the size stays: bounds
	 * (10,20,110,70) with setX(50) become (50,20,150,70).
	 */
	public void setX(int x) {
		set(x, bounds.top, bounds.width(), bounds.height());
		onBoundsRectChanged();
	}

	public void setY(int y) {
		set(bounds.left, y, bounds.width(), bounds.height());
		onBoundsRectChanged();
	}

	public void setWidth(int width) {
		set(bounds.left, bounds.top, width, bounds.height());
		onBoundsRectChanged();
	}

	public void setHeight(int height) {
		set(bounds.left, bounds.top, bounds.width(), height);
		onBoundsRectChanged();
	}

	public int getWidth() {
		return bounds.width();
	}

	public int getHeight() {
		return bounds.height();
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public void setNormalBitmap(Bitmap bitmap) {
		// A null bitmap empties the cached drawable, and onKeyUp then leaves the drawable on
		// screen as it was.
		drawableNormalCached = prepareDrawable(bitmap);
		onKeyUp();
	}

	public void setNormal9PatchBitmap(Resources resources, Bitmap bitmap) {
		drawableNormalCached = create9Patch(resources, bitmap);
		onKeyUp();
	}

	public void setPressed9PatchBitmap(Resources resources, Bitmap bitmap) {
		drawablePressedCached = create9Patch(resources, bitmap);
		// Like setPressedBitmap, this ends in onKeyUp, so the normal drawable stays on screen
		// until the next press.
		onKeyUp();
	}

	/**
	 * 
	 * @param resources
	 * @param bitmap
	 * @return null if bitmap is not valid
	 */
	public static NinePatchDrawable create9Patch(Resources resources,
			Bitmap bitmap) {
		// The bitmap must not be null; one without a valid nine-patch chunk gives null. Gravity is
		// not applied to nine-patch drawables.
		byte[] chunk = bitmap.getNinePatchChunk();
		if (NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(resources,
					bitmap, chunk, new Rect(), null);

		}
		return null;
	}

	public void setPressedBitmap(Bitmap bitmap) {
		drawablePressedCached = prepareDrawable(bitmap);
		onKeyUp();
	}

	public void setButton(boolean button) {
		this.button = button;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public boolean isDrawName() {
		return drawName;
	}

	public void setDrawName(boolean drawName) {
		this.drawName = drawName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getGravity() {
		return gravity;
	}

	/**
	 * 
	 * @param gravity
	 *            - see {@link ClickObject}
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public Paint getPaint() {
		return paint;
	}

	public Rect getBounds() {
		return bounds;
	}

	public void onBoundsRectChanged() {
		if (drawable != null) {
			drawable.setBounds(bounds);
		}
	}

	@Override
	public ClickObject clone() {
		// Built with a new ClickObject rather than Object.clone: bounds and paint are copied, the
		// listener is shared, and the drawables, alpha, visibility and paddings start at their
		// defaults.
		ClickObject clone = new ClickObject(buttonName);
		clone.bounds = new Rect(bounds);
		clone.button = button;
		clone.drawName = drawName;
		clone.gravity = gravity;
		clone.paint = new Paint(paint);
		clone.id = id;
		clone.listener = listener;
		return clone;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Applied to the drawable at the next onDraw, 0 to 255 as Drawable.setAlpha expects; the text
	 * paint is not affected.
	 */
	public void setAlpha(int drawableAlpha) {
		this.drawableAlpha = drawableAlpha;
	}

	public int getAlpha() {
		return this.drawableAlpha;
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public static interface OnTouchListener {
		public abstract void onClickObjectPressed(ClickObject object);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("name[").append(buttonName).append("]");
		sb.append(" visible[").append(visible).append("]");
		sb.append(" isButton[").append(button).append("]");
		sb.append(" alpha[").append(drawableAlpha).append("]");
		sb.append(" bounds[").append(bounds.toShortString());
		return sb.toString();
	}
}

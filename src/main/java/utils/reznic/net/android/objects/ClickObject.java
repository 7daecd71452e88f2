/*
 * Models a rectangular on-canvas button that draws a normal or pressed drawable and an optional
 * centered label, and turns touch events inside its bounds into a listener callback. onTouch and
 * dispatchOnClick switch the current drawable through onKeyDown and onKeyUp, which also copy the
 * bounds onto it. Bounds setters call onBoundsRectChanged so the shown drawable follows moves and
 * resizes, while set alone does not. The bitmap setters rebuild the cached drawables and reset the
 * display to the normal state.
 */
package utils.reznic.net.android.objects;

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

import utils.reznic.net.Utils;

public class ClickObject {

	
	public static final int TOP = Gravity.TOP;
	public static final int BOTTOM = Gravity.BOTTOM;
	public static final int CENTER = Gravity.CENTER;
	public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;
	public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
	public static final int LEFT = Gravity.LEFT;
	public static final int RIGHT = Gravity.RIGHT;

	
	public interface OnTouchListener {
		void onClickObjectPressed(ClickObject clickObject);
	}

	/**
	 * Shared with the drawables through setBounds calls; setBounds(Rect) stores the given object
	 * itself, so a caller changing it later moves this object too.
	 */
	protected Rect bounds = new Rect();

	/**
	 * Set by onKeyDown and cleared when a touch falls outside the bounds; a release inside the
	 * bounds fires the listener only if this is set.
	 */
	protected boolean downPressed;
	protected boolean visible = true;
	private String buttonName;
	private boolean button;
	private String id;
	private int gravity = LEFT;
	private boolean drawName = false;

	protected Paint paint;
	/**
	 * Alpha from 0 to 255, applied to the current drawable on each draw; it does not affect the
	 * label paint.
	 */
	protected int drawableAlpha;

	/**
	 * Built once per bitmap setter; drawable points to one of these two, or stays null when
	 * neither is set.
	 */
	private Drawable drawableNormalCached;
	private Drawable drawablePressedCached;
	protected Drawable drawable;
    private OnTouchListener listener;

    private int paddingBottom;
    private int paddingTop;
    
	public ClickObject() {
		this(null);
	}

	public ClickObject(String name) {
		this(name, 0, 0, 0, 0);
	}

	/**
	 * Bounds are given as position plus size, and a label is drawn only when a name is given.
	 */
	public ClickObject(String name, int x, int y, int w, int h) {
		buttonName = name;
		set(x, y, w, h);
		
		drawableAlpha = 255;
		button = true;
		drawName = name != null;
		paint = new Paint();
		paint.setTextSize(20);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.SERIF);
	}

	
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

		// Centers the text horizontally: with left 10, width 100 and text 40 wide, x is 10 + (100
		// - 40) / 2 = 40. paddingBottom lifts the baseline.
		if (drawName && buttonName != null) {
			canvas.drawText(buttonName, bounds.left
					+ (bounds.width() - paint.measureText(buttonName)) / 2,
					Utils.getTextY(bounds.top, getHeight(), paint) - paddingBottom,  paint);
		}
	}
	
	/**
	 * Plays a full press without a touch event: pressed state, listener, then back to normal.
	 */
	public void dispatchOnClick() {
		onKeyDown();
		if (listener != null) {
			listener.onClickObjectPressed(this);
		}
		onKeyUp();
	}
	
	/**
	 * Returns true only for a release inside the bounds, whether or not the listener fired. Does
	 * nothing when button is false or the object is hidden.
	 */
	public boolean onTouch(MotionEvent event) {
		if (event == null || !visible) {
			return false;
		}

		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();

		if (button) { // buttons
			if (bounds.contains(x, y)) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					onKeyDown();
					break;
				case MotionEvent.ACTION_UP:
					onKeyUp();
					if (listener != null && downPressed) {
						listener.onClickObjectPressed(ClickObject.this);
					}
					return true;
				}
			} else {
				// A touch outside the bounds cancels the press; for moves and releases the normal
				// drawable is restored, while a down outside leaves the look unchanged.
				downPressed = false;
				if (action != MotionEvent.ACTION_DOWN) {
					onKeyUp();
				}
			}
		}
		return false;
	}
	
	/**
	 * Wraps the bitmap in a BitmapDrawable and returns null for a null bitmap or on any exception.
	 * Gravity is applied only when it is not LEFT, so it has to be set before the bitmap setters.
	 */
	private Drawable prepareDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			if (gravity != LEFT) {
				drawable.setGravity(gravity);
			}
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Swaps in the normal drawable and gives it the current bounds; with no normal drawable the
	 * current one stays.
	 */
	public void onKeyUp() {
		if (drawableNormalCached != null) {
			drawable = drawableNormalCached;
			drawable.setBounds(bounds);
		}
	}

	/**
	 * Marks the press even when no pressed drawable exists, so the listener can still fire on
	 * release.
	 */
	public void onKeyDown() {
		this.downPressed = true;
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
	 * Converts size to edges: set(10, 20, 30, 40) gives left 10, top 20, right 40, bottom 60. Does
	 * not update the drawable's bounds.
	 */
	public void set(int left, int top, int width, int height) {
		bounds.set(left, top, left + width, top + height);
	}

	public void setBounds(Rect rect) {
		this.bounds = rect;
		onBoundsRectChanged();
	}

	/**
	 * x position
	 */
	public int getX() {
		return bounds.left;
	}

	/**
	 * y position
	 */
	public int getY() {
		return bounds.top;
	}

	public void setX(int x) {
		set(x, bounds.top, bounds.width(), bounds.height());
		onBoundsRectChanged();
	}

	public void setY(int y) {
		set(bounds.left, y, bounds.width(), bounds.height());
		onBoundsRectChanged();
	}

	/**
	 * width
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		set(bounds.left, bounds.top, width, bounds.height());
		onBoundsRectChanged();
	}

	/**
	 * height
	 * 
	 * @param height
	 */
	public void setHeight(int height) {
		set(bounds.left, bounds.top, bounds.width(), height);
		onBoundsRectChanged();
	}

	/**
	 * width
	 */
	public int getWidth() {
		return bounds.width();
	}

	/**
	 * height
	 */
	public int getHeight() {
		return bounds.height();
	}

	/**
	 * get button name
	 */
	public String getButtonName() {
		return buttonName;
	}

	/**
	 * set button name
	 * 
	 * @param buttonName
	 */
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	/**
	 * normal button state
	 * 
	 * @param bitmap
	 */
	public void setNormalBitmap(Bitmap bitmap) {
		// Each bitmap setter ends with onKeyUp, so the normal drawable is shown and bound even
		// after setting the pressed one.
		drawableNormalCached = prepareDrawable(bitmap);
		onKeyUp();
	}

	/**
	 * normal button state as 9 patch drawable
	 * 
	 * @param res
	 * 
	 * @param bitmap
	 *            9 patch bitmap
	 */
	public void setNormal9PatchBitmap(Resources res, Bitmap bitmap) {
		drawableNormalCached = create9Patch(res, bitmap);
		onKeyUp();
	}
	
	/**
	 * pressed button state as 9 patch drawable
	 * 
	 * @param res
	 * 
	 * @param bitmap
	 *            9 patch bitmap
	 */
	public void setPressed9PatchBitmap(Resources res, Bitmap bitmap) {
		drawablePressedCached = create9Patch(res, bitmap);
		onKeyUp();
	}
	
	/**
	 * Returns null when the bitmap carries no nine-patch chunk, so a plain bitmap passed to the
	 * 9-patch setters leaves that state without a drawable.
	 */
	public static NinePatchDrawable create9Patch(Resources res, Bitmap bitmap) {
		byte[] chunk = bitmap.getNinePatchChunk();
		if (NinePatch.isNinePatchChunk(chunk)) {
			// draw bitmap 9 patch drawable
			return new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
		}
		return null;
	}

	/**
	 * pressed button state
	 * 
	 * @param bitmap
	 */
	public void setPressedBitmap(Bitmap bitmap) {
		drawablePressedCached = prepareDrawable(bitmap);
		onKeyUp();
	}

	public void setButton(boolean isButton) {
		this.button = isButton;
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

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public Paint getPaint() {
		return paint;
	}

	public Rect getBounds() {
		return bounds;
	}

	/**
	 * Needed after any bounds change, because a drawable draws at the bounds it was given, not at
	 * this object's Rect.
	 */
	public void onBoundsRectChanged() {
		if (drawable != null) {
			drawable.setBounds(bounds);
		}
	}

	/**
	 * Copies the bounds and paint into new objects but shares the listener. Drawables, alpha,
	 * visibility and padding are not copied, so the copy starts without images at alpha 255.
	 */
	@Override
	public ClickObject clone() {
		ClickObject link = new ClickObject(buttonName);
		link.bounds = new Rect(bounds);
		link.button = button;
		link.drawName = drawName;
		link.gravity = gravity;
		link.paint = new Paint(paint);
		link.id = id;
		link.listener = listener;
		return link;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Takes effect at the next onDraw, where it is pushed to the current drawable.
	 */
	public void setAlpha(int alpha) {
		this.drawableAlpha = alpha;
	}
	
	public int getAlpha() {
		return drawableAlpha;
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

	@Override
	public String toString() {
		return "name[" + buttonName + "] visible[" + visible + "] isButton["
				+ button + "] alpha[" + drawableAlpha+ "] bounds["
				+ bounds.toShortString();
	}
}

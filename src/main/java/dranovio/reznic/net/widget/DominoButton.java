/*
 * Wraps a Domino in a clickable widget that draws as its parent does and, while selected, adds a
 * half-transparent black rounded rectangle over its bounds.
 */
package dranovio.reznic.net.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import dranovio.reznic.net.core.Domino;

import framework.reznic.net.widgets.ClickObject;

public class DominoButton extends ClickObject {
    private static Paint paint;
    private Domino domino;
    private boolean selected;

    public DominoButton(Domino domino) {
        super(null);
        this.domino = domino;
        // The paint is static, so each new button replaces the one shared by all buttons. setColor
        // after setAlpha leaves the effective alpha at 128.
        paint = new Paint();
        paint.setAlpha(255);
        paint.setColor(Color.argb(128, 0, 0, 0));
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(selected) {
            RectF rec = new RectF(getX(), getY(), getX() + getWidth(), getY() + getHeight());
            canvas.drawRoundRect(rec, 6, 6, paint);
        }
    }

    public void setDownPressed(boolean in){
        downPressed = in;
    }

    /**
     * Draws only the parent's image, skipping the selection overlay even when selected is true.
     */
    public void onDrawWithoutSelected(Canvas canvas){
        super.onDraw(canvas);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Domino getDomino() {
        return domino;
    }

    @Override
    public String toString() {
        return "DominoButton " + domino;
    }
}

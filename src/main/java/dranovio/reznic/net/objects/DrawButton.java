/*
 * Draws a clickable widget: while visible it uses the inherited ClickObject drawing, otherwise it
 * paints the optional disabled drawable with the same bounds and alpha.
 */
package dranovio.reznic.net.objects;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import framework.reznic.net.widgets.ClickObject;

public class DrawButton extends ClickObject {

	Drawable drawDisabled;
	
	public void setDrawDisabled(Drawable draw)
	{
		this.drawDisabled = draw;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if ( visible ) {
			super.onDraw(canvas);
		}
		else {
			if (drawDisabled != null) {
				drawDisabled.setBounds(bounds);
				drawDisabled.setAlpha(drawableAlpha);
				drawDisabled.draw(canvas);
			}
		}
	}
	
}

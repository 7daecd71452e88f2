/*
 * Draws short text labels that fade in, hold, and then drift upward while fading out, advancing
 * one step per onDraw call. addText queues a label with its start position, and onDraw advances
 * every queued label and drops it after its last step. The paint is copied so that alpha changes
 * don't affect the caller's paint. The copy-on-write list lets onDraw remove entries while
 * iterating.
 */
package dranovio.reznic.net.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import dranovio.reznic.net.utils.Utils;

import java.util.concurrent.CopyOnWriteArrayList;

public class MagginsScoreAnimation {
	private CopyOnWriteArrayList<Properties> list = new CopyOnWriteArrayList<Properties>();
	
	private Paint paint;
	
	public MagginsScoreAnimation(Paint paint){
		this.paint = new Paint(paint);
	}
	
	public void clear(){
		list.clear();
	}
	
	public void addText(String text, int x, int line){		
		Properties prop = new Properties();
		
		prop.x = x;
		
		// When labels are already showing, the new one starts one text height lower.
		if(list.isEmpty())
			prop.y = Utils.getTextY(line, 2 * (int)paint.getTextSize(), paint);
		else
			prop.y = (int)(Utils.getTextY(line, 2 * (int)paint.getTextSize(), paint) + paint.getTextSize());
		prop.text = text;
		prop.step = 0;
		
		list.add(prop);
	}
	
	public void onDraw(Canvas canvas){
		for (Properties p : list) {
			// Steps 0 to 5 fade in with alpha 0, 50, 100 and so on up to 250; steps 6 to 10 hold
			// 250.
			if(p.step <= 5)
				paint.setAlpha(10*(p.step*5));
			else if(p.step <= 10)
				paint.setAlpha(250);
			else if(p.step > 10){
				// Steps 11 to 20 rise 2 pixels each while alpha falls by 25 per step, so step 11
				// gives 230 and step 20 gives 5.
				p.y -= 2;
				paint.setAlpha(255 - 25*(p.step-10));
			}
			canvas.drawText(p.text, p.x, p.y, paint);				
			p.step++;
			// A label is removed after drawing step 20, so it is drawn on 21 frames in all.
			if(p.step > 20)
				list.remove(p);
		}		
	}
	
	private class Properties{
		public String text;
		public int x;
		public int y;
		public int step;
	}

}

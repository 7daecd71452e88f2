/*
 * Shows a splash animation. The constructor loads up to 15 PNG frames from the assets, and the
 * first onDraw starts a background thread. That thread steps a frame index and the paint alpha,
 * and asks for a redraw through a Handler after each step. When the sequence ends it posts to a
 * second Handler, which calls the OnSplashFinish callback, so the callback has to be set before
 * then.
 */
package utils.reznic.net.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SplashView extends View implements Runnable {

	private int bgColor = 0xff000000;
	private Bitmap splash;
	private Paint splashPaint;
	private boolean running;
	private int x, y, index;
	private OnSplashFinish onSplashFinish;

	private ArrayList<Bitmap> images = new ArrayList<Bitmap>();

	public SplashView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		bgColor = 0xffffffff;

		splashPaint = new Paint();
		splashPaint.setAlpha(0);

		AssetManager assets = context.getAssets();
		 try {
			// Opens splash/sp001.png to sp009.png, then sp010.png to sp015.png; the first failed
			// open stops loading and keeps the frames read so far.
			for (int i = 1; i < 16; i++) {
				if (i < 10) {
					try (InputStream in = assets.open("splash/sp00" + i + ".png")) {
						images.add(BitmapFactory.decodeStream(in));
					}
				} else {
					try (InputStream in = assets.open("splash/sp0" + i + ".png")) {
						images.add(BitmapFactory.decodeStream(in));
					}
				}
			}
			 splash = images.get(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both handlers are created with the view, so their messages run on that thread, which lets
	 * the worker thread trigger invalidate and the callback there.
	 */
	Handler inval = new Handler() {
		public void handleMessage(Message msg) {
			invalidate();
		}
	};

	Handler finish = new Handler() {
		public void handleMessage(Message msg) {
			onSplashFinish.onFinish();
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		if (!running) {
			running = true;
			new Thread(this).start();
		}
		canvas.drawColor(bgColor);
		if (splash != null) {
			x = (canvas.getWidth() - splash.getWidth()) / 2;
			y = (canvas.getHeight() - splash.getHeight()) / 2;
			canvas.drawBitmap(splash, x, y, splashPaint);
		}
	}

	public void run() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		// With no frames the index starts at the end value, so the loop is skipped and finish is
		// posted at once.
		if (images.isEmpty()) {
			index = 15 + 25;
		} else {
			index = -20;
		}
		// fade in, play the 15 frames, hold, then fade out
		while (index < 15 + 25) {
			
			// For index -20 to -1, alpha rises by 13 per step, from 0 to 247. From 0 to 29 alpha
			// is full: frames 0 to 14 play, then the last frame holds. From 30 to 39 alpha drops
			// by 25 per step, from 255 to 5. With 40 ms per step this is about 2.4 s.
			if (index < 0) {
				splashPaint.setAlpha(Math.abs(index + 20) * 13);
			} else if (index < 30) {
				splashPaint.setAlpha(255);
			} else {
				splashPaint.setAlpha(splashPaint.getAlpha() - 25);
			}
			if (index >= 0 && index < 15) {
				splash = images.get(index);
			}
			index++;
			inval.sendEmptyMessage(0);
			try {
				Thread.sleep(80 / 2);
			} catch (InterruptedException e) {
			}
		}
		splashPaint.setAlpha(0);
		finish.sendEmptyMessage(0);
	}

	public void setOnSplashFinish(OnSplashFinish onfinish) {
		this.onSplashFinish = onfinish;
	}

	public static interface OnSplashFinish {
		public void onFinish();
	}
}

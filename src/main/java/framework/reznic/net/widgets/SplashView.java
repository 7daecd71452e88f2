/*
 * Splash animation: the constructor loads frames sp001.png to sp015.png from the splash asset
 * folder, and the first onDraw starts a background thread that steps through them while fading the
 * paint alpha in and out. The thread requests redraws through the inval Handler and, when done,
 * posts to finish, which calls the listener and drops the frames; setOnSplashFinish must be called
 * before the animation ends.
 */
package framework.reznic.net.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SplashView extends View implements Runnable {
	private int x;
	private int y;
	private int bgColor = Color.BLACK;
	private ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	private Paint splashPaint;
	private Bitmap splash;
	private int index;
	/**
	 * Set by the first onDraw and never reset, so only one animation thread runs and the splash
	 * plays once.
	 */
	private boolean running;

	public static interface OnSplashFinish {
		public void onFinish();
	}

	private OnSplashFinish onSplashFinish;

	/**
	 * Handlers created here use the constructing thread's Looper, so invalidate() and the finish
	 * callback run there rather than on the animation thread.
	 */
	Handler inval = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};

	Handler finish = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onSplashFinish.onFinish();
			if (images != null) {
				images.clear();
			}
			splash = null;
		}
	};

	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgColor = Color.WHITE;
		splashPaint = new Paint();
		splashPaint.setAlpha(0);

		AssetManager am = context.getAssets();

		try {
			for (int i = 1; i < 16; i++) {
				try (InputStream in = am.open(i < 10 ? "splash/sp00" + i + ".png" : "splash/sp0" + i + ".png")) {
					images.add(BitmapFactory.decodeStream(in));
				}
			}
			splash = images.get(0);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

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

	@Override
	public void run() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		// With no frames the loop is skipped and the finish message is sent at once.
		if (images.isEmpty()) {
			index = 40;
		} else {
			index = -20;
		}
		// 60 ticks at 40 ms each: 20 fade-in ticks, then the loaded frames (0-14), full alpha
		// until tick 30, then a fade out.
		while (index < 40) {
			if (index < 0) {
				// Index -20 gives alpha 0 and -1 gives 19 * 13 = 247.
				splashPaint.setAlpha(Math.abs(index + 20) * 13);
			} else if (index < 30) {
				splashPaint.setAlpha(255);
			} else {
				// The ten ticks from 30 to 39 take the alpha from 255 down to 5.
				splashPaint.setAlpha(splashPaint.getAlpha() - 25);
			}
			if (index >= 0 && index < images.size()) {
				splash = images.get(index);
			}
			index++;
			inval.sendEmptyMessage(0);
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}

		}
		splashPaint.setAlpha(0);
		finish.sendEmptyMessage(0);
	}

	public void setOnSplashFinish(OnSplashFinish onSplashFinish) {
		this.onSplashFinish = onSplashFinish;

	}

}

package dranovio.reznic.net;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface: Robolectric's holder gives no canvas, this one draws into a bitmap as a
 * phone's surface would, so the game can be drawn and looked at.
 */
@Implements(SurfaceView.class)
public class ShadowDrawnSurfaceView extends ShadowSurfaceView {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;

	public static class Holder extends FakeSurfaceHolder {
		public final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		/** Held while a frame is drawn, so a picture never shows half a frame. */
		public final ReentrantLock frame = new ReentrantLock();

		@Override
		public Canvas lockCanvas() {
			// The lock is held from lockCanvas until unlockCanvasAndPost. Every frame draws over
			// the same bitmap, so the bitmap always holds the last frame finished.
			frame.lock();
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frame.unlock();
		}
	}

	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		// The same holder is returned every time, so the game's frames and a test's pictures share
		// one bitmap and lock.
		return holder;
	}

	public Holder getDrawnHolder() {
		return holder;
	}
}

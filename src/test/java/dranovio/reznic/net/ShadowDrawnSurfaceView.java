package dranovio.reznic.net;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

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

		@Override
		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}
	}

	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public Holder getDrawnHolder() {
		return holder;
	}
}

package dranovio.reznic.net;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as a phone would: READ_PHONE_STATE granted, an ANDROID_ID set, the
 * activity started and resumed, the splash run through. Prints the view shown and writes its
 * picture to target/screen.png. Not part of the test run: `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		DominoActivity activity = Robolectric.buildActivity(DominoActivity.class).setup().get();
		// There are at most 30 rounds of about 100 ms each, ending early once the splash is gone.
		for (int i = 0; i < 30 && activity.getCurrentView() == framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW.SPLASH; i++) {
			draw(activity);
			Thread.sleep(100);
			// The main looper is paused in Robolectric, so its clock has to be moved on for
			// delayed splash steps to run; the sleep gives other threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		Bitmap screen = draw(activity);
		// The target folder must already exist, because FileOutputStream does not create folders.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality of 100 is ignored for PNG, which is lossless.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing: " + activity.getCurrentView() + " (picture: " + png.getAbsolutePath() + ")");
	}

	static Bitmap draw(DominoActivity activity) {
		View root = activity.getWindow().getDecorView();
		// The view is measured and laid out at a fixed 480 by 800 before drawing, so the picture
		// has that size whatever the window reports.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}
}

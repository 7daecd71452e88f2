/*
 * Runs the real activity under Robolectric with a paused main looper, so posted work runs only
 * when idle advances the looper's clock. Each helper that acts as the user calls idle(0)
 * afterwards, so the effects are in place before the test checks them. waitFor mixes real sleeps
 * with looper time, because game and network threads run on the wall clock. The dialog finders and
 * screenshot read back what a user would see.
 */
package dranovio.reznic.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import dranovio.reznic.net.managers.SettingsManager;
import dranovio.reznic.net.managers.UserModel;
import dranovio.reznic.net.view.GameView;
import framework.reznic.net.manager.SettingsManagerAPI.RestoreState;
import framework.reznic.net.module.chat.ChatModel;
import framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a phone would and acts as its user: taps, keys and the host's surface.
 * Static state that a real process would lose between launches is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = ShadowDrawnSurfaceView.class, qualifiers = "w480dp-h800dp-port-mdpi")
public abstract class AppTestBase {
	protected Application app;
	protected ActivityController<DominoActivity> controller;
	protected DominoActivity activity;

	/**
	 * Runs before each test. It clears the logs, nulls the cached settings instance, the banner
	 * manager and the sign-in class's lastAccount, and copies fresh field values into the user
	 * model. It also empties chat, fixes the device id and grants phone-state permission, so these
	 * pieces start as in a new process.
	 */
	@Before
	public void freshProcess() throws Exception {
		ShadowLog.clear();
		app = RuntimeEnvironment.getApplication();
		setStatic(SettingsManager.class, "instance", null);
		setStatic(DominoActivity.class, "bannerManager", null);
		setStatic(Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn"), "lastAccount", null);
		resetSingleton(UserModel.getInstance());
		ChatModel.getInstance().clear();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void closeApp() {
		// Tears down only an activity that the test launched and did not already destroy. The
		// idle(0) below runs what the teardown posted.
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		idle(0);
	}

	/** Launches the app; with menu true it comes back to the menu as after an earlier visit. */
	protected DominoActivity launch(boolean menu) {
		if (menu) {
			// The state is written before the activity is built, so it is already stored when
			// startup runs.
			new SettingsManager(app).setRestoredState(RestoreState.MENU);
		}
		// setup drives the activity through creation to visible. With the looper paused, idle(0)
		// then runs what those steps posted.
		controller = Robolectric.buildActivity(DominoActivity.class).setup();
		activity = controller.get();
		idle(0);
		return activity;
	}

	protected SettingsManager settings() {
		return SettingsManager.getInstance();
	}

	/**
	 * Moves the paused main looper's clock forward by millis and runs every task due by then.
	 * idle(0) runs only what is already due.
	 */
	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Real time passes for the game's and the network's threads, then the main looper runs. */
	protected void waitFor(String what, long timeoutMillis, BooleanSupplier done) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// The condition is checked before any wait, so a condition that already holds returns at
		// once.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// On timeout the last 40 log lines are printed, showing what the app was doing.
				java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
				for (ShadowLog.LogItem item : logs.subList(Math.max(0, logs.size() - 40), logs.size())) {
					System.out.println(item.tag + ": " + item.msg);
				}
				throw new AssertionError("timed out waiting for " + what);
			}
			// Sleeps 20 ms of wall time so background threads make progress, then advances the
			// looper 20 ms so the work they posted runs.
			realSleep(20);
			idle(20);
		}
	}

	protected static void realSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	protected void click(int id) {
		View view = activity.findViewById(id);
		// Fails when the view is missing or hidden, instead of clicking something a user could not
		// reach.
		assertTrue("view " + id + " shown", view != null && view.isShown());
		view.performClick();
		idle(0);
	}

	protected void clickIn(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle(0);
	}

	protected void back() {
		// Sends only the key-down event, straight to the activity's onKeyDown.
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		idle(0);
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected CURRENT_VIEW view() {
		return activity.getCurrentView();
	}

	/** The app's own alert (alert_dialog_layout) that is showing, if any. */
	protected Dialog latestDialog() {
		// Searches newest first. Requiring R.id.title picks the app's own alert over other
		// dialogs.
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.title) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The showing dialog that holds the view with this id, if any. */
	protected Dialog dialogWith(int id) {
		// Same newest-first search, matched on any view id.
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	protected String dialogTitle() {
		Dialog dialog = latestDialog();
		// Null when no app alert is showing.
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.title)).getText().toString();
	}

	/** All text shown in the middle of the app's alert. */
	protected String dialogText() {
		// Collects only the direct TextView children of center_layout, one per line. Throws when
		// no alert is showing, because latestDialog returns null.
		android.view.ViewGroup center = latestDialog().findViewById(R.id.center_layout);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < center.getChildCount(); i++) {
			if (center.getChildAt(i) instanceof TextView) {
				text.append(((TextView) center.getChildAt(i)).getText()).append('\n');
			}
		}
		return text.toString();
	}

	protected Intent nextStartedActivity() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The host creates the game's surface, as a phone does when the game screen shows. The game
	 * loads later, at a phone's pace, as waitFor lets time pass.
	 */
	protected GameView createSurface() {
		GameView gameView = activity.findViewById(R.id.gameView);
		idle(0);
		// The surface is created at the view's size, so the view must be laid out first.
		assertTrue("game view laid out", gameView.getWidth() > 0);
		ShadowDrawnSurfaceView shadow = Shadow.extract(gameView);
		SurfaceHolder holder = shadow.getDrawnHolder();
		// Every registered callback hears surfaceCreated, then surfaceChanged with the view's
		// width and height, the order a phone uses.
		for (SurfaceHolder.Callback callback : shadow.getDrawnHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		shadow.getDrawnHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, gameView.getWidth(), gameView.getHeight());
		idle(0);
		return gameView;
	}

	protected void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart in event time, form a tap. The
		// coordinates are in the view's own space.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		idle(0);
	}

	/** Draws the window (or the game surface) and writes it to target/NAME.png. */
	protected Bitmap screenshot(String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Lays the window out at the shadow's fixed size, so every screenshot has the same
		// dimensions.
		root.measure(View.MeasureSpec.makeMeasureSpec(ShadowDrawnSurfaceView.WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(ShadowDrawnSurfaceView.HEIGHT, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, ShadowDrawnSurfaceView.WIDTH, ShadowDrawnSurfaceView.HEIGHT);
		Bitmap bitmap = Bitmap.createBitmap(ShadowDrawnSurfaceView.WIDTH, ShadowDrawnSurfaceView.HEIGHT,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		GameView gameView = activity.findViewById(R.id.gameView);
		if (gameView == null) {
			root.draw(canvas);
		} else {
			// The surface lies under the window: draw it, then the window without its background
			// and without the surface view's own placeholder.
			ShadowDrawnSurfaceView shadow = Shadow.extract(gameView);
			int[] at = new int[2];
			gameView.getLocationInWindow(at);
			ShadowDrawnSurfaceView.Holder holder = shadow.getDrawnHolder();
			// The holder's frame lock is held while its bitmap is copied, and the finally block
			// releases it even if drawing throws.
			holder.frame.lock();
			try {
				canvas.drawBitmap(holder.bitmap, at[0], at[1], null);
			} finally {
				holder.frame.unlock();
			}
			android.graphics.drawable.Drawable background = root.getBackground();
			root.setBackground(null);
			// Alpha 0 hides the surface view while the window is drawn over the copied frame. The
			// alpha and the background are restored right after.
			gameView.setAlpha(0);
			root.draw(canvas);
			gameView.setAlpha(1);
			root.setBackground(background);
		}
		// Files go under target/screens, which is created if missing. A file with the same name is
		// overwritten.
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}

	protected static boolean logged(String tag, String part) {
		// True when any message logged under the tag contains the given text.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// setAccessible lets a private static field be reset; passing null as the target selects
		// the static field.
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Builds a fresh instance through the no-argument constructor, even if it is private. It then
	 * copies each non-static field declared on the class onto the existing singleton, so holders
	 * of the old reference see initial values. Fields inherited from superclasses are left as they
	 * are.
	 */
	static void resetSingleton(Object singleton) throws Exception {
		Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
		constructor.setAccessible(true);
		Object fresh = constructor.newInstance();
		for (Field field : singleton.getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				field.set(singleton, field.get(fresh));
			}
		}
	}
}

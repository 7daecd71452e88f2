/*
 * Runs the whole app screen by screen from one Android activity: it builds the splash, menu,
 * new-game setup, help, banner and dialog views itself and hands game and online-profile screens
 * to modules set on the network manager. Lifecycle callbacks keep the shared currentView and a
 * persisted restore state in step: onPause and onStop record where the user was, onDestroy resets
 * it, and onResume reads it to choose the first screen. Game-services sign-in runs silently at
 * creation or on request, and the resulting clients feed achievements and leaderboards. Server
 * events from the base class arrive as onServerMessage, onConnect and requests to show progress or
 * alert dialogs, which are built per dialog type.
 */
package dranovio.reznic.net;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

import dranovio.reznic.net.adapters.FriendsAdapter;
import dranovio.reznic.net.controllers.GameController;
import dranovio.reznic.net.managers.BitmapManager;
import dranovio.reznic.net.managers.SettingsManager;
import dranovio.reznic.net.managers.UserModel;
import dranovio.reznic.net.objects.User;
import dranovio.reznic.net.onlinemodules.GameModule;
import dranovio.reznic.net.onlinemodules.ProfileModule;
import dranovio.reznic.net.utils.Constants;
import dranovio.reznic.net.utils.StringsFromResource;
import dranovio.reznic.net.utils.Utils;
import dranovio.reznic.net.view.BannerView;
import dranovio.reznic.net.view.BannerView.IBannerListener;

import framework.reznic.net.AbstractOnlineActivity;
import framework.reznic.net.acra.ACRAMailSender;
import framework.reznic.net.banner.BannerManager;
import framework.reznic.net.manager.AdBlockFinder;
import framework.reznic.net.manager.CheckUpdateAPI;
import framework.reznic.net.manager.FacebookManager;
import framework.reznic.net.manager.GoogleAnalyticsManager;
import framework.reznic.net.manager.SettingsManagerAPI.RestoreState;
import framework.reznic.net.module.AbstractModule;
import framework.reznic.net.utils.ConstantsAPI;
import framework.reznic.net.utils.ConstantsAPI.DIALOG_TYPE;
import framework.reznic.net.utils.ConstantsAPI.PROGRESS_DIALOG_TYPE;
import framework.reznic.net.widgets.SplashView;
import framework.reznic.net.widgets.SplashView.OnSplashFinish;

import org.json.JSONException;
import org.json.JSONObject;

import utils.reznic.net.LibGdxLogger;
import utils.reznic.net.StringUtils;

/**
 * Screen state is one currentView value that each show method sets, and onKeyDown, onPause and
 * onStop switch on it. Any new screen must set it, or the back key and the restore state will
 * treat it as the last screen shown.
 */
public class DominoActivity extends AbstractOnlineActivity {
	/**
	 * Becomes null in onDestroy, so every tracking call goes through trackEvent, which checks for
	 * null.
	 */
	public GoogleAnalyticsManager tracker;
	
	/**
	 * onPause releases this lock only when it is held, and it logs any exception from the release
	 * instead of throwing.
	 */
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Singleton model shared with the game and profile modules. It holds the online flag, AI
	 * count, game type, the pending friend event and the friend search results that the dialogs
	 * below read and write.
	 */
	private	UserModel			model = UserModel.getInstance();
	public	FacebookManager		fbManager;
	public	SettingsManager		settingsManager;

	/**
	 * Static, but rebuilt on every onResume and set to null in onStop, so any reader such as
	 * updateHandler must check for null first.
	 */
	public 	static  BannerManager bannerManager;
	/**
	 * Built in onResume with the current APK version; updateHandler triggers its check later.
	 */
	public  CheckUpdateAPI checkUpdate;
	private LibGdxLogger log = new LibGdxLogger(getClass(), true);	
	private AdView adView;
	/**
	 * Set to this in both onCreate and onResume. Dialog code uses it as the Context and checks
	 * isFinishing on it before showing anything.
	 */
	private DominoActivity instance;
	protected BannerView bannerView;
	
	/**
	 * Height of the default display in pixels, stored statically in onCreate so other classes can
	 * read it without a Context.
	 */
	public static int screenHeight;
	/**
	 * Both typefaces are loaded from assets in every onResume, before any screen is built, because
	 * each screen applies them with setTypeface.
	 */
	public static Typeface FONT_GEORGIA;
	public static Typeface FONT_GAME_OVER;

	/**
	 * Text colours for the selection buttons: NOT_SELECTED marks the enabled choices, SELECTED the
	 * disabled current one, and TOOGLE the lit half of an on/off pair. They are filled in
	 * onResume.
	 */
	public static int	COLOR_NOT_SELECTED_TEXT;
	public static int	COLOR_SELECTED_TEXT;
	public static int	COLOR_TOOGLE_TEXT;
	
	private static final String domino_tag = "domino";
	
	/**
	 * Where the back key goes from the help page: START_NEW_GAME reopens the setup screen,
	 * MAIN_MENU reopens the menu, and any other value leaves the help page on screen.
	 */
	private ConstantsAPI.CURRENT_VIEW helpBack;
	/**
	 * Target of the banner's continue button. It is set by showBannerView and read only when that
	 * button is clicked.
	 */
	private ConstantsAPI.CURRENT_VIEW banerNextView;

	@TargetApi(Build.VERSION_CODES.M)
	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.d(".onCreate " + this.getString(R.string.packageName));
		instance = this;
		// A window feature must be requested before any content view is set, so this has to stay
		// ahead of every setContentView call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The client uses the games sign-in options. signInSilently at the end of onCreate and the
		// menu's leaderboard button both go through it.
		mGoogleSignInClient = GoogleSignIn.getClient(this,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());


		// The metrics are filled in place by getMetrics, so the object must exist before the call.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;

		tracker = new GoogleAnalyticsManager(getString(R.string.googleAnaliticsKey), this);
		// Records the menu page once per activity creation, not on every return to the menu.
		tracker.trackPage("menu");

		
		settingsManager = new SettingsManager(this);
		settingsManager.setLiteDate();
		
		// Created early so showProgressDialog normally reuses this one dialog instead of building
		// a new one.
		progressDialog = new ProgressDialog(this);
		
		// Read again in onResume, so a resumed activity always sees the current resource value.
		Constants.FULL_VERSION = getResources().getBoolean(R.bool.isFull);
		
		// Returns null while the phone-state permission is still being requested. In that case the
		// toast below appears now, and onRequestPermissionsResult fills in the id later if the
		// user grants it.
		ConstantsAPI.DEVICE_ID = readDeviceId();
		fbManager = new FacebookManager(instance);		
		// The responder only shows a success toast; failures from posting produce no feedback
		// here.
		fbManager.setResponder(response -> Toast.makeText(instance, StringsFromResource.FACEBOOK_POSTED_RESULT_SUCCESS, Toast.LENGTH_LONG).show());
		if (ConstantsAPI.DEVICE_ID == null) {
			Toast.makeText(instance, StringsFromResource.TOAST_ALERT_MESSAGE_NO_DEVICE_ID, Toast.LENGTH_LONG).show();
		}
		

		// Ad blocking is only reported as a tracking event; the app behaves the same either way.
		if (AdBlockFinder.isAdBlock(instance)) {
			trackEvent("ads", "adblock");
		}
		
		log.d("DEVICE_ID: " + ConstantsAPI.DEVICE_ID);	
		
		// Fires once, 5000 ms after creation. By then onResume has normally built checkUpdate and
		// bannerManager, and the handler skips whichever is still null.
		updateHandler.sendEmptyMessageDelayed(0, 5000);

		
		// Runs last so every field used by a sign-in result, such as settingsManager, already
		// exists when the callback arrives.
		signInSilently();
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@RequiresApi(api = Build.VERSION_CODES.M)
	private String readDeviceId() {
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 500);
			return null;
		}
		String device_id;
		TelephonyManager telephonyManager = ((TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE));
		device_id = telephonyManager != null ? telephonyManager.getDeviceId() : null;
		if (device_id == null) {
			device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return device_id;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	@RequiresApi(api = Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// 500 must match the request code used in readDeviceId. Calling readDeviceId again here
		// reads the id now that permission is granted.
		if (requestCode == 500) {
			// An empty result array means the request was interrupted, and it is handled like a
			// refusal, which shows the error toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ConstantsAPI.DEVICE_ID = readDeviceId();
			} else {
				Toast.makeText(this, R.string.error_permission_grand, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Safe to call at any time. After onDestroy the tracker is null and the event is dropped
	 * silently.
	 */
	public void trackEvent(String category, String action) {
		if (tracker != null) {
			tracker.trackEvent(category, action);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The saved user is only logged here; nothing else in onResume depends on it.
		User user = settingsManager.getUser();
		log.d(".onResume " + this);
		if (user != null) {
			log.d(".user " + user.toString());
		}
		
		Constants.FULL_VERSION = getResources().getBoolean(R.bool.isFull);
		this.instance = this;
		// The server address list is reloaded from resources on every resume, before any online
		// module can connect.
		ConstantsAPI.IPS = getResources().getStringArray(R.array.server_ip);
		
		// Dialogs from before the pause are closed so a stale one is never left over the screen
		// chosen below.
		dismissAlertDialog();
		dismissProgressDialog();
		
		// Fonts, colours and strings must be loaded before the switch below, because every screen
		// it can open applies them as it builds its views.
		FONT_GEORGIA = Typeface.createFromAsset(instance.getAssets(), "fonts/georgia_enova.ttf");
		FONT_GAME_OVER = Typeface.createFromAsset(instance.getAssets(), "fonts/game_over.ttf");

		COLOR_NOT_SELECTED_TEXT = getResources().getColor(R.color.whiteText);
		COLOR_SELECTED_TEXT =  getResources().getColor(R.color.greyText);
		COLOR_TOOGLE_TEXT =  getResources().getColor(R.color.brownText);
		
		// Called with the resources before any screen is built, since screens and dialogs read the
		// static strings of StringsFromResource.
		StringsFromResource.getInstance(instance.getResources());
		
		log.d("Restored  State " + settingsManager.getRestoredState());
		// NONE, which is also the state after onDestroy, opens the splash. GAME_VIEW starts a
		// fresh single-player module. GAME_VIEW_ONLINE opens the profile view instead of rejoining
		// the game. BANNER_VIEW shows the banner in the free build and the menu in the full build.
		// MENU and any other state fall to the default and open the menu.
		switch (settingsManager.getRestoredState()) {
		
		case NONE:
			showSplashView();
			break;
		case GAME_VIEW:
			showGameSinglePlayer();
			break;
		case GAME_VIEW_ONLINE:
			showProfileView();
			break;
		case BANNER_VIEW:
			if (Constants.FULL_VERSION) {
				showMenu();
			} else {
				// MAIN_MENU as the next view sends the banner's continue button to the default
				// branch, which opens the menu.
				showBannerView(ConstantsAPI.CURRENT_VIEW.MAIN_MENU);
			}
			break;
		default:
			showMenu();
			break;
		}
		
		// A new manager is made on each resume because onStop clears the static field.
		bannerManager = new BannerManager(instance, getResources().getStringArray(R.array.banner_urls));
		fbManager.onRestore();
		checkUpdate = new CheckUpdateAPI(getAPKVersion(), getResources().getStringArray(R.array.update_urls));
		// The responder runs after a check. A false state is only logged; the dialog depends on
		// isUpdate alone, and the UPDATE dialog cannot be cancelled.
		checkUpdate.setResponder(state -> {
			if (!state) {
				log.d("apk is up to date");
			}
			if (checkUpdate.isUpdate()) {
				showAlertDialog(ConstantsAPI.DIALOG_TYPE.UPDATE, StringsFromResource.TITLE_INFO, StringsFromResource.ALERT_MESSAGE_UPDATE_AVAILABLE);
			}
		});
	}

    /**
     * Created without a Looper, so it posts to the thread that builds the activity. The message
     * content is ignored, and any message triggers both the update check and the banner load.
     */
    Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (checkUpdate != null) {
				checkUpdate.check();
			}
			if (bannerManager != null) {
				bannerManager.load();
			}
		}
	};

	public GoogleSignInClient mGoogleSignInClient;

	/**
	 * Request code that links startSignInIntent to its result branch in onActivityResult.
	 */
	private static final int RC_SIGN_IN = 9001;

	/**
	 * Request code for the leaderboard screen. onActivityResult has no branch for it, so that
	 * screen's result is ignored.
	 */
	private static final int RC_UNUSED = 4564;

	/**
	 * The Games clients stay null until onConnected assigns them. isSignedIn checks the
	 * achievements and leaderboards clients before any achievement or score call.
	 */
	AchievementsClient mAchievementsClient;

	public LeaderboardsClient mLeaderboardsClient;

	private EventsClient mEventsClient;

	private PlayersClient mPlayersClient;

	private boolean mResolvingConnectionFailure = false;

	private boolean mAutoStartSignInflow = true;

	private boolean mSignInClicked = false;

	/**
	 * Holds -1 until initScore stores the player's raw score from the play-count board; it stays
	 * -1 if nothing is loaded.
	 */
	private long leaderboardScore = -1;

	/**
	 * Holds 0 until initScoreOnline stores the player's raw score from the online board.
	 */
	private long leaderboardOnlineScore;

	/**
	 * Opens the interactive sign-in screen. The result comes back to onActivityResult under
	 * RC_SIGN_IN and goes on to onConnected or to an error dialog.
	 */
	public void startSignInIntent() {
		startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
	}

	public void signInSilently() {
		log.d("signInSilently()");

		// The listener is registered with the activity, so the task library drops it when the
		// activity stops and no callback reaches a stopped activity.
		mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
				task -> {
					if (task.isSuccessful()) {
						log.d("signInSilently(): success");
						onConnected(task.getResult());
					} else {
						log.d("signInSilently(): failure " + task.getException());
						// A silent sign-in failure shows an error dialog through handleException,
						// except the normal case where the user has never signed in.
						if (!(task.getException() instanceof ApiException)
								|| ((ApiException) task.getException()).getStatusCode() != CommonStatusCodes.SIGN_IN_REQUIRED) {
							handleException(task.getException(), "Cant Sign-In");
						}
						// Called on every failure, including the ordinary not-yet-signed-in case
						// that shows no dialog.
						onDisconnected();
					}
				});
	}
	
	/**
	 * Sign-out leaves the Games client fields assigned. isSignedIn still becomes false, because it
	 * also needs a last signed-in account, which sign-out clears.
	 */
	public void signOut() {
		log.d("signOut()");
		
		mGoogleSignInClient.signOut().addOnCompleteListener(this,
				task -> {
					onDisconnected();
				});
	}
	
	/**
	 * The back key does nothing while the splash is showing (see onKeyDown); the menu opens only
	 * through the splash view's finish callback.
	 */
	private void showSplashView() {
		currentView = ConstantsAPI.CURRENT_VIEW.SPLASH;		
		setContentView(R.layout.splash);
		SplashView view = findViewById(R.id.splashView);
		view.setOnSplashFinish(new OnSplashFinish() {			
			@Override
			public void onFinish() {
				showMenu();		
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		log.d(".onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log.d(".onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}



	/**
	 * Only logs. The Games clients are not cleared here, so isSignedIn depends on the cached
	 * account instead.
	 */
	public void onDisconnected() {
		log.d("onDisconnected()");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		log.d(".onActivityResult " + requestCode);

		// getResult throws ApiException when sign-in failed or was cancelled. The dialog then
		// shows the exception message, or the sign_in_failed string when that message is null or
		// empty.
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task =
					GoogleSignIn.getSignedInAccountFromIntent(intentData);
			try {
				onConnected(task.getResult(ApiException.class));
			} catch (ApiException e) {
				String message = e.getMessage();
				if (message == null || message.isEmpty()) {
					message = getString(R.string.sign_in_failed);
				}
				onDisconnected();
				new AlertDialog.Builder(this)
						.setMessage(message)
						.setNeutralButton(android.R.string.ok, null)
						.show();
			}
		}

		// REQUEST_CODE_EMAIL is the request code whose result carries the chosen account name under
		// AccountManager.KEY_ACCOUNT_NAME. The email is stored only while the active module is a
		// ProfileModule.
		if (requestCode == ProfileModule.REQUEST_CODE_EMAIL && resultCode == Activity.RESULT_OK) {
			// The email result is dropped unless the active module is a ProfileModule, since only
			// that module gets the login dialog reopened below.
			AbstractModule module = getManagerNIO().getModule();
			
			if (module != null && module instanceof ProfileModule) {
				String email = intentData.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				log.i("email: " + email);
				User user = settingsManager.getUser();
                // The email goes onto the saved user, or else the model's user. If neither exists,
                // a new User with id -1 is created to hold it, so the email is always persisted.
                if (user == null) {
                	user = model.getUser();
                }
				if (user != null) {			
					user.setEmail(email);
					settingsManager.saveUser(user);
				} else {
					user = new User(-1);
					user.setEmail(email);
					settingsManager.saveUser(user);
				}		
				((ProfileModule)module).showLoginDialog(null);
			}
		}
		
		// Every result is also passed to the social manager, whatever the request code, after the
		// branches above have run.
		fbManager.onActivityResult(requestCode, resultCode, intentData);
	}

	@Override
	protected void onPause() {
		log.d(".onPause");
		
		// A game in progress is only recorded when it is online, which makes resume open the
		// profile view. An offline game is stopped through its controller and records nothing
		// here. The banner is recorded so resume can show it again.
		switch (currentView) {

		case GAME:
			if (model.isOnline()) {
				settingsManager.setRestoredState(RestoreState.GAME_VIEW_ONLINE);
			} else {
				log.d("module " + getManagerNIO().getModule());
				// The module is checked to be a GameModule before the cast, since offline screens
				// other than the game can hold a different module.
				if (getManagerNIO().getModule() != null && getManagerNIO().getModule() instanceof GameModule) {
					GameModule gameModule = ((GameModule)getManagerNIO().getModule());
					if (gameModule != null) {
						gameModule.getGameController().onStop();
					}
				}
			}
			break;
		case BANNER:
			settingsManager.setRestoredState(RestoreState.BANNER_VIEW);
			break;
		}
		
		// The network manager is stopped on every pause, whatever the screen.
		getManagerNIO().onStop();
		
		try {
			// Releasing a lock that is not held would throw, hence the isHeld check; any other
			// failure is only logged so the pause still completes.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			Utils.logE(getClass(), e, "onStop()");
		}
		dismissAlertDialog();
		dismissProgressDialog();
		super.onPause();
	}

	@Override
	protected void onStop() {
		log.d(".onStop");
		
		// The same state is recorded again here before currentView is reset to NONE just below.
		// After that reset, the switch in any later callback no longer matches GAME or BANNER.
		switch (currentView) {
		
		case GAME:
			if (model.isOnline()) {
				settingsManager.setRestoredState(RestoreState.GAME_VIEW_ONLINE);
			} 
			break;
		case BANNER:
			settingsManager.setRestoredState(RestoreState.BANNER_VIEW);
			break;
		}
		
		currentView = ConstantsAPI.CURRENT_VIEW.NONE;
		// Cleared so the delayed update handler skips banner loading until onResume builds a new
		// manager.
		bannerManager = null;

		dismissAlertDialog();
		dismissProgressDialog();
		fbManager.onStop();
		// The banner view exists only after showBannerView has run, so it may be null here.
		if (bannerView != null) {
			bannerView.onClose();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		log.d(".onDestroy");
		if (adView != null) {
			adView.destroy();
		}
		// Resetting to NONE makes the next onResume of a new activity start from the splash.
		settingsManager.setRestoredState(RestoreState.NONE);
		BitmapManager.getInstance().onStop();
		if (tracker != null) {
			tracker = null;
		}
		super.onDestroy();

	}
	
	/**
	 * The online flag is cleared before the module is built, so a GameModule created here sees an
	 * offline game.
	 */
	private void showGameSinglePlayer() {
		model.setOnline(false);
		getManagerNIO().setModule(new GameModule(this.instance));
	}
	
	/**
	 * Only hides the view and keeps it; loadAds builds a new one.
	 */
	public void hideAds() {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Needs a content view that contains adsLinearView; otherwise findViewById returns null and
	 * addView fails. Each call builds a new AdView and puts it first in that layout.
	 */
	public void loadAds() {
		getAdView(getString(R.string.admob));
		LinearLayout l = findViewById(R.id.adsLinearView);	
		l.addView(adView, 0);
	}
	
	/**
	 * One request is built and reused for the first load and for the reload in onAdFailedToLoad.
	 * It marks one device as a test device, and the banner uses smart sizing.
	 */
	private void getAdView(String id) {
		final AdRequest adRequest = new AdRequest.Builder().addTestDevice("2914296405D2757E9A027817543F3F9D")
				.build(); 
		adView = new AdView(instance);
		adView.setAdUnitId(id);
		adView.setAdListener(new AdListener() {
			@Override 
			public void onAdFailedToLoad(int errorCode) {
				log.d("onAdFailedToLoad");
				adView.loadAd(adRequest);
			}
		});
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest); 
	}
	
	/**
	 * currentView is set at once, so the key handler and the lifecycle callbacks see BANNER right
	 * away, while the view itself is built on the UI thread. The buy button opens the store with
	 * source 3. The continue button leads to the setup screen for START_NEW_GAME, to the profile
	 * view for PROFILE, and to the menu for any other value.
	 */
	public void showBannerView(final ConstantsAPI.CURRENT_VIEW restoreState) {
		currentView = ConstantsAPI.CURRENT_VIEW.BANNER;
		banerNextView = restoreState;
		runOnUiThread(new Runnable() {
			public void run() {
				bannerView = new BannerView(instance);
				bannerView.setListener(new IBannerListener() {
					
					@Override
					public void onButtonClicked(Button button) {
						if (button.getId() == R.id.banner_view_buy_button) {
							onClickBuyFull(3);
						} else if (button.getId() == R.id.banner_view_continue_button) {
							switch (banerNextView) {
							case START_NEW_GAME:
								showNewGameSinglePlayer();
								break;
							case PROFILE:
								showProfileView();
								break;
							default:
								showMenu();
								break;
							}
						}
					}
				});
				bannerView.show();
			}
		});
	}
	
	/**
	 * Builds the setup screen. Each group of choices acts like radio buttons: the current choice
	 * is disabled and drawn in the selected colour, and the others stay enabled in the normal
	 * colour. The wins and losses counters come from settingsManager.
	 */
	public void showNewGameSinglePlayer() {
		currentView = ConstantsAPI.CURRENT_VIEW.START_NEW_GAME;
		setContentView(R.layout.newgame_screen);
		Button newGameButton = findViewById(R.id.newgame_btn);
		newGameButton.setTypeface(FONT_GEORGIA);
		newGameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGameSinglePlayer();
			}
		});
		
		initFont(R.id.ng_select_rules);
		initFont(R.id.ng_opoonent_number);
		initFont(R.id.ng_score_limit);
		initFont(R.id.ng_moves_text);
		initFont(R.id.ng_offline_statistic);
		initFont(R.id.ng_auto_draw_text);
		initFont(R.id.ng_wins);
		initFont(R.id.ng_loses);
		
		// The stored win and loss counts are shown as plain decimal text, for example 12 and 7.
		initFont(R.id.ng_wins_value, String.valueOf(settingsManager.getWins()));
		initFont(R.id.ng_loses_value, String.valueOf(settingsManager.getLose()));
		
		final Button ai1 = findViewById(R.id.ai_n1);
		final Button ai2 = findViewById(R.id.ai_n2);
		final Button ai3 = findViewById(R.id.ai_n3);
		
		final Button gt1 = findViewById(R.id.gt_block);
		final Button gt2 = findViewById(R.id.gt_draw);
		final Button gt3 = findViewById(R.id.gt_muggins);
		
		
		ai1.setTypeface(FONT_GEORGIA);
		ai1.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ai1.setEnabled(false);
				ai1.setTextColor(COLOR_SELECTED_TEXT);
				ai2.setEnabled(true);
				ai2.setTextColor(COLOR_NOT_SELECTED_TEXT);
				ai3.setEnabled(true);
				ai3.setTextColor(COLOR_NOT_SELECTED_TEXT);
				
				// The AI opponent count lives only in the model, so it is not kept between visits
				// to this screen.
				model.setNumAI(1);
			}
		});
		
		ai2.setTypeface(FONT_GEORGIA);
		ai2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ai1.setEnabled(true);
				ai1.setTextColor(COLOR_NOT_SELECTED_TEXT);
				ai2.setEnabled(false);
				ai2.setTextColor(COLOR_SELECTED_TEXT);
				ai3.setEnabled(true);
				ai3.setTextColor(COLOR_NOT_SELECTED_TEXT);
				model.setNumAI(2);
			}
		});
		
		ai3.setTypeface(FONT_GEORGIA);
		ai3.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ai1.setEnabled(true);
				ai1.setTextColor(COLOR_NOT_SELECTED_TEXT);
				ai2.setEnabled(true);
				ai2.setTextColor(COLOR_NOT_SELECTED_TEXT);
				ai3.setEnabled(false);
				ai3.setTextColor(COLOR_SELECTED_TEXT);
				model.setNumAI(3);
			}
		});
		
		gt1.setTypeface(FONT_GEORGIA);
		gt1.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				gt1.setEnabled(false);
				gt1.setTextColor(COLOR_SELECTED_TEXT);
				gt2.setEnabled(true);
				gt2.setTextColor(COLOR_NOT_SELECTED_TEXT);
				gt3.setEnabled(true);
				gt3.setTextColor(COLOR_NOT_SELECTED_TEXT);
				// The game type constants come from GameController and are stored on the model for
				// the GameModule that starts later.
				model.setGameType(GameController.GAME_BLOCK);
			}
		});
		
		gt2.setTypeface(FONT_GEORGIA);
		gt2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				gt1.setEnabled(true);
				gt1.setTextColor(COLOR_NOT_SELECTED_TEXT);
				gt2.setEnabled(false);
				gt2.setTextColor(COLOR_SELECTED_TEXT);
				gt3.setEnabled(true);
				gt3.setTextColor(COLOR_NOT_SELECTED_TEXT);
				model.setGameType(GameController.GAME_DRAW);
			}
		});
		
		gt3.setTypeface(FONT_GEORGIA);
		gt3.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				gt1.setEnabled(true);
				gt1.setTextColor(COLOR_NOT_SELECTED_TEXT);
				gt2.setEnabled(true);
				gt2.setTextColor(COLOR_NOT_SELECTED_TEXT);
				gt3.setEnabled(false);
				gt3.setTextColor(COLOR_SELECTED_TEXT);
				model.setGameType(GameController.GAME_MUGGINS);
			}
		});
		
		final Button movesOn = findViewById(R.id.ng_moves_on);
		movesOn.setTypeface(FONT_GEORGIA);
		final Button movesOff = findViewById(R.id.ng_moves_off);
		movesOff.setTypeface(FONT_GEORGIA);
		
		// The on/off pair is one split control: the side for the stored value gets the pressed
		// background and its label, and the other side shows blank text.
		if (settingsManager.getHighMoves()) {
			movesOn.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
			movesOn.setText(StringsFromResource.NEW_GAME_ON_BUTTON);
			movesOn.setTextColor(COLOR_TOOGLE_TEXT);
			movesOff.setBackgroundResource(R.drawable.newgame_menu_r_normal);
			movesOff.setText("  ");

		} else {
			movesOn.setBackgroundResource(R.drawable.newgame_menu_l_normal);
			movesOn.setText("  ");
			movesOff.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
			movesOff.setText(StringsFromResource.NEW_GAME_OFF_BUTTON);
			movesOff.setTextColor(COLOR_TOOGLE_TEXT);
		}
		
		// Both halves share the same handler. Each tap inverts the stored high-moves flag and
		// repaints the pair, so the display always matches the setting.
		movesOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingsManager.getHighMoves()) {
					settingsManager.setHighMoves(false);
					movesOn.setBackgroundResource(R.drawable.newgame_menu_l_normal);
					movesOn.setText("  ");
					movesOff.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
					movesOff.setTextColor(COLOR_TOOGLE_TEXT);
					movesOff.setText(StringsFromResource.NEW_GAME_OFF_BUTTON);
				} else {
					settingsManager.setHighMoves(true);
					movesOn.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
					movesOn.setText(StringsFromResource.NEW_GAME_ON_BUTTON);
					movesOn.setTextColor(COLOR_TOOGLE_TEXT);
					movesOff.setBackgroundResource(R.drawable.newgame_menu_r_normal);
					movesOff.setText("  ");
				}
			}
		});
		
		movesOff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (settingsManager.getHighMoves()) {
					settingsManager.setHighMoves(false);
					movesOn.setBackgroundResource(R.drawable.newgame_menu_l_normal);
					movesOn.setText("  ");
					movesOff.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
					movesOff.setTextColor(COLOR_TOOGLE_TEXT);
					movesOff.setText(StringsFromResource.NEW_GAME_OFF_BUTTON);
				} else {
					settingsManager.setHighMoves(true);
					movesOn.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
					movesOn.setText(StringsFromResource.NEW_GAME_ON_BUTTON);
					movesOn.setTextColor(COLOR_TOOGLE_TEXT);
					movesOff.setBackgroundResource(R.drawable.newgame_menu_r_normal);
					movesOff.setText("  ");
				}
			}
		});
		
		final Button autoDrawOn = findViewById(R.id.ng_auto_draw_on);
		autoDrawOn.setTypeface(FONT_GEORGIA);
		final Button autoDrawOff = findViewById(R.id.ng_auto_draw_off);
		autoDrawOff.setTypeface(FONT_GEORGIA);
		
		// Auto draw uses the same split on/off control as high moves, backed by its own setting.
		if (settingsManager.getAutoDraw()) {
			autoDrawOn.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
			autoDrawOn.setText(StringsFromResource.NEW_GAME_ON_BUTTON);
			autoDrawOn.setTextColor(COLOR_TOOGLE_TEXT);
			autoDrawOff.setBackgroundResource(R.drawable.newgame_menu_r_normal);
			autoDrawOff.setText("  ");
		} else {
			autoDrawOn.setBackgroundResource(R.drawable.newgame_menu_l_normal);
			autoDrawOn.setText("  ");
			autoDrawOff.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
			autoDrawOff.setText(StringsFromResource.NEW_GAME_OFF_BUTTON);
			autoDrawOff.setTextColor(COLOR_TOOGLE_TEXT);
		}
		
		// Like the moves pair, either half of the auto-draw pair inverts the stored flag and
		// repaints both halves.
		autoDrawOn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (settingsManager.getAutoDraw()) {
					settingsManager.setAutoDraw(false);
					autoDrawOn.setBackgroundResource(R.drawable.newgame_menu_l_normal);
					autoDrawOn.setText("  ");
					autoDrawOff.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
					autoDrawOff.setTextColor(COLOR_TOOGLE_TEXT);
					autoDrawOff.setText(StringsFromResource.NEW_GAME_OFF_BUTTON);
				} else {
					settingsManager.setAutoDraw(true);
					autoDrawOn.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
					autoDrawOn.setText(StringsFromResource.NEW_GAME_ON_BUTTON);
					autoDrawOn.setTextColor(COLOR_TOOGLE_TEXT);
					autoDrawOff.setBackgroundResource(R.drawable.newgame_menu_r_normal);
					autoDrawOff.setText("  ");
				}
			}
		});
		
		autoDrawOff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (settingsManager.getAutoDraw()) {
					settingsManager.setAutoDraw(false);
					autoDrawOn.setBackgroundResource(R.drawable.newgame_menu_l_normal);
					autoDrawOn.setText("  ");
					autoDrawOff.setBackgroundResource(R.drawable.newgame_menu_r_pressed);
					autoDrawOff.setTextColor(COLOR_TOOGLE_TEXT);
					autoDrawOff.setText(StringsFromResource.NEW_GAME_OFF_BUTTON);
				} else {
					settingsManager.setAutoDraw(true);
					autoDrawOn.setBackgroundResource(R.drawable.newgame_menu_l_pressed);
					autoDrawOn.setText(StringsFromResource.NEW_GAME_ON_BUTTON);
					autoDrawOn.setTextColor(COLOR_TOOGLE_TEXT);
					autoDrawOff.setBackgroundResource(R.drawable.newgame_menu_r_normal);
					autoDrawOff.setText("  ");
				}
			}
		});
		
	    // Unlike the AI count and game type, the score limit is saved in settings as soon as a
	    // button is tapped.
	    final Button b100 = findViewById(R.id.opt_score100);
	    final Button b150 = findViewById(R.id.opt_score150);
	    final Button b200 = findViewById(R.id.opt_score200);
	    final Button b250 = findViewById(R.id.opt_score250);
	    
	    b100.setTypeface(FONT_GEORGIA);
	    b100.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				b100.setEnabled(false);
				b100.setTextColor(COLOR_SELECTED_TEXT);
				b150.setEnabled(true);
				b150.setTextColor(COLOR_NOT_SELECTED_TEXT);
				b200.setEnabled(true);
				b200.setTextColor(COLOR_NOT_SELECTED_TEXT);
				b250.setEnabled(true);
				b250.setTextColor(COLOR_NOT_SELECTED_TEXT);
				
				settingsManager.setMaxScore(100);
			}
		});
	    
	    b150.setTypeface(FONT_GEORGIA);
	    b150.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				b100.setEnabled(true);
				b100.setTextColor(COLOR_NOT_SELECTED_TEXT);
				b150.setEnabled(false);
				b150.setTextColor(COLOR_SELECTED_TEXT);
				b200.setEnabled(true);
				b200.setTextColor(COLOR_NOT_SELECTED_TEXT);
				b250.setEnabled(true);
				b250.setTextColor(COLOR_NOT_SELECTED_TEXT);
				
				settingsManager.setMaxScore(150);
			}
		});
	    
	    b200.setTypeface(FONT_GEORGIA);
	    b200.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				b100.setEnabled(true);
				b100.setTextColor(COLOR_NOT_SELECTED_TEXT);
				b150.setEnabled(true);
				b150.setTextColor(COLOR_NOT_SELECTED_TEXT);
				b200.setEnabled(false);
				b200.setTextColor(COLOR_SELECTED_TEXT);
				b250.setEnabled(true);
				b250.setTextColor(COLOR_NOT_SELECTED_TEXT);
				
				settingsManager.setMaxScore(200);
			}
		});
	    
	    b250.setTypeface(FONT_GEORGIA);
	    
	    b250.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				b100.setEnabled(true);
				b100.setTextColor(COLOR_NOT_SELECTED_TEXT);
				b150.setEnabled(true);
				b150.setTextColor(COLOR_NOT_SELECTED_TEXT);
				b200.setEnabled(true);
				b200.setTextColor(COLOR_NOT_SELECTED_TEXT);
				b250.setEnabled(false);
				b250.setTextColor(COLOR_SELECTED_TEXT);
				
				settingsManager.setMaxScore(250);
			}
		});
	    
	    // The stored limit decides the initial selection. Any value other than 100, 150, 200 or
	    // 250 (say 175) takes the default branch, which selects 100 and saves 100, so the setting
	    // is always one of the four offered values after this screen opens.
	    int score = settingsManager.getMaxScore();
	    switch (score) {
	    case 100 :
	    	b100.setEnabled(false);
			b100.setTextColor(COLOR_SELECTED_TEXT);
			b150.setEnabled(true);
			b150.setTextColor(COLOR_NOT_SELECTED_TEXT);
			b200.setEnabled(true);
			b200.setTextColor(COLOR_NOT_SELECTED_TEXT);
			b250.setEnabled(true);
			b250.setTextColor(COLOR_NOT_SELECTED_TEXT);
			
			settingsManager.setMaxScore(100);
			break;
	    case 150 : 
	    	b100.setEnabled(true);
			b100.setTextColor(COLOR_NOT_SELECTED_TEXT);
			b150.setEnabled(false);
			b150.setTextColor(COLOR_SELECTED_TEXT);
			b200.setEnabled(true);
			b200.setTextColor(COLOR_NOT_SELECTED_TEXT);
			b250.setEnabled(true);
			b250.setTextColor(COLOR_NOT_SELECTED_TEXT);
			
			settingsManager.setMaxScore(150);
			break;
	    case 200 : 
	    	b100.setEnabled(true);
			b100.setTextColor(COLOR_NOT_SELECTED_TEXT);
			b150.setEnabled(true);
			b150.setTextColor(COLOR_NOT_SELECTED_TEXT);
			b200.setEnabled(false);
			b200.setTextColor(COLOR_SELECTED_TEXT);
			b250.setEnabled(true);
			b250.setTextColor(COLOR_NOT_SELECTED_TEXT);
			
			settingsManager.setMaxScore(200);
			break;
	    case 250 :
	    	b100.setEnabled(true);
			b100.setTextColor(COLOR_NOT_SELECTED_TEXT);
			b150.setEnabled(true);
			b150.setTextColor(COLOR_NOT_SELECTED_TEXT);
			b200.setEnabled(true);
			b200.setTextColor(COLOR_NOT_SELECTED_TEXT);
			b250.setEnabled(false);
			b250.setTextColor(COLOR_SELECTED_TEXT);
			
			settingsManager.setMaxScore(250);
			break;
	    default :
	    	b100.setEnabled(false);
			b100.setTextColor(COLOR_SELECTED_TEXT);
			b150.setEnabled(true);
			b150.setTextColor(COLOR_NOT_SELECTED_TEXT);
			b200.setEnabled(true);
			b200.setTextColor(COLOR_NOT_SELECTED_TEXT);
			b250.setEnabled(true);
			b250.setTextColor(COLOR_NOT_SELECTED_TEXT);
			
			settingsManager.setMaxScore(100);
	    }
		
		// Every time the screen opens, the selection resets to one AI and the draw game, and the
		// model is written to match. The button state and the model therefore agree even before
		// the user taps anything.
		ai1.setEnabled(false);
		ai1.setTextColor(COLOR_SELECTED_TEXT);	
		gt2.setEnabled(false);
		gt2.setTextColor(COLOR_SELECTED_TEXT);	
		
		model.setNumAI(1);
		model.setGameType(GameController.GAME_DRAW);
	}
	
	/**
	 * Only for views that exist in the current content view; for an id that is not there,
	 * findViewById returns null and the call fails.
	 */
	private void initFont(int id, String value) {
		TextView text = findViewById(id);
		text.setTypeface(FONT_GEORGIA); 
		text.setText(value);
	}
	
	private void initFont(int id) {
		TextView text = findViewById(id);
		text.setTypeface(FONT_GEORGIA);
	}
	
	/**
	 * The page replaces the current content view and has JavaScript enabled. The caller sets
	 * helpBack afterwards, which is fine because that field is only read when the back key is
	 * pressed.
	 */
	private void showHowTo(String url) {
		currentView = ConstantsAPI.CURRENT_VIEW.HOWTO;
		
		WebView webView = new WebView(this);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		setContentView(webView);
		webView.loadUrl(url);
	}
	
	/**
	 * Opening the menu always leaves online play: the online flag is cleared, the network manager
	 * is stopped and the model's online data is emptied. The rate counter is incremented after the
	 * rate check.
	 */
	public void showMenu() {
		currentView = ConstantsAPI.CURRENT_VIEW.MAIN_MENU;
		setContentView(R.layout.main_menu);
		model.setOnline(false);
		
		// The counter starts at 1 and advances on every menu visit, so while the app is unrated the
		// rate dialog appears on every seventh visit.
		if (!settingsManager.isRated() && (settingsManager.getIntForRate() % 7) == 0) {
			showAlertDialog(ConstantsAPI.DIALOG_TYPE.RATE_US, StringsFromResource.TITLE_INFO, StringsFromResource.ALERT_MESSAGE_RATE_US);
		}
		settingsManager.incIntForRate();
		getManagerNIO().onStop();
		model.clearOnlineData();
		
		// Play leads to the setup screen, not straight into a game; the game starts from that
		// screen's button.
		Button playButton = findViewById(R.id.playBtn);
		playButton.setTypeface(FONT_GEORGIA);
		playButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showNewGameSinglePlayer();			
			}
		});
		
		Button howtoButton = findViewById(R.id.howtoBtn);
		howtoButton.setTypeface(FONT_GEORGIA);
		howtoButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showHowTo(StringsFromResource.HELP_PATH);
				helpBack = ConstantsAPI.CURRENT_VIEW.MAIN_MENU;			
				trackEvent("other", "help");
				// Restore state MENU has no case of its own in onResume and falls to the default
				// branch, which opens the menu.
				settingsManager.setRestoredState(RestoreState.MENU);
			}
		});
				
		final Button soundOptions = findViewById(R.id.soundSettingsBtn);
		soundOptions.setTypeface(FONT_GEORGIA); 
		// The button label shows the current sound setting, and each tap inverts the setting and
		// its label.
		if (settingsManager.getSound()) {
			soundOptions.setText(StringsFromResource.SOUND_ON);
		} else {
			soundOptions.setText(StringsFromResource.SOUND_OFF);
		}
		soundOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingsManager.getSound()) {
					settingsManager.setSound(false);
					soundOptions.setText(StringsFromResource.SOUND_OFF);
				} else {
					settingsManager.setSound(true);
					soundOptions.setText(StringsFromResource.SOUND_ON);
				}
			}
		});

		
		RelativeLayout multiplayLayout = findViewById(R.id.multiplayBtn);
		TextView multipay_tv = findViewById(R.id.multiplayTV);
		multipay_tv.setTypeface(FONT_GEORGIA);
		// The whole layout is clickable, not only its label, and it opens the profile view, which
		// sets the model online.
		multiplayLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showProfileView();	
			}
		});
		
		Button adFreeButton = findViewById(R.id.adfree_btn);
		adFreeButton.setTypeface(FONT_GEORGIA);
		adFreeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBuyFull(2);
				settingsManager.setRestoredState(RestoreState.MENU);
			}
		});	
		// Clears the button's background drawable, leaving only its text and typeface.
		adFreeButton.setBackgroundDrawable(null);
		
		Button heyZapButton = findViewById(R.id.menu_heyzap_btn);
		// When signed in, this opens the play-count leaderboard and ignores a failure to get its
		// intent. Otherwise it starts interactive sign-in, and the user has to tap again
		// afterwards.
		heyZapButton.setOnClickListener(v -> {
			if (isSignedIn()) {
				mLeaderboardsClient.getLeaderboardIntent(getString(R.string.leaderboard_top_play))
						.addOnSuccessListener(intent -> startActivityForResult(intent, RC_UNUSED))
						.addOnFailureListener(e -> {});
			} else {
				startSignInIntent();
			}
		});

		Button shareButton = findViewById(R.id.menu_share_btn);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("social", "share");
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));			
				// The shared text is the store page for this package followed by the referral
				// string from resources, joined with "&".
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Play https://play.google.com/store/apps/details?id=" + instance.getString(R.string.packageName)+"&"+instance.getString(R.string.refer));
				try {
					startActivity(Intent.createChooser(sendIntent,  getString(R.string.share_title)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(instance, "No way to share", Toast.LENGTH_LONG).show();
				}
				settingsManager.setRestoredState(RestoreState.MENU);
			}
		});
		
		Button moreGamesButton = findViewById(R.id.more_games);
		moreGamesButton.setTypeface(FONT_GEORGIA);
		moreGamesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("other", "more.games");
				// Any failure to open the store search, not only a missing activity, is logged and
				// shown as a short toast.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://search?q=pub:Example+Studio"));
					startActivity(intent);
				} catch (Exception e) {
					Utils.logE(getClass(), e, "");
					Toast.makeText(instance, "No Activity Found", Toast.LENGTH_SHORT).show();
				}				
			}
		});
		
		Button twiterButton = findViewById(R.id.menu_twiter_btn);
		twiterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("other", "twitter");
				// Opens the fixed profile page as a plain VIEW intent.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://twitter.com/ExampleStudio"));
				startActivity(intent);	
			}
		});
		
		Button facebookButton = findViewById(R.id.menu_facebook_btn);
		facebookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("social", "facebook");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.facebook.com/ExampleStudio"));
				startActivity(intent);	
				// Recording MENU means a later resume, after the browser is closed, reopens the
				// menu.
				settingsManager.setRestoredState(RestoreState.MENU);
			}
		});
		
		Button feedbackButton = findViewById(R.id.menu_feedback_btn);
		feedbackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("social", "feedback");				
				showFeedbackDialog();
				settingsManager.setRestoredState(RestoreState.MENU);
			}
		});
		
		// INVISIBLE keeps the button's space in the layout, so the menu layout does not shift in
		// the full build.
		if (Constants.FULL_VERSION) {
			adFreeButton.setVisibility(View.INVISIBLE);
			adFreeButton.setEnabled(false);
		}
	}
	
	/**
	 * The feedback dialog is separate from alertDialog: it is not dismissed by dismissAlertDialog
	 * and only closes through its cancel button. Any alert dialog is closed first.
	 */
	private void showFeedbackDialog() {
		dismissAlertDialog();
		final Dialog fdDialog = new Dialog(instance, R.style.CustomDialogTheme);
		fdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.feedback_dialog, null);
		final EditText email = view.findViewById(R.id.fd_email_textedit);
		final EditText name = view.findViewById(R.id.fd_name_textedit);
		final EditText message = view.findViewById(R.id.fd_message_textedit);
		final Button ok = view.findViewById(R.id.fd_ok_btn);
		ok.setTypeface(FONT_GEORGIA);
		ok.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				String feedbackMessage = message.getText().toString().trim();
				String emailString = email.getText().toString().trim();
				String nameString = name.getText().toString().trim();
				if (emailString.length() > 0 && emailString.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
					if (feedbackMessage.length() <= 0) {
						message.setError("Enter Message");
						return;
					} else {
						// OK is disabled before sending, so repeated taps cannot send the same
						// feedback twice, and the dialog stays open.
						ok.setEnabled(false);
						String data = "Dominoes Online\n";
						data += "From: " + emailString + "\n";
						data += "Name: " + nameString + "\n";
						data += "Message: " + feedbackMessage + "\n";

						new ACRAMailSender(instance).send(data);
					}
				} else {
					email.setError("Enter valid e-mail");
				}
			}
		});
		
		Button cancelButton = view.findViewById(R.id.fd_cancel_btn);
		cancelButton.setTypeface(FONT_GEORGIA);
		cancelButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (fdDialog != null && fdDialog.isShowing()) {
					fdDialog.dismiss();
				}	
			}
		});
		fdDialog.setContentView(view);
		fdDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// The dialog is built in full but shown only while the activity is still alive.
		if (instance == null || instance.isFinishing()) {
			return;
		} else {
			fdDialog.show();
		}
	}
	
	/**
	 * Type 1 comes from the buy dialog, 2 from the menu's ad-free button and 3 from the banner;
	 * each is tracked and given its own referrer in the store link. Any other type leaves the
	 * intent without data, and only the launch attempt and its toast remain.
	 */
	private void onClickBuyFull(int type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		switch (type) {
		case 1 :
			trackEvent("buy", "buy.dialog");
			intent.setData(Uri.parse("market://details?id=dominofull.reznic.net&referrer=utm_source%3Ddomino.online.free%26utm_medium%3Dbuy.buy.dialog%26utm_campaign%3DExampleStudio"));
			break;
		case 2 : 
			trackEvent("buy", "buy.menu.adfree");
			intent.setData(Uri.parse("market://details?id=dominofull.reznic.net&referrer=utm_source%3Ddomino.online.free%26utm_medium%3Dbuy.menu.adfree%26utm_campaign%3DExampleStudio"));
			break;
		case 3 : 
			trackEvent("buy", "buy.banner.view");
			intent.setData(Uri.parse("market://details?id=dominofull.reznic.net&referrer=utm_source%3Ddomino.online.free%26utm_medium%3Dbuy.banner.view%26utm_campaign%3DExampleStudio"));
			break;
		}
		
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(instance, "There are no Google Play installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The online flag is set before the ProfileModule is built, the reverse of
	 * showGameSinglePlayer.
	 */
	protected void showProfileView() {
		model.setOnline(true);
		getManagerNIO().setModule(new ProfileModule(this.instance));
	}

	/**
	 * The back key is always consumed (returns true), even on screens where it does nothing, such
	 * as BANNER and SPLASH. The menu key only pauses a running game and returns false, so the
	 * system still handles it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Utils.logD(getClass(), "onKeyDown(" + keyCode + ") " + currentView);
		
		// BACK KEY
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			switch (currentView) {
			
			case START_NEW_GAME : 
				showMenu();
				break;	
			case MAIN_MENU :
				finish();
				break;			
			case GAME :
				if (getManagerNIO().getModule() != null && getManagerNIO().getModule() instanceof GameModule) {
					GameModule gameModule = ((GameModule)getManagerNIO().getModule());
					if (gameModule != null) {
						// Back in a game only pauses the controller; leaving the game is up to the
						// controller's own screens.
						gameModule.getGameController().onPause();
					}
				}				
				break;
			case HOWTO : 
				if (helpBack == ConstantsAPI.CURRENT_VIEW.START_NEW_GAME) {
					showNewGameSinglePlayer();
				} else if (helpBack == ConstantsAPI.CURRENT_VIEW.MAIN_MENU) {
					showMenu();	
				}
				break;
			case PROFILE :
				showMenu();
				break;
			case ROOM :
				// Back from a room goes to a new profile module rather than to the menu.
				getManagerNIO().setModule(new ProfileModule(this.instance));
				break;
			case BANNER :
				break;
			
			case MULTIPLAYER :
				showMenu();
				break;
			case SPLASH :
				break;
			default :
				showMenu();
				break;		
			}
			
			return true;
		}
		
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (currentView == ConstantsAPI.CURRENT_VIEW.GAME) {
				if (getManagerNIO().getModule() != null && getManagerNIO().getModule() instanceof GameModule) {
					((GameModule)getManagerNIO().getModule()).getGameController().onPause();
				}	
			}		
		}
	    return false;
	}
	
	//SERVER EVENTS
	
	@Override
	public void onServerMessage(byte[] result) {	
		// Assumes at least 5 bytes: a shorter array makes the length negative and the array
		// allocation throws NegativeArraySizeException, which the JSONException handler does not
		// catch. The body must be a JSON object with string fields "mg" (message) and "mgt"
		// (title); if either is missing, getString throws and no dialog is shown.
		try {		
			// the first 5 bytes are the message header, the rest is a JSON body
			byte[] data = new byte[result.length - 5];
			// For example, a 12-byte message gives a 7-byte body copied from offset 5. The body is
			// decoded with the platform default charset.
			System.arraycopy(result, 5, data, 0, data.length);
         
			String resultString = new String(data);
			log.d("onServerMessage " + resultString);
			JSONObject json = new JSONObject(resultString);
			String message = json.getString("mg");
			String title = json.getString("mgt");		
			showAlertDialog(DIALOG_TYPE.SERVER_MESSAGE, title, message);
		} catch (JSONException e) {
			Utils.logE(getClass(), e, "onServerMessage");
		}
	}
	
	/**
	 * Called after the connection comes up. A ProfileModule is installed only when no module is
	 * set; on a reconnect the existing module is kept.
	 */
	@Override
	public void onConnect() {
		log.d("activity.connected!!!");
		dismissAlertDialog();
		dismissProgressDialog();
		
		if (getManagerNIO().getModule() == null) {
			getManagerNIO().setModule(new ProfileModule(this.instance));
		} else {
			log.d("reconnected!!!");
		}
	}
	
	/**
	 * One shared dialog is reused. Each call sets the style, a message chosen by type (a type with
	 * no case keeps the previous message) and a cancel listener that forwards to the current
	 * module. The activity is checked for finishing both before and after setup.
	 */
	@Override 
	public void showProgressDialog(PROGRESS_DIALOG_TYPE type) {
		dismissProgressDialog();
		log.d("showProgressDialog()");
		if (instance.isFinishing()) {
			Utils.logW(getClass(), "instance isFinishing");
			return;
		}
		
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(instance);
		}
		// Locking the dialog object keeps two callers from reconfiguring and showing it at the
		// same time.
		synchronized (progressDialog) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			switch (type) {
			case CONNECTING:
				progressDialog.setMessage(StringsFromResource.PD_MESSAGE_CONNECTING);				
				break;
			case WAITING:
				progressDialog.setMessage(StringsFromResource.PD_MESSAGE_WAITING);
				break;
			case FETCHING_ROOMS:
				progressDialog.setMessage(StringsFromResource.PD_MESSAGE_FETCHING_ROOM);
				break;
			case START_SOON:
				progressDialog.setMessage(StringsFromResource.PD_MESSAGE_START_SOON);
				break;
			case WAITING_OPPONENT:
				progressDialog.setMessage(StringsFromResource.ALERT_MESSAGE_WAITING_FOR_OPPONENT);
				break;
			
			}
			
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (getManagerNIO().getModule() != null) {
						getManagerNIO().getModule().onProgressDialogCancel();
					}
				}
			});
			
			// Any showing instance is dismissed first, so the next show starts with the new
			// message and listener.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if (instance.isFinishing()) {
				Utils.logW(getClass(), "+++showProgressDialog - activity is finished");
				return;
			}
			progressDialog.show();
		}	
	}
	
	@Override
	public void showAlertDialog(DIALOG_TYPE type, String title, String message) {
		dismissAlertDialog();
		
		if (instance == null || instance.isFinishing()) {
			Utils.logW(getClass(), "showAlert(" + instance + ") or finishing");
			return;
		}
			
		LayoutInflater mInflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = mInflater.inflate(R.layout.alert_dialog_layout, null);
		TextView titleView = view.findViewById(R.id.title);

		titleView.setTypeface(FONT_GEORGIA);
		titleView.setText(title);

		LinearLayout centerLinerLayout = view.findViewById(R.id.center_layout);
		centerLinerLayout.setOrientation(LinearLayout.VERTICAL);
		centerLinerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Button positiveButton = view.findViewById(R.id.positiveBtn);
		Button negativeButton = view.findViewById(R.id.negativeBtn);

		switch (type) {
		case APPROVE_FRIEND :
			positiveButton.setText(R.string.approve);
			negativeButton.setText(StringsFromResource.ALERT_BUTTON_CANCEL);
			TextView messageTV = new TextView(instance);
			// Needs a pending friend event with a user in the model; the text is that user's name
			// followed by the approve_friend string.
			messageTV.setText(model.getEvent().getUser().getName() + getString(R.string.approve_friend));
			messageTV.setTextAppearance(instance, R.style.alert_text_style);
			messageTV.setTypeface(FONT_GEORGIA);
			centerLinerLayout.addView(messageTV);

			negativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();
					model.getEvent().setApprove(false);
					// The reject path sends PROFILE_APPROVE_FRIEND with approve=false. The approve path sends
					// the same opcode with approve=true, but only when a module is present.
					getManagerNIO().getModule().sendDataToServer(Constants.PROFILE_APPROVE_FRIEND);
				}
			});
			
			positiveButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissAlertDialog();
					if (getManagerNIO().getModule() != null) {
						model.getEvent().setApprove(true);
						getManagerNIO().getModule().sendDataToServer(Constants.PROFILE_APPROVE_FRIEND);
					}
				}
			});
			break;
		case SEARCH_FRIEND :
			positiveButton.setText(StringsFromResource.ALERT_BUTTON_OK);
			negativeButton.setText(StringsFromResource.ALERT_BUTTON_CANCEL);
			TextView targetTV = new TextView(instance);
			targetTV.setText(message);
			targetTV.setTextAppearance(instance, R.style.error_text_style);
			targetTV.setTypeface(FONT_GEORGIA);
			
			TextView findPlayersTV = new TextView(instance);
			findPlayersTV.setText(R.string.find_players);
			findPlayersTV.setTextAppearance(instance, R.style.alert_text_style);
			findPlayersTV.setTypeface(FONT_GEORGIA);
			
			final EditText userNameEditor = new EditText(instance);
			negativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();
				}
			});
			
			positiveButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String name = userNameEditor.getText().toString().trim();
					if (StringUtils.isEmpty(name)) {
						userNameEditor.setError(StringsFromResource.ERROR_MESSAGE_IS_EMPTY);
					} else if (getManagerNIO().getModule() != null) {
						model.setFindUserName(name);
						// The name is stored in the model before PROFILE_FIND_USER is sent, so the module
						// can read it while building the search request. Empty input is rejected
						// first.
						getManagerNIO().getModule().sendDataToServer(Constants.PROFILE_FIND_USER);
					}
				}
			});
			
			// The list shows the model's last search results, and the results label is added only
			// when there are some. A new search must reopen the dialog to show fresh results.
			ListView list = new ListView(instance);
			list.setPadding(10, 10, 10, 10);
			final FriendsAdapter friendsAdapter = new FriendsAdapter(instance, 0, model.getFindUsersList());
			list.setAdapter(friendsAdapter);
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					log.d(friendsAdapter.getItem(position).getName());
					if (getManagerNIO().getModule() != null) {
						model.setUserToInvite(friendsAdapter.getItem(position));
						// PROFILE_ADD_FRIEND invites the tapped user, who is stored in the model first.
						getManagerNIO().getModule().sendDataToServer(Constants.PROFILE_ADD_FRIEND);
					}
					
				}
			});
			
			
			centerLinerLayout.addView(userNameEditor);
			
			centerLinerLayout.addView(targetTV);
			if (!model.getFindUsersList().isEmpty()) {
				centerLinerLayout.addView(findPlayersTV);
			}
			
			centerLinerLayout.addView(list);
			break;
		case INTIVATION_EMAIL :
			TextView emailTV = new TextView(instance);
			emailTV.setText(R.string.enter_email);
			emailTV.setTextAppearance(instance, R.style.alert_text_style);
			emailTV.setTypeface(FONT_GEORGIA);
			
			// The editor asks for the email keyboard, but the address is checked by
			// StringUtils.isValidEmail when OK is tapped.
			final EditText emailEditor = new EditText(instance);
			emailEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			
			centerLinerLayout.addView(emailTV);
			centerLinerLayout.addView(emailEditor);
			positiveButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String email = emailEditor.getText().toString().trim();
					
					if (!StringUtils.isValidEmail(email)) {
						emailEditor.setError(StringsFromResource.ERROR_MESSAGE_INVALID_EMAIL);
					} else if (model.getUser() != null) {
						// Without a model user, the invitation starts with an empty name instead
						// of failing.
						inviteFriend(model.getUser().getName(), email);
					} else {
						inviteFriend("", email);
					}
				}
			});
			positiveButton.setText(StringsFromResource.ALERT_BUTTON_OK);
			negativeButton.setText(StringsFromResource.ALERT_BUTTON_CANCEL);
			negativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();
				}
			});
			break;
		case RATE_US :
			TextView rateTV = new TextView(instance);
			rateTV.setText(message);
			rateTV.setTextAppearance(instance, R.style.alert_text_style);
			rateTV.setTypeface(FONT_GEORGIA);
			centerLinerLayout.addView(rateTV);
			negativeButton.setOnClickListener(v -> dismissAlertDialog());
			positiveButton.setOnClickListener(v -> {
				dismissAlertDialog();
				trackEvent("other", "rate.us");
				// Marked as rated before the store is opened, so the rate prompt stops appearing
				// even when no store app can handle the link.
				settingsManager.setRated(true);
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.packageName))));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(instance, StringsFromResource.TOAST_ALERT_USE_MARKET, Toast.LENGTH_LONG).show();
				}
			});
			break;
		case SERVER_MESSAGE :
			TextView errorTV = new TextView(instance);
			// The server text is rendered as HTML, and its links, plus any detected by the
			// autolink mask, open on tap. Only the close button is shown.
			errorTV.setText(Html.fromHtml(message));
			errorTV.setTextAppearance(instance, R.style.alert_text_style);
			errorTV.setTypeface(FONT_GEORGIA);
			errorTV.setAutoLinkMask(Linkify.ALL);
			errorTV.setLinksClickable(true);
			errorTV.setMovementMethod(LinkMovementMethod.getInstance());
			errorTV.offsetLeftAndRight(5);
			centerLinerLayout.addView(errorTV);
			positiveButton.setVisibility(View.GONE);
			negativeButton.setText(StringsFromResource.ALERT_BUTTON_CLOSE);
			negativeButton.setTypeface(FONT_GEORGIA);
			negativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();
				}
			});
			break;
		case ERROR :
			positiveButton.setText(R.string.alert_button_ok);
			negativeButton.setText(StringsFromResource.ALERT_BUTTON_CANCEL);
			TextView alertTV = new TextView(instance);
			alertTV.setText(message);
			alertTV.setTextAppearance(instance, R.style.alert_text_style);
			alertTV.setTypeface(FONT_GEORGIA);
			centerLinerLayout.addView(alertTV);
			
			negativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();
				}
			});
			positiveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();
				}
			});
			break;
		case BUY_FULL_VERSION :
			TextView buyTextView = new TextView(instance);
			buyTextView.setText(message);
			buyTextView.setTextAppearance(instance, R.style.alert_text_style);
			buyTextView.setTypeface(FONT_GEORGIA);
			buyTextView.offsetLeftAndRight(5);
			centerLinerLayout.addView(buyTextView);
			positiveButton.setText(StringsFromResource.ALERT_BUTTON_BUY);
			positiveButton.setTypeface(FONT_GEORGIA);
			positiveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();		
					onClickBuyFull(1);
				}
			});
			negativeButton.setText(StringsFromResource.ALERT_BUTTON_CLOSE);
			negativeButton.setTypeface(FONT_GEORGIA);
			negativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();	
				}
			});
			break;
		case UNABLE_TO_CONNECT:
			TextView textView = new TextView(instance);
			textView.setText(message);
			textView.setTextAppearance(instance, R.style.alert_text_style);
			textView.setTypeface(FONT_GEORGIA);
			textView.offsetLeftAndRight(5);
			centerLinerLayout.addView(textView);
			positiveButton.setText(StringsFromResource.ALERT_BUTTON_RETRY);
			positiveButton.setTypeface(FONT_GEORGIA);
			// Retry reconnects only while the model is online; otherwise it just closes the
			// dialog.
			positiveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();
					if (model.isOnline()) {
						tryToConnect();
					}
				}
			});
			
			negativeButton.setText(StringsFromResource.ALERT_BUTTON_CLOSE);
			negativeButton.setTypeface(FONT_GEORGIA);
			negativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();
					showMenu();
				}
			});
			break;
		case UPDATE :
			TextView textMessage = new TextView(instance);
			textMessage.setText(message);
			textMessage.setTextAppearance(instance, R.style.alert_text_style);
			textMessage.setTypeface(FONT_GEORGIA);
			centerLinerLayout.addView(textMessage);
		
			positiveButton.setText(StringsFromResource.ALERT_BUTTON_UPDATE);
			positiveButton.setTypeface(FONT_GEORGIA);
			positiveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + instance.getString(R.string.packageName)));
						startActivity(intent);			
						instance.finish();
					} catch (Exception e) {
						Toast.makeText(instance, StringsFromResource.TOAST_ALERT_USE_MARKET, Toast.LENGTH_LONG).show();
					}
				}
			});
			
			// Closing the update dialog goes back to the menu; updating opens the store and
			// finishes this activity.
			negativeButton.setText(StringsFromResource.ALERT_BUTTON_CLOSE);
			negativeButton.setTypeface(FONT_GEORGIA);
			negativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog();	
					showMenu();
				}
			});		
			break;
		default :
			break;
		}
		
		alertDialog = new Dialog(instance, R.style.CustomDialogTheme);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(view);
		alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The update dialog ignores the back key and outside taps, so the user must choose update
		// or close.
		if (type == ConstantsAPI.DIALOG_TYPE.UPDATE) {
			alertDialog.setCancelable(false);
		}
		// The activity is checked again here because building the views may take time, during
		// which it may have begun finishing.
		if (instance == null || instance.isFinishing()) {
			Utils.logW(getClass(), "showAlert(" + instance + ") or finishing");
			return;
		} else {
			alertDialog.show();
		}
	}
	
	/**
	 * The body is HTML made of the sender's name, the invitation text and a store link with an
	 * invite referrer. The chooser lets the user pick a mail client.
	 */
	public void inviteFriend(String name, String email) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, StringsFromResource.INVITATION_SUBJECT);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
				Html.fromHtml(
						name + 
						StringsFromResource.INVITATION_TEXT +
						"<a href=\"https://play.google.com/store/apps/details?id=" 
						+ instance.getString(R.string.packageName) 
						+ "&referrer=utm_source%3Ddomino.online.free%26utm_medium%3Dinvite.send.email%26utm_campaign%3DExampleStudio\">Dominoes Online</a>"));
		try {
			startActivity(Intent.createChooser(emailIntent, "Send email via..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(instance, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each win adds one step to each of the five win achievements. Only offline wins also submit
	 * the stored total of wins to the win leaderboard; for online games only the achievements
	 * advance.
	 */
	public void writeWinGame(boolean onlineGame) {
		if (isSignedIn()) {
			mAchievementsClient.increment(getString(R.string.achievement_win_1), 1);
			mAchievementsClient.increment(getString(R.string.achievement_win_5), 1);
			mAchievementsClient.increment(getString(R.string.achievement_win_10), 1);
			mAchievementsClient.increment(getString(R.string.achievement_win_50), 1);
			mAchievementsClient.increment(getString(R.string.achievement_win_100), 1);

			if (!onlineGame) {
				mLeaderboardsClient.submitScore(getString(R.string.leaderboard_top_win),
								settingsManager.getWins());
			}
		} else {
			// Without sign-in, the win is only logged and never reported to game services later.
			log.w("mGoogleApiClient not connected");

		}

	}

	/**
	 * Signed-in means an account is cached and onConnected has assigned the Games clients for it.
	 */
	final boolean isSignedIn() {
		return GoogleSignIn.getLastSignedInAccount(this) != null && mAchievementsClient != null && mLeaderboardsClient != null;
	}

	/**
	 * Offline games submit wins plus losses as the play count; for example, 7 wins and 3 losses
	 * submit 10. Online games only advance the play achievements.
	 */
	public void playGame(boolean onlineGame) {
		if (isSignedIn()) {
			mAchievementsClient.increment(getString(R.string.achievement_first_game), 1);
			mAchievementsClient.increment(getString(R.string.achievement_play_10), 1);
			mAchievementsClient.increment(getString(R.string.achievement_play_5), 1);
			mAchievementsClient.increment(getString(R.string.achievement_play_50), 1);
			mAchievementsClient.increment(getString(R.string.achievement_play_100), 1);

			if (!onlineGame) {
				mLeaderboardsClient.submitScore(getString(R.string.leaderboard_top_play),
						settingsManager.getLose() + settingsManager.getWins());
			}
		} else {
			log.w("mGoogleApiClient not connected");

		}
	}
	
	/**
	 * The status is 0 unless the exception is an ApiException. The details, the status and the
	 * exception itself fill the status_exception_error format string.
	 */
	private void handleException(Exception e, String details) {
		int status = 0;

		if (e instanceof ApiException) {
			ApiException apiException = (ApiException) e;
			status = apiException.getStatusCode();
		}

		String message = getString(R.string.status_exception_error, details, status, e);

		new AlertDialog.Builder(this)
				.setMessage(message)
				.setNeutralButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Creates the four Games clients for the account, which makes isSignedIn true, then loads the
	 * player's current score from the play-count board and from the online board. Either load
	 * failure shows an error dialog.
	 */
	private void onConnected(GoogleSignInAccount googleSignInAccount) {
		log.d( "onConnected(): connected to Google APIs");

		mAchievementsClient =
				Games.getAchievementsClient(this, googleSignInAccount);
		mLeaderboardsClient =
				Games.getLeaderboardsClient(this, googleSignInAccount);
		mEventsClient =
				Games.getEventsClient(this, googleSignInAccount);
		mPlayersClient =
				Games.getPlayersClient(this, googleSignInAccount);

		mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_top_play), 2, 0).addOnSuccessListener(this::initScore).addOnFailureListener(e -> handleException(e, "cant load leaderboard"));
		mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_top_play_online), 2, 0).addOnSuccessListener(this::initScoreOnline).addOnFailureListener(e -> handleException(e, "cant load leaderboard"));
	}

	/**
	 * Leaves the stored score at -1 when there is no data or the player has no score on the board.
	 */
	private void initScore(AnnotatedData<LeaderboardScore> annotatedData) {
		if (annotatedData == null) {
			return;
		}

		LeaderboardScore leaderboardScore = annotatedData.get();
		if (leaderboardScore == null) {
			return;
		}
		this.leaderboardScore = leaderboardScore.getRawScore();
	}

	/**
	 * Same as initScore for the online board; without a score the field keeps 0.
	 */
	private void initScoreOnline(AnnotatedData<LeaderboardScore> annotatedData) {
		if (annotatedData == null) {
			return;
		}

		LeaderboardScore leaderboardScore = annotatedData.get();
		if (leaderboardScore == null) {
			return;
		}
		this.leaderboardOnlineScore = leaderboardScore.getRawScore();
	}

}

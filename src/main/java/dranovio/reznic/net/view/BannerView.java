/*
 * Shows an interstitial-style screen on the activity with a progress bar, a continue button, a buy
 * button, a promotional image and an ad area. show() inflates the layout, wires the click
 * handlers, starts loading a banner ad and runs a ProgressTask that fills the bar up to 100 while
 * the continue button stays disabled. Both buttons notify the optional listener and then call
 * onClose, which cancels a running task. If the banner fails to load, an interstitial is requested
 * with the same unit id, and its listener sets the restored state to MENU when it closes, fails or
 * leaves the app.
 */
package dranovio.reznic.net.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dranovio.reznic.net.DominoActivity;
import dranovio.reznic.net.R;
import dranovio.reznic.net.managers.SettingsManager;
import dranovio.reznic.net.utils.Utils;

import framework.reznic.net.manager.SettingsManagerAPI;

import utils.reznic.net.LibGdxLogger;

public class BannerView
{
	/**
	 * Opaque ARGB label colours; the inactive one greys the continue button's text while it is
	 * disabled.
	 */
	private static final int		ACTIVE_BUTTON_TEXT_COLOR	= 0xFFffffff;
	private static final int		INACTIVE_BUTTON_TEXT_COLOR	= 0xFFc0c0c0;

	private DominoActivity			activity;
	private ProgressBar				progressBar;
	private Button					continueButton;
	private ProgressTask					task;
	private IBannerListener			listener;
	private ImageView				myAdsImageView;
	private LibGdxLogger			log				= new LibGdxLogger(getClass(), true);
	private LinearLayout			adsLayout;
	InterstitialAd					interstitial;
	/**
	 * Shared by every fallback interstitial that loadAds creates; all outcomes except a successful
	 * load set the restored state to MENU.
	 */
	final com.google.android.gms.ads.AdListener	addlist			= new com.google.android.gms.ads.AdListener ()
																{
																	@Override
																	public void onAdLoaded ()
																	{
																		// Shown as soon as it loads; loadAds assigns
																		// interstitial before calling loadAd, so the field
																		// is set by the time this runs.
																		interstitial.show();
																	}

																	public void onAdClosed ()
																	{
																		SettingsManager.getInstance().setRestoredState (SettingsManagerAPI.RestoreState.MENU);
																	}

																	@Override
																	public void onAdFailedToLoad (int errorCode)
																	{
																		SettingsManager.getInstance().setRestoredState (SettingsManagerAPI.RestoreState.MENU);
																	}
																	@Override
																	public void onAdLeftApplication ()
																	{
																		SettingsManager.getInstance().setRestoredState (SettingsManagerAPI.RestoreState.MENU);
																	};
																};
	/**
	 * Views are looked up only in show(), so show() must run before setButtonEnabled or
	 * startProgress touch continueButton or progressBar.
	 */
	public BannerView (DominoActivity activity)
	{
		this.activity = activity;
		task = null;
	}

	public void setButtonEnabled (boolean enabled)
	{
		continueButton.setEnabled (enabled);
		if (enabled)
		{
			continueButton.setTextColor (ACTIVE_BUTTON_TEXT_COLOR);
		}
		else
		{
			continueButton.setTextColor (INACTIVE_BUTTON_TEXT_COLOR);
		}
	}

	/**
	 * The argument is the starting value; with 0 the bar takes 100 steps of at least 5 ms each,
	 * about half a second, before continue is enabled.
	 */
	public void startProgress (int progress)
	{
		task = new ProgressTask(progress); 
		// executeOnExecutor exists only from API 11, and from then on plain execute() runs tasks
		// one at a time on a shared serial thread, so the pool executor is named explicitly.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) 
		{
			task.execute();
		} 
		else 
		{
			task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void show ()
	{
		// Replaces the activity's current content, so the findViewById calls below resolve against
		// the banner_view layout.
		activity.setContentView (R.layout.banner_view);
		progressBar = activity.findViewById(R.id.banner_view_pb);
		continueButton = activity.findViewById(R.id.banner_view_continue_button);
		Button buyButton = activity.findViewById(R.id.banner_view_buy_button);

		continueButton.setTypeface (DominoActivity.FONT_GEORGIA);
		buyButton.setTypeface (DominoActivity.FONT_GEORGIA);

		myAdsImageView = activity.findViewById(R.id.banner_view_my_ads);
		// Opens a store listing through ACTION_VIEW with a market URI.
		myAdsImageView.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				Intent intent = new Intent (Intent.ACTION_VIEW);
				intent.setData (Uri.parse ("market://details?id=yahtzee.example.app&referrer=utm_source%3Ddomino.bannerview%26utm_medium%3Dbanner%26utm_campaign%3DExampleStudio"));
				activity.startActivity (intent);
			}
		});
		// Looks up the active network, then mobile, then Wi-Fi info; any exception from the lookup
		// is printed and show() carries on.
		try
		{
			ConnectivityManager conn = (ConnectivityManager) activity.getSystemService (Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = conn.getActiveNetworkInfo ();
			if (info == null)
			{
				info = conn.getNetworkInfo (ConnectivityManager.TYPE_MOBILE);
			}
			if (info == null)
			{
				info = conn.getNetworkInfo (ConnectivityManager.TYPE_WIFI);
			}
			if (info != null && info.getState () != NetworkInfo.State.CONNECTED)
			{
				if (info.getState () == NetworkInfo.State.CONNECTING)
				{
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		continueButton.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				if (listener == null)
				{
					Utils.logW (getClass(), "no listener");
				}
				else
				{
					listener.onButtonClicked ((Button) v);
				}
				// Continue resets the restored state to NONE, whereas the buy button leaves it
				// unchanged and the interstitial listener sets MENU.
				SettingsManager.getInstance().setRestoredState (SettingsManagerAPI.RestoreState.NONE);
				onClose();
			}
		});
		buyButton.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				// The tracking event is recorded before the listener runs, so it is logged even
				// when no listener is set.
				activity.trackEvent ("buy", "buy.banner.view");
				if (listener == null)
				{
					Utils.logW (getClass(), "no listener");
				}
				else
				{
					listener.onButtonClicked ((Button) v);
				}
				onClose();
			}
		});
		// The task disables the button again in onPreExecute and enables it in onPostExecute once
		// the bar reaches 100.
		loadAds();
		setButtonEnabled (false);
		startProgress (0);
	}

	public void onClose()
	{
		// Only a RUNNING task is cancelled; a pending or finished one is simply dropped. After
		// cancel, AsyncTask calls onCancelled instead of onPostExecute, so the button is not
		// re-enabled.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
		{
			log.d ("onClose() "+task.getStatus());
			task.cancel (true);
		}
		task = null;
	}

	private AdView getAdView (String admobId, Context context)
	{
		AdRequest adRequest = new AdRequest.Builder().addTestDevice ("2914296405D2757E9A027817543F3F9D").build();
		final AdView adView = new AdView (context);
		adView.setAdUnitId (admobId);
		adView.setAdListener (new AdListener()
		{
			@Override
			public void onAdFailedToLoad (int errorCode)
			{
				log.d ("onAdFailedToLoad");
				// Reloads with the same request on every failure, so retries continue until a load
				// succeeds.
				adView.loadAd (adRequest);
			}
		});
		adView.setAdSize (AdSize.SMART_BANNER);
		adView.setVisibility (View.VISIBLE);
		adView.loadAd (adRequest);
		return adView;
	}

	private void loadAds ()
	{
		// The same resource string is the unit id for both the banner and the fallback
		// interstitial.
		final String admobID = activity.getString (R.string.admob);
		adsLayout = activity.findViewById(R.id.adview);
		AdView adView = new AdView (activity);
		adView.setAdUnitId (admobID);
		// Requests from the listed device hashes receive test ads instead of live ones.
		AdRequest adRequest = (new AdRequest.Builder())
						.addTestDevice ("B3EEABB8EE11C2BE770B684D95219ECB")
						.addTestDevice ("EECE97F3BFEA4C0A26190E21BF101B83")
						.addTestDevice ("A19EB86A088E5842F473A6BE294E77BD")
						.addTestDevice ("2AA8AF81F7E234AA5FF7BF2CE99A166D")
						.addTestDevice ("2A751413C087BE36337651DBDCF778A7")
						.addTestDevice ("CF950D73EE7D05BD640A5CF2A971D4F6")
						.addTestDevice ("2914296405D2757E9A027817543F3F9D")
						.addTestDevice ("6D0680C4AAE435FA1B20D2989D46E863")
						.build();
		// For example, a value of 1 selects MEDIUM_RECTANGLE; 0, 2 or any other value selects
		// SMART_BANNER.
		int adSize = activity.getResources().getInteger (R.integer.ads_size);
		if (adSize != 1)
		{
			adView.setAdSize (AdSize.SMART_BANNER);
		}
		else
		{
			adView.setAdSize (AdSize.MEDIUM_RECTANGLE);
		}

		// When the banner cannot be loaded, fall back to an interstitial ad
		adView.setAdListener (new AdListener()
		{
			@Override
			public void onAdFailedToLoad (int errorCode)
			{
				// Each failure builds a new InterstitialAd on the UI thread and replaces the
				// interstitial field.
				activity.runOnUiThread (new Runnable()
				{
					@Override
					public void run ()
					{
						interstitial = new InterstitialAd (activity);
						interstitial.setAdUnitId (admobID);
						AdRequest adRequest = (new AdRequest.Builder()).build();
						interstitial.setAdListener (addlist);
						interstitial.loadAd (adRequest);
					}
				});
			}
		});
		adView.loadAd (adRequest);
		// Index 0 places the ad first among the layout's children.
		adsLayout.addView (adView, 0);
		adView.setVisibility (View.VISIBLE);
	}

	public void setListener (IBannerListener listener)
	{
		this.listener = listener;
	}

	public interface IBannerListener
	{
		void onButtonClicked (Button button);
	}

	/**
	 * Counts progressStatus from its starting value up to 100; for example, a start of 40
	 * publishes 41 through 100, which is 60 updates. The varargs params are not read.
	 */
	private class ProgressTask extends AsyncTask<Integer, Integer, Integer>
	{
		private int progressStatus;

		public ProgressTask (int progressStatus)
		{
			this.progressStatus = progressStatus;
		}

		@Override
		protected Integer doInBackground (Integer... params)
		{
			// With a scale of 1 the target is 100, the ProgressBar's default maximum.
			final int scale = 1;

			while (progressStatus < (100 * scale))
			{
				progressStatus++;
				publishProgress (progressStatus);
				try
				{
					// An interrupt is printed and the loop keeps going with the next step.
					Thread.sleep (5);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			// The result is null; onPostExecute ignores it.
			return null;
		}

		@Override
		protected void onPreExecute ()
		{
			setButtonEnabled (false);
		}

		@Override
		protected void onPostExecute (Integer result)
		{
			setButtonEnabled (true);
		}

		@Override
		protected void onProgressUpdate (Integer... values)
		{
			// values[0] is the count just published by doInBackground.
			progressBar.setProgress (values[0]);
		}
	}
}

/*
 * Shows a splash screen with a progress bar for about two seconds and then reveals the start and
 * link controls. The start button opens the game and closes the splash, while the share, rate and
 * more apps buttons hand off to other apps. A self-posting tick chain on a Handler, driven by
 * count and ms, decides when the controls appear.
 */
package com.nortevex.cow.milk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.startapp.android.publish.StartAppAd;

public class Splash extends Activity {

	RelativeLayout bottom;
	RelativeLayout start;
	ProgressBar pb;
	private StartAppAd startAppAd;

	/**
	 * With count 1 and ms 9, count reaches 0 on tick 10 and -1 on tick 20, so tick 21 shows the
	 * controls, about 2.1 seconds in.
	 */
	int count = 1, ms = 9;
	ImageView Share, Rate, MoreApps, startMilk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// =================================START APP======================
		StartAppAd.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID"); // =================================START APP======================
		setContentView(R.layout.activity_splash);
		initAds();
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		start = (RelativeLayout) findViewById(R.id.Start);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		startMilk = (ImageView) findViewById(R.id.startMilking);
		Share = (ImageView) findViewById(R.id.ShareApp);
		Rate = (ImageView) findViewById(R.id.RateApp);
		MoreApps = (ImageView) findViewById(R.id.moreApps);
		// Started after every view is bound, because the final tick changes pb, bottom and start.
		TimerStart();

		startMilk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Splash.this, MainActivity.class);
				startActivity(i);
				// Finishing here leaves the game as the only screen; its back handler starts a new
				// splash.
				finish();
			}
		});
		Share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnShareOnClick();
			}
		});
		Rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				crossPromotion("market://details?id=com.example.cow.milk");
			}
		});
		MoreApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				crossPromotion("https://play.google.com/store/search?q=exampleapps");
			}
		});
	}

	/**
	 * Hands the address to whichever app handles ACTION_VIEW for it, such as a store app for
	 * market URIs or a browser for web links. When no app handles it, the tap does nothing.
	 */
	private void crossPromotion(String appAddress) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(appAddress));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// do nothing
		}
	}

	private void btnShareOnClick() {
		String url = "https://play.google.com/store/apps/details?id=com.example.cow.milk";
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Marks the share activity to be cleared from the task when the task is reset from the
		// launcher.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Cow Milk Game Free App");
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				"Milk The Cow Free Game Available here..Play Link \n" + url);
		// The chooser lets the user pick the sharing app each time instead of a saved default.
		startActivity(Intent.createChooser(shareIntent,
				"Share this app via"));
	}

	/**
	 * The chain stops on the tick that finds count below 0 and shows the controls.
	 */
	private void TimerStart() {
		// Each tick takes ms down by one and wraps it from -1 to 9 while taking one from count.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ms--;
				if (count < 0) {
					pb.setVisibility(View.INVISIBLE);
					bottom.setVisibility(View.VISIBLE);
					start.setVisibility(View.VISIBLE);
					return;
				} else {
					if (ms < 0) {
						ms = 9;
						count -= 1;
					}
				}
				TimerStart();
			}
		}, 100);
	}

	private void initAds() {
		// Create a Start.io Ad instance:
		this.startAppAd = new StartAppAd(this);
		startAppAd.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Gives the ad library its back handling before the activity closes.
		startAppAd.onBackPressed();
		super.onBackPressed();
	}
}

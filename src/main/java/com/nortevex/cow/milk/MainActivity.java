/*
 * Runs a timed milking game: onCreate binds four udder views, loads four image frames for each
 * udder and starts a tick chain. onTouch shows the touched udder's frames by finger depth and adds
 * to the score. TimerStart reposts itself every 100 ms to count down the clock, swap the bottom
 * image as the score rises and end the round when time runs out or the score reaches 320. The
 * pause, resume and restart handlers share count, pausedCount, score and threadPause with the tick
 * chain, and a cleared threadPause followed by a TimerStart call is what starts the chain again.
 */
package com.nortevex.cow.milk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;

public class MainActivity extends Activity implements View.OnTouchListener {

	ImageView secondMilk, firstMilk;
	/**
	 * Frame A of each set is the resting image, and B, C and D are shown as the drag moves lower;
	 * the selected fields point at the set of the udder last touched.
	 */
	Bitmap secondMilkBitmapA, secondMilkBitmapB, secondMilkBitmapC, secondMilkBitmapD,
			firstMilkBitmapA, firstMilkBitmapB, firstMilkBitmapC,
			firstMilkBitmapD, threeMilkBitmapA, threeMilkBitmapB,
			threeMilkBitmapC, threeMilkBitmapD, fourMilkBitmapA,
			fourMilkBitmapB, fourMilkBitmapC, fourMilkBitmapD,
			selectedBitmapA, selectedBitmapB, selectedBitmapC,
			selectedBitmapD;
	TextView timer;
	/**
	 * count holds whole seconds left and ms the tenths digit; ten ticks of 100 ms take count down
	 * by one. score counts qualifying move events.
	 */
	int count = 60, ms = 9, score = 0;
	BitmapDrawable myBackground = null;
	ImageView bottom, threemilk, fourmilk;
	RelativeLayout myLayout;
	private Button pauseButton;
	private Button imResume;
	private Button imRestart;
	RelativeLayout timeup;
	private Button exit;
	private Button restart1;
	private MediaPlayer mediaPlayer;
	/**
	 * Holds the remaining seconds while paused, because the pause handler zeroes count.
	 */
	int pausedCount;
	/**
	 * Set to stop the tick chain; TimerStart only reads it before posting, so the tick already
	 * posted still runs once.
	 */
	private boolean threadPause = false;
	private StartAppAd startAppAd;

	private LinearLayout adLayout;
	private AdView adview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// =================================START APP======================
		StartAppAd.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID"); // =================================START APP======================
		// Must come after requestWindowFeature, which has to precede content, and before any
		// findViewById below.
		setContentView(R.layout.activity_main);

		// ===========Begin =====Adds=======
		adview = new AdView(this);
		adview.setAdSize(AdSize.BANNER);
		adview.setAdUnitId(getString(R.string.adMobId));
		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		adLayout.addView(adview);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);
		// ==========Ends ====ADds ==========
		initAds();

		secondMilk = (ImageView) findViewById(R.id.secondView);
		firstMilk = (ImageView) findViewById(R.id.firstView);
		threemilk = (ImageView) findViewById(R.id.threeView);
		fourmilk = (ImageView) findViewById(R.id.fourView);
		bottom = (ImageView) findViewById(R.id.bottom);
		timer = (TextView) findViewById(R.id.textTimer);
		pauseButton = (Button) findViewById(R.id.pauseButton);
		imResume = (Button) findViewById(R.id.imResume);
		imRestart = (Button) findViewById(R.id.imRestart);
		exit = (Button) findViewById(R.id.imExit);
		restart1 = (Button) findViewById(R.id.imRestart1);
		myLayout = (RelativeLayout) findViewById(R.id.myLayout);
		timeup = (RelativeLayout) findViewById(R.id.timeup);

		secondMilk.setOnTouchListener(this);
		firstMilk.setOnTouchListener(this);
		threemilk.setOnTouchListener(this);
		fourmilk.setOnTouchListener(this);

		secondMilkBitmapA = Snippet.getBitmapFromAsset(getBaseContext(), "a.png");
		secondMilkBitmapB = Snippet.getBitmapFromAsset(getBaseContext(), "b.png");
		secondMilkBitmapC = Snippet.getBitmapFromAsset(getBaseContext(), "c.png");
		secondMilkBitmapD = Snippet.getBitmapFromAsset(getBaseContext(), "d.png");
		firstMilkBitmapA = Snippet.getBitmapFromAsset(getBaseContext(),
				"ba.png");
		firstMilkBitmapB = Snippet.getBitmapFromAsset(getBaseContext(),
				"bb.png");
		firstMilkBitmapC = Snippet.getBitmapFromAsset(getBaseContext(),
				"bc.png");
		firstMilkBitmapD = Snippet.getBitmapFromAsset(getBaseContext(),
				"bd.png");
		threeMilkBitmapA = Snippet.getBitmapFromAsset(getBaseContext(),
				"ca.png");
		threeMilkBitmapB = Snippet.getBitmapFromAsset(getBaseContext(),
				"cb.png");
		threeMilkBitmapC = Snippet.getBitmapFromAsset(getBaseContext(),
				"cc.png");
		threeMilkBitmapD = Snippet.getBitmapFromAsset(getBaseContext(),
				"cd.png");
		fourMilkBitmapA = Snippet.getBitmapFromAsset(getBaseContext(), "da.png");
		fourMilkBitmapB = Snippet.getBitmapFromAsset(getBaseContext(), "db.png");
		fourMilkBitmapC = Snippet.getBitmapFromAsset(getBaseContext(), "dc.png");
		fourMilkBitmapD = Snippet.getBitmapFromAsset(getBaseContext(), "dd.png");
		// Called only after all bitmaps are loaded, because a finishing tick draws frame A of each
		// udder.
		TimerStart();

		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				threadPause = true;
				pausedCount = count;
				// A tick that runs after this sees count 0, which is not below zero, so the round
				// does not end; that tick then finds threadPause set and posts no further tick.
				count = 0;
				timer.setVisibility(View.INVISIBLE);
				imResume.setVisibility(View.VISIBLE);
				imRestart.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.INVISIBLE);

				myLayout.bringToFront();
				myLayout.setBackgroundResource(R.drawable.blackbackground);
				myLayout.setVisibility(View.VISIBLE);
				secondMilk.setVisibility(View.INVISIBLE);
				firstMilk.setVisibility(View.INVISIBLE);
				threemilk.setVisibility(View.INVISIBLE);
				fourmilk.setVisibility(View.INVISIBLE);
			}
		});

		imResume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				threadPause = false;
				// Restores the saved seconds before TimerStart, so the clock resumes where it
				// stopped.
				count = pausedCount;
				timer.setVisibility(View.VISIBLE);
				TimerStart();
				secondMilk.setVisibility(View.VISIBLE);
				firstMilk.setVisibility(View.VISIBLE);
				threemilk.setVisibility(View.VISIBLE);
				fourmilk.setVisibility(View.VISIBLE);
				myLayout.setVisibility(View.GONE);
				imResume.setVisibility(View.INVISIBLE);
				imRestart.setVisibility(View.INVISIBLE);
				pauseButton.setVisibility(View.VISIBLE);
			}
		});

		imRestart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				threadPause = false;
				// Resets the clock, the score and the bottom image, then restarts the tick chain
				// from 60 seconds.
				count = 60;
				score = 0;
				bottom.setBackgroundResource(R.drawable.bottommilk);
				timer.setVisibility(View.VISIBLE);
				TimerStart();
				secondMilk.setVisibility(View.VISIBLE);
				firstMilk.setVisibility(View.VISIBLE);
				threemilk.setVisibility(View.VISIBLE);
				fourmilk.setVisibility(View.VISIBLE);
				myLayout.setVisibility(View.GONE);
				timeup.setVisibility(View.GONE);
				imResume.setVisibility(View.INVISIBLE);
				imRestart.setVisibility(View.INVISIBLE);
				pauseButton.setVisibility(View.VISIBLE);
			}
		});
		// Used from the time-up panel; it does the same as imRestart but leaves myLayout alone,
		// since the finishing tick already hid it.
		restart1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				threadPause = false;
				count = 60;
				score = 0;
				bottom.setBackgroundResource(R.drawable.bottommilk);
				timer.setVisibility(View.VISIBLE);
				TimerStart();
				secondMilk.setVisibility(View.VISIBLE);
				firstMilk.setVisibility(View.VISIBLE);
				threemilk.setVisibility(View.VISIBLE);
				fourmilk.setVisibility(View.VISIBLE);
				timeup.setVisibility(View.GONE);
				imResume.setVisibility(View.INVISIBLE);
				imRestart.setVisibility(View.INVISIBLE);
				pauseButton.setVisibility(View.VISIBLE);
			}
		});

		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lets the ad library run its back handling before the screen closes.
				startAppAd.onBackPressed();
				finish();
			}
		});
	}

	@Override
	public boolean onTouch(final View view, MotionEvent motionevent) {
		// Only the four udders have this listener, so one case always matches and the selected
		// fields always hold a full set.
		switch (view.getId()) {
		case R.id.firstView:
			selectedBitmapA = firstMilkBitmapA;
			selectedBitmapB = firstMilkBitmapB;
			selectedBitmapC = firstMilkBitmapC;
			selectedBitmapD = firstMilkBitmapD;
			break;
		case R.id.secondView:
			selectedBitmapA = secondMilkBitmapA;
			selectedBitmapB = secondMilkBitmapB;
			selectedBitmapC = secondMilkBitmapC;
			selectedBitmapD = secondMilkBitmapD;
			break;
		case R.id.threeView:
			selectedBitmapA = threeMilkBitmapA;
			selectedBitmapB = threeMilkBitmapB;
			selectedBitmapC = threeMilkBitmapC;
			selectedBitmapD = threeMilkBitmapD;
			break;
		case R.id.fourView:
			selectedBitmapA = fourMilkBitmapA;
			selectedBitmapB = fourMilkBitmapB;
			selectedBitmapC = fourMilkBitmapC;
			selectedBitmapD = fourMilkBitmapD;
			break;
		}
		// Reset every udder to its resting image before applying the touched one
		myBackground = new BitmapDrawable(secondMilkBitmapA);
		this.secondMilk.setBackgroundDrawable(myBackground);

		myBackground = new BitmapDrawable(firstMilkBitmapA);
		this.firstMilk.setBackgroundDrawable(myBackground);

		myBackground = new BitmapDrawable(threeMilkBitmapA);
		this.threemilk.setBackgroundDrawable(myBackground);

		myBackground = new BitmapDrawable(fourMilkBitmapA);
		this.fourmilk.setBackgroundDrawable(myBackground);

		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_UP:
			// Y is relative to the touched view, so a release at least 100 pixels above its top
			// closes the game.
			if (motionevent.getY() <= -100) {
				finish();
			} else {
				// The touched udder shows its frame A again after 300 ms, once the reset above and
				// any last move frame have been on screen.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						myBackground = new BitmapDrawable(selectedBitmapA);
						view.setBackgroundDrawable(myBackground);
					}
				}, 300);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Y is cut to an int and the bands are open at both ends: 355.7 becomes 355 and shows
			// C, while exactly 350 or 370 shows no new frame.
			if ((int) motionevent.getY() > 290 && (int) motionevent.getY() < 350) {
				myBackground = new BitmapDrawable(selectedBitmapB);
				view.setBackgroundDrawable(myBackground);
			} else if ((int) motionevent.getY() > 350
					&& (int) motionevent.getY() < 370) {
				myBackground = new BitmapDrawable(selectedBitmapC);
				view.setBackgroundDrawable(myBackground);
			} else if ((int) motionevent.getY() > 370
					&& (int) motionevent.getY() < 400) {
				myBackground = new BitmapDrawable(selectedBitmapD);
				view.setBackgroundDrawable(myBackground);
				// Every move event inside the 370 to 400 band scores one point and starts one
				// sound, so one slow stroke can score several times.
				score++;
				playSound(R.raw.milk2);
			}
			break;
		}
		// Consuming the down event makes the view deliver the following move and up events here.
		return true;
	}

	private void TimerStart() {
		if (!threadPause) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ms--;
					// count drops to -1 only when ms wraps, so from 60 seconds this branch is
					// reached on tick 611, about 61 seconds in.
					if (count < 0) {
						threadPause = true;
						timer.setVisibility(View.INVISIBLE);
						myBackground = new BitmapDrawable(secondMilkBitmapA);
						secondMilk.setBackgroundDrawable(myBackground);
						myBackground = new BitmapDrawable(firstMilkBitmapA);
						firstMilk.setBackgroundDrawable(myBackground);
						myBackground = new BitmapDrawable(threeMilkBitmapA);
						threemilk.setBackgroundDrawable(myBackground);
						myBackground = new BitmapDrawable(fourMilkBitmapA);
						fourmilk.setBackgroundDrawable(myBackground);
						secondMilk.setVisibility(View.INVISIBLE);
						firstMilk.setVisibility(View.INVISIBLE);
						threemilk.setVisibility(View.INVISIBLE);
						fourmilk.setVisibility(View.INVISIBLE);
						myLayout.setVisibility(View.INVISIBLE);
						timeup.setVisibility(View.VISIBLE);
					} else {
						// From count 60, ms 9, tick ten takes ms to -1, which resets it to 9 and
						// shows "Time Left 59:09".
						if (ms < 0) {
							ms = 9;
							count -= 1;
						}
						// Keeps "-1" off the display on the tick that takes count below zero; the
						// next tick ends the round.
						if (count >= 0) {
							timer.setText("Time Left " + count + ":0" + ms);
						}
						// Scores below 20 keep the current image, and from 300 to 319 no branch
						// matches, so the level5 image stays.
						if (score >= 20 && score < 100)
							bottom.setBackgroundResource(R.drawable.level1);
						else if (score >= 100 && score < 150)
							bottom.setBackgroundResource(R.drawable.level2);
						else if (score >= 150 && score < 220)
							bottom.setBackgroundResource(R.drawable.level3);
						else if (score >= 220 && score < 270)
							bottom.setBackgroundResource(R.drawable.level4);
						else if (score >= 270 && score < 300)
							bottom.setBackgroundResource(R.drawable.level5);
						else if (score >= 320) {
							// Ends the round the same way as running out of time.
							threadPause = true;
							timer.setVisibility(View.INVISIBLE);
							myBackground = new BitmapDrawable(secondMilkBitmapA);
							secondMilk.setBackgroundDrawable(myBackground);
							myBackground = new BitmapDrawable(firstMilkBitmapA);
							firstMilk.setBackgroundDrawable(myBackground);
							myBackground = new BitmapDrawable(threeMilkBitmapA);
							threemilk.setBackgroundDrawable(myBackground);
							myBackground = new BitmapDrawable(fourMilkBitmapA);
							fourmilk.setBackgroundDrawable(myBackground);
							myLayout.setVisibility(View.INVISIBLE);
							secondMilk.setVisibility(View.INVISIBLE);
							firstMilk.setVisibility(View.INVISIBLE);
							threemilk.setVisibility(View.INVISIBLE);
							fourmilk.setVisibility(View.INVISIBLE);
							timeup.setVisibility(View.VISIBLE);
						}
					}
					// Runs on every tick, including the finishing ones, and stops only through the
					// threadPause check.
					TimerStart();
				}
			}, 100);
		}
	}

	public void playSound(int sound) {
		try {
			// Each call builds a new player, so sounds from quick strokes can overlap; any
			// exception here, including one from create returning null, is dropped.
			mediaPlayer = MediaPlayer.create(this, sound);
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// The player releases itself when done; the field is cleared even if a
							// newer player has replaced it.
							mp.stop();
							mp.release();
							mediaPlayer = null;
						}
					});
		} catch (Exception e) {
			// do nothing
		}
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
		// Ends the tick chain, so no tick outlives the screen.
		threadPause = true;
	}

	@Override
	public void onBackPressed() {
		startAppAd.onBackPressed();
		// Opens the splash screen again, because the splash finished itself when it started the
		// game.
		Intent i = new Intent(this, Splash.class);
		startActivity(i);
		super.onBackPressed();
	}
}

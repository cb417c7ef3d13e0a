/*
 * Checks Splash, the launcher activity: its progress bar gives way after about two seconds to its
 * controls, its ads are initialised and follow resume and pause, and its controls start the game,
 * share, rate, show more apps or close it. launch and launchAndWait are shared with
 * MainActivityTest, which opens the game through Splash, and heard reads the StartAppAd stub's log
 * lines for both classes. Started intents are read from Robolectric's record of them instead of
 * being run.
 */
package com.nortevex.cow.milk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/** Starts the activity that the manifest's launcher entry names. */
	static ActivityController<Splash> launch() {
		// The launch intent comes from the package manager, so the test fails if the manifest
		// stops naming Splash as the launcher.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.nortevex.cow.milk");
		assertEquals(Splash.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Splash.class, intent).setup();
	}

	static Splash launchAndWait() {
		Splash splash = launch().get();
		// 2100 ms passes the delay before the controls show, which
		// launchShowsProgressThenControlsAfterTwoSeconds places between 1.9 and 2.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return splash;
	}

	private static Intent click(Splash splash, int id) {
		splash.findViewById(id).performClick();
		// Returns the intent the click started, or null if it started none.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void launchShowsProgressThenControlsAfterTwoSeconds() {
		Splash splash = launch().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.Start).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.bottom).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.Start).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.bottom).getVisibility());
		// ms is the splash's own counter; a further second of idling must leave it unchanged once
		// the controls show.
		int ms = splash.ms;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("the timer stops once the controls show", ms, splash.ms);
	}

	@Test
	public void adsAreInitialisedAndHearResumeAndPause() {
		ActivityController<Splash> controller = launch();
		// setup runs create, start and resume; the expected lines are init, one instance for
		// Splash and two onResume calls.
		assertEquals(Arrays.asList("init YOUR_STARTAPP_DEVELOPER_ID YOUR_STARTAPP_APP_ID", "new for Splash",
				"onResume", "onResume"), heard());
		ShadowLog.clear();
		// Clearing first leaves pause's single onPause as the only line heard.
		controller.pause();
		assertEquals(Arrays.asList("onPause"), heard());
	}

	static List<String> heard() {
		// Only lines tagged StartAppAd, in logging order; clear ShadowLog first to see the calls
		// of a single step.
		return ShadowLog.getLogsForTag("StartAppAd").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void startOpensTheGameAndFinishes() {
		Splash splash = launchAndWait();
		Intent started = click(splash, R.id.startMilking);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void shareOpensChooserForPlainTextWithStoreLink() {
		Intent chooser = click(launchAndWait(), R.id.ShareApp);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share this app via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the SEND intent in EXTRA_INTENT; only the end of the text, the store
		// link after a newline, is fixed by the test.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Cow Milk Game Free App", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("\nhttps://play.google.com/store/apps/details?id=com.example.cow.milk"));
	}

	@Test
	public void rateViewsTheMarketDetails() {
		Intent rate = click(launchAndWait(), R.id.RateApp);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.cow.milk"), rate.getData());
		// No app here handles market URIs: the tap must not crash the splash.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Splash splash = launchAndWait();
		splash.findViewById(R.id.RateApp).performClick();
		assertFalse(splash.isFinishing());
	}

	@Test
	public void moreAppsViewsTheStoreSearch() {
		Intent more = click(launchAndWait(), R.id.moreApps);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/search?q=exampleapps"), more.getData());
	}

	@Test
	public void backTellsTheAdAndCloses() {
		Splash splash = launchAndWait();
		ShadowLog.clear();
		// The ad hears back before the splash finishes; unlike the game's back, no new activity is
		// checked here.
		splash.onBackPressed();
		assertEquals(Arrays.asList("onBackPressed"), heard());
		assertTrue(splash.isFinishing());
	}
}

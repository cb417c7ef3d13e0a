/*
 * Drives MainActivity under Robolectric, reaching it through Splash's start control so that it
 * opens from the intent a real launch sends, then checks banner loading, frame changes on drags,
 * scoring, the countdown, score-level images, pause, resume, restart, exit and back. Every test
 * shares one setup that pauses the Choreographer, records each shadow MediaPlayer that is created,
 * and clears the log before the game is built, so log checks see only the game's own calls. Time
 * moves only through idle, in 100 ms steps, and touches go straight to a view through touch. The
 * ad stubs log what they hear, and the tests read those lines through SplashTest.heard.
 */
package com.nortevex.cow.milk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Filled by the create listener set in open, so tests can check which sounds started and
	 * whether every player was released.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * Built fresh in open before each test; tests read and set its package-visible fields, such as
	 * score, directly.
	 */
	private MainActivity game;

	/** Opens the game from the intent that Splash's start control sends. */
	@Before
	public void open() {
		// Frames then come at vsync instead of moving the clock 15 ms each, so ticks keep 100 ms.
		ShadowChoreographer.setPaused(true);
		// Registers media info for every source, so the shadow players accept whatever sound the
		// game loads.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Waits out Splash's delay of about two seconds, so its start control is showing when it
		// is clicked.
		Splash splash = SplashTest.launchAndWait();
		splash.findViewById(R.id.startMilking).performClick();
		ShadowLog.clear();
		// The game is built from the intent that Splash just started, and setup() takes it through
		// create, start and resume.
		game = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	/** Advances the clock tick by tick: a pending frame would hold back a longer idleFor. */
	private static void idle(long millis) {
		// idle(250) runs three steps, 300 ms in all, because done goes 0, 100, 200 and stops at
		// 300.
		for (long done = 0; done < millis; done += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, x is always 20 and metaState is 0, so only the
		// action and y vary; y is relative to the view's top.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20, y, 0));
	}

	private static Bitmap frame(View view) {
		// The background must be a BitmapDrawable; callers use assertSame, so the check is for the
		// exact Bitmap object the game set.
		return ((BitmapDrawable) view.getBackground()).getBitmap();
	}

	private Drawable.ConstantState drawable(int id) {
		// Compares the state shared behind drawables instead of the Drawable objects themselves,
		// which differ on each getDrawable call.
		return game.getDrawable(id).getConstantState();
	}

	private int visibility(int id) {
		return game.findViewById(id).getVisibility();
	}

	private void assertUdders(int visibility) {
		for (View udder : new View[] { game.secondMilk, game.firstMilk, game.threemilk, game.fourmilk }) {
			assertEquals(visibility, udder.getVisibility());
		}
	}

	/**
	 * After the round ends by time or by score, the test expects the timer and udders hidden, each
	 * udder back on its A frame, and the time-up panel shown.
	 */
	private void assertRoundEnded() {
		assertEquals(View.INVISIBLE, game.timer.getVisibility());
		assertUdders(View.INVISIBLE);
		assertSame(game.secondMilkBitmapA, frame(game.secondMilk));
		assertSame(game.firstMilkBitmapA, frame(game.firstMilk));
		assertSame(game.threeMilkBitmapA, frame(game.threemilk));
		assertSame(game.fourMilkBitmapA, frame(game.fourmilk));
		assertEquals(View.VISIBLE, game.timeup.getVisibility());
	}

	@Test
	public void openLoadsBannerFramesAndCountdown() {
		LinearLayout adLayout = game.findViewById(R.id.adLayout);
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
		// Splash's lines were cleared in open, so this list holds only the game's calls: init with
		// the IDs it passes, one instance for MainActivity and two onResume lines.
		assertEquals(Arrays.asList("init YOUR_STARTAPP_DEVELOPER_ID YOUR_STARTAPP_APP_ID", "new for MainActivity",
				"onResume", "onResume"), SplashTest.heard());
		assertEquals("loadAd BANNER YOUR_ADMOB_AD_UNIT_ID", ShadowLog.getLogsForTag("AdView").get(0).msg);
		for (Bitmap frame : new Bitmap[] { game.secondMilkBitmapA, game.secondMilkBitmapB, game.secondMilkBitmapC,
				game.secondMilkBitmapD, game.firstMilkBitmapA, game.firstMilkBitmapB, game.firstMilkBitmapC,
				game.firstMilkBitmapD, game.threeMilkBitmapA, game.threeMilkBitmapB, game.threeMilkBitmapC,
				game.threeMilkBitmapD, game.fourMilkBitmapA, game.fourMilkBitmapB, game.fourMilkBitmapC,
				game.fourMilkBitmapD }) {
			// A frame that failed to load would be null and throw here instead of reporting a
			// width.
			assertEquals(40, frame.getWidth());
		}
		idle(100);
		// One tick after opening, the countdown text already reads 60:08; the round ends between
		// 61.0 and 61.2 s of idling.
		assertEquals("Time Left 60:08", game.timer.getText().toString());
	}

	@Test
	public void dragDownScoresInFrameDAndReleaseShowsFrameA() {
		// A drag down from y 10 passes through the bands for frames B, C and D in turn; reaching D
		// scores one point and starts the milk2 sound.
		touch(game.firstMilk, MotionEvent.ACTION_DOWN, 10);
		touch(game.firstMilk, MotionEvent.ACTION_MOVE, 300);
		assertSame(game.firstMilkBitmapB, frame(game.firstMilk));
		touch(game.firstMilk, MotionEvent.ACTION_MOVE, 360);
		assertSame(game.firstMilkBitmapC, frame(game.firstMilk));
		touch(game.firstMilk, MotionEvent.ACTION_MOVE, 380);
		assertSame(game.firstMilkBitmapD, frame(game.firstMilk));
		assertEquals(1, game.score);
		// Exactly one milk2 player must be playing, so one stroke starts that sound once.
		assertEquals(1, players.stream().filter(player -> player.getSourceResId() == R.raw.milk2
				&& player.getState() == ShadowMediaPlayer.State.STARTED).count());
		touch(game.firstMilk, MotionEvent.ACTION_UP, 380);
		// 300 ms after a release inside the view, the udder is back on frame A and the game stays
		// open.
		idle(300);
		assertSame(game.firstMilkBitmapA, frame(game.firstMilk));
		assertFalse(game.isFinishing());
		// After another second every player must be in END, the state that release puts it in.
		idle(1000);
		assertTrue("every player is released once its sound ends",
				players.stream().allMatch(player -> player.getState() == ShadowMediaPlayer.State.END));
	}

	@Test
	public void yBandsChooseTheFrameOfTheTouchedView() {
		// Frames follow three open bands of y: over 290 and under 350 is B, between 350 and 370 is
		// C, between 370 and 400 is D; each edge itself (290, 350, 370, 400) shows A, and 349.7
		// stays in B, so y is not rounded.
		Bitmap[] expected = { game.secondMilkBitmapA, game.secondMilkBitmapB, game.secondMilkBitmapB,
				game.secondMilkBitmapB, game.secondMilkBitmapA, game.secondMilkBitmapC, game.secondMilkBitmapC,
				game.secondMilkBitmapA, game.secondMilkBitmapD, game.secondMilkBitmapD, game.secondMilkBitmapA };
		float[] ys = { 290, 291, 349, 349.7f, 350, 351, 369, 370, 371, 399, 400 };
		for (int i = 0; i < ys.length; i++) {
			// Each probe starts with a fresh down at y 0, so no frame carries over from the probe
			// before.
			touch(game.secondMilk, MotionEvent.ACTION_DOWN, 0);
			touch(game.secondMilk, MotionEvent.ACTION_MOVE, ys[i]);
			assertSame("y " + ys[i], expected[i], frame(game.secondMilk));
		}
		// Only the two probes that land in D (371 and 399) score, so B and C give no points.
		assertEquals(2, game.score);
		touch(game.threemilk, MotionEvent.ACTION_DOWN, 0);
		touch(game.threemilk, MotionEvent.ACTION_MOVE, 380);
		assertSame(game.threeMilkBitmapD, frame(game.threemilk));
		touch(game.fourmilk, MotionEvent.ACTION_DOWN, 0);
		touch(game.fourmilk, MotionEvent.ACTION_MOVE, 380);
		assertSame(game.fourMilkBitmapD, frame(game.fourmilk));
		// Touching other udders changes only their own frames; secondMilk keeps the A it showed at
		// y 400.
		assertSame(game.secondMilkBitmapA, frame(game.secondMilk));
	}

	@Test
	public void releaseFarAboveTheViewClosesTheGame() {
		touch(game.fourmilk, MotionEvent.ACTION_DOWN, 10);
		// y is relative to the view, so -99 keeps the game open and -100 closes it: a release 100
		// or more pixels above the top finishes the activity.
		touch(game.fourmilk, MotionEvent.ACTION_UP, -99);
		assertFalse(game.isFinishing());
		touch(game.fourmilk, MotionEvent.ACTION_DOWN, 10);
		touch(game.fourmilk, MotionEvent.ACTION_UP, -100);
		assertTrue(game.isFinishing());
	}

	@Test
	public void countdownRunningOutEndsTheRound() {
		// The timer still shows after 61 s and the round ends within the next 200 ms.
		idle(61000);
		assertEquals(View.VISIBLE, game.timer.getVisibility());
		idle(200);
		assertRoundEnded();
	}

	@Test
	public void bottomImageFollowsTheScoreLevels() {
		// Each level threshold is paired with the score just below it, so the image changes at 20,
		// 100, 150, 220 and 270; each check waits one tick for the game to pick up the score set
		// directly.
		int[] scores = { 19, 20, 99, 100, 149, 150, 219, 220, 269, 270, 319 };
		int[] images = { R.drawable.bottommilk, R.drawable.level1, R.drawable.level1, R.drawable.level2,
				R.drawable.level2, R.drawable.level3, R.drawable.level3, R.drawable.level4, R.drawable.level4,
				R.drawable.level5, R.drawable.level5 };
		for (int i = 0; i < scores.length; i++) {
			game.score = scores[i];
			idle(100);
			assertEquals("score " + scores[i], drawable(images[i]), game.bottom.getBackground().getConstantState());
		}
		assertEquals(View.GONE, game.timeup.getVisibility());
		// At 319 the time-up panel was still hidden; 320 ends the round just as running out of
		// time does.
		game.score = 320;
		idle(100);
		assertRoundEnded();
	}

	@Test
	public void pauseShowsPanelAndFreezesTheCountdown() {
		idle(1000);
		game.findViewById(R.id.pauseButton).performClick();
		assertEquals(View.VISIBLE, game.myLayout.getVisibility());
		assertEquals(drawable(R.drawable.blackbackground), game.myLayout.getBackground().getConstantState());
		assertEquals(View.VISIBLE, visibility(R.id.imResume));
		assertEquals(View.VISIBLE, visibility(R.id.imRestart));
		assertEquals(View.INVISIBLE, game.timer.getVisibility());
		assertUdders(View.INVISIBLE);
		idle(100);
		// The text is read one tick after pausing, then 70 s, longer than a whole round, must
		// leave it unchanged and must not bring up time-up.
		String frozen = game.timer.getText().toString();
		idle(70000);
		assertEquals(frozen, game.timer.getText().toString());
		assertEquals(View.GONE, game.timeup.getVisibility());
	}

	@Test
	public void resumeBringsBackTheTimeLeft() {
		// 5 s of play plus 1 s after resume must leave 54 seconds; if the 3 s spent paused
		// counted, the timer would read 51.
		idle(5000);
		game.findViewById(R.id.pauseButton).performClick();
		idle(3000);
		game.findViewById(R.id.imResume).performClick();
		assertEquals(View.GONE, game.myLayout.getVisibility());
		assertEquals(View.VISIBLE, game.timer.getVisibility());
		assertUdders(View.VISIBLE);
		idle(1000);
		assertTrue(game.timer.getText().toString(), game.timer.getText().toString().startsWith("Time Left 54:"));
	}

	/**
	 * A new round means the score is zeroed, the base bottom image is back, the timer and udders
	 * show, and one second in the countdown reads 59.
	 */
	private void assertNewRound() {
		assertEquals(0, game.score);
		assertEquals(drawable(R.drawable.bottommilk), game.bottom.getBackground().getConstantState());
		assertEquals(View.VISIBLE, game.timer.getVisibility());
		assertUdders(View.VISIBLE);
		idle(1000);
		assertTrue(game.timer.getText().toString(), game.timer.getText().toString().startsWith("Time Left 59:"));
	}

	@Test
	public void restartFromPauseStartsANewRound() {
		// Score 150 is level3, so the restart must visibly put the bottom image back to
		// bottommilk.
		game.score = 150;
		idle(5000);
		game.findViewById(R.id.pauseButton).performClick();
		idle(200);
		game.findViewById(R.id.imRestart).performClick();
		assertEquals(View.GONE, game.myLayout.getVisibility());
		assertNewRound();
		// Pause is still on screen after time up; its restart must clear the time-up panel too.
		game.score = 320;
		// Two ticks let the game pick up score 320 and end the round before pause is pressed.
		idle(200);
		game.findViewById(R.id.pauseButton).performClick();
		game.findViewById(R.id.imRestart).performClick();
		assertEquals(View.GONE, game.timeup.getVisibility());
		assertNewRound();
	}

	@Test
	public void restartAfterTimeUpStartsANewRound() {
		// Score 320 ends the round and shows the time-up panel, whose restart control is
		// imRestart1.
		game.score = 320;
		idle(200);
		game.findViewById(R.id.imRestart1).performClick();
		assertEquals(View.GONE, game.timeup.getVisibility());
		assertNewRound();
	}

	@Test
	public void exitAfterTimeUpClosesTheGame() {
		game.score = 320;
		idle(200);
		game.findViewById(R.id.imExit).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void backOpensANewSplashAndCloses() {
		ShadowLog.clear();
		// Called directly: the ad hears back, then the game starts a new Splash and finishes.
		game.onBackPressed();
		assertEquals(Arrays.asList("onBackPressed"), SplashTest.heard());
		assertEquals(Splash.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());
	}
}

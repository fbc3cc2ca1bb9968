/*
 * Shared setup and helpers for tests that drive the real app under Robolectric with a paused main
 * looper. Before each test, startServer registers HeartService for binding and starts EduServer on
 * port 8080. After each test, stopServer stops it and resets the static database and login state.
 * waitFor underlies next, loginAs and waitForToast, advancing the looper until a condition holds.
 * The two nested shadows, registered in @Config, adjust framework behaviour for all subclasses.
 */
package com.bratanor.edusun;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bratanor.standin.EduServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the servers' stand-in runs on 127.0.0.1:8080 (the hosts-file line points the app's
 * host names there) with its seed data, fresh for each test; the app runs as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {AppTest.ShadowSdkSandboxActivityAuthority.class, AppTest.EmbeddedActivity.class})
public abstract class AppTest {
	// Protected so subclasses can reach the server running for the current test.
	protected EduServer server;

	@Before
	public void startServer() throws Exception {
		// Android creates a bound service and hands its binder over; Robolectric leaves that to the test.
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// The service is created directly and its binder registered under its component name, so
		// the app's bindService gets this binder back.
		com.bratanor.servicesImpl.HeartService heart = Robolectric
				.buildService(com.bratanor.servicesImpl.HeartService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(app, com.bratanor.servicesImpl.HeartService.class), heart.onBind(null));
		server = new EduServer();
		// Waits up to 300000 ms, five minutes, for the port, retrying every 500 ms; any exception
		// other than BindException propagates at once.
		long end = System.currentTimeMillis() + 300000;
		while (true) {
			try {
				server.start(8080, 0, 0);
				return;
			} catch (java.net.BindException e) {
				// another test run on this machine holds the port: wait for it
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	@After
	public void stopServer() {
		server.stop();
		// statics outlive the test's application: the next test starts logged out, with no open database
		com.bratanor.db.DbUtil.close();
		com.bratanor.data.StaticData.getInstance().clearInstance();
	}

	/** Runs the main looper until the condition holds (background requests post their results to it). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The 20000 ms deadline is in real time, not the looper's paused clock.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs everything already due before checking, so a result posted just now counts.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Advances the paused clock by 100 ms so delayed posts fall due, then sleeps 20 ms of
			// real time so background threads can finish and post.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until the activity starts another one, and starts it as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// A one-element array lets the lambda hand the intent out, since a captured local must be
		// effectively final.
		Intent[] started = new Intent[1];
		waitFor(expected.getSimpleName() + " to start", () -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			// Intents for other classes are taken off the queue and dropped; the matching one is
			// only peeked, so it stays queued until the wait ends.
			while (i != null && !i.getComponent().getClassName().equals(expected.getName())) {
				shadowOf(from).getNextStartedActivity();
				i = shadowOf(from).peekNextStartedActivity();
			}
			started[0] = i;
			return i != null;
		});
		// The matched intent is removed now, so a later next() on the same activity sees only
		// newer starts.
		shadowOf(from).getNextStartedActivity();
		// setup() takes the activity through create, start and resume, using the intent it was
		// started with.
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** Logs in through the login screen as a user with one role, and returns the main screen reached. */
	protected static com.bratanor.edusun.main.MainActivity loginAs(String loginName, String password) {
		com.bratanor.edusun.login.LoginActivity login = Robolectric
				.buildActivity(com.bratanor.edusun.login.LoginActivity.class).setup().get();
		((android.widget.EditText) view(login, R.id.login_accounts)).setText(loginName);
		((android.widget.EditText) view(login, R.id.login_password)).setText(password);
		// Focus goes to the password field before the click, for code that reads the current
		// focus.
		shadowOf(login).setCurrentFocus(view(login, R.id.login_password));
		view(login, R.id.login_btn).performClick();
		// The expected path runs through TbCacheActivity to MainActivity; each next() fails after
		// 20 s if its screen never starts.
		com.bratanor.edusun.login.TbCacheActivity cache = next(login, com.bratanor.edusun.login.TbCacheActivity.class);
		return next(cache, com.bratanor.edusun.main.MainActivity.class);
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared, so a matching toast replaced before the check is
		// missed.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** What a web view's last address serves: under Robolectric a web view loads nothing itself. */
	protected static String page(android.webkit.WebView web) throws java.io.IOException {
		// Fetches the last loaded address again over a plain URL connection and decodes it as
		// UTF-8.
		try (java.io.InputStream in = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** Taps the view with a finger where it is drawn: a touch down and up at its centre, through its window. */
	protected static void tap(View v) {
		shadowOf(Looper.getMainLooper()).idle();
		View root = v.getRootView();
		// At least 1 by 1, because createBitmap rejects zero sizes, as with a view that is not yet
		// laid out.
		android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
				Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 10; i++) { // a finger waits for the screen to settle: frames drawn, so scrolls run on
			root.draw(new android.graphics.Canvas(frame));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		// Asks the parents to scroll the whole view into sight at once rather than animated.
		v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true); // scrolled to
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Fails rather than tapping a hidden or zero-sized view, where the touch would land on
		// something else.
		assertTrue(v + " can't be seen or has no room", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		// Centre in window coordinates: a 100 by 40 view at (20, 300) is tapped at (70, 320).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		assertTrue(v + " is drawn off the screen", x < root.getWidth() && y < root.getHeight());
		long t = android.os.SystemClock.uptimeMillis();
		// Down and up go through the root 50 ms apart at one point, so the view gets a plain click
		// through normal touch dispatch.
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <V extends View> V view(Activity a, int id) {
		// The generic return lets callers assign to the view type they expect; a wrong type fails
		// with ClassCastException at the assignment.
		V v = a.findViewById(id);
		assertNotNull(v);
		return v;
	}

	/** Robolectric's SDK 35 framework asks the SDK sandbox about every embedded activity; there is none here. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(android.content.Context context, Intent intent) {
			// Answering false for every intent makes each activity start as an ordinary one.
			return false;
		}
	}

	/**
	 * Robolectric's ShadowActivity answers getParent() from a field of its own; an activity that a
	 * LocalActivityManager embeds has its parent in Activity.mParent, as on a device.
	 */
	@Implements(android.app.Activity.class)
	public static class EmbeddedActivity extends org.robolectric.shadows.ShadowActivity {
		@org.robolectric.annotation.RealObject android.app.Activity real;

		@Implementation
		protected android.app.Activity getParent() {
			// The shadow's own parent wins when set; otherwise the real field, read by reflection,
			// is returned, and it may be null too.
			android.app.Activity p = super.getParent();
			return p != null ? p : (android.app.Activity) org.robolectric.util.ReflectionHelpers.getField(real, "mParent");
		}
	}

}

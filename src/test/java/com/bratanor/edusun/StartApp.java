/*
 * Brings the app up as Android launches it, follows the chain of screens started, then saves a
 * picture of the last one. The optional login runs first through AppTest.loginAs, and its main
 * screen is finished before the launcher intent starts.
 */
package com.bratanor.edusun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app as Android starts it, EduSunApp then the manifest's launcher, with the
 * servers' stand-in up; follows the screens the launcher starts and writes target/start.png of the one reached.
 * With -Dlogin=NAME (-Dpassword, default 123456) it logs in first, so the next start reaches the main screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		String login = System.getProperty("login");
		if (login != null) {
			loginAs(login, System.getProperty("password", "123456")).finish();
		}
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = start(launcher);
		// At most five further screens are followed, so a chain that keeps starting new screens
		// stops after five.
		for (int i = 0; i < 5; i++) {
			Activity from = screen;
			Intent next = null;
			// Each screen gets 3000 ms of real time to start the next, advancing the looper 100 ms
			// per round; if none starts, the chain has ended.
			long end = System.currentTimeMillis() + 3000;
			while (next == null && System.currentTimeMillis() < end) {
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				next = shadowOf(from).getNextStartedActivity();
			}
			if (next == null) {
				break;
			}
			screen = start(next);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		// At least 1 by 1, because a decor view that is not laid out has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, so the file lands under target in the working directory.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: reached " + screen.getClass().getName() + ", picture in " + png.getAbsolutePath());
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		// Loads the class named by the intent's component; asSubclass throws ClassCastException if
		// it is not an Activity, and an intent with no component fails with NullPointerException.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}
}

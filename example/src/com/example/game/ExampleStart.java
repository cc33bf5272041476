/*
 * Drives GameActivity end to end under Robolectric with GamePortal answering. It resets the portal
 * and creates one account, then starts the activity and polls until the login dialog appears. It
 * saves a PNG of that dialog, types in the account and taps login. Every wait goes through idle,
 * which runs queued main-looper work and then sleeps, so results that other threads post back get
 * a chance to land.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;

import gameportal.GamePortal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import vn.tormerex.game.sdk.R;

/**
 * Starts GameActivity under Robolectric with the portal stand-in answering, writes a picture of
 * the login dialog to target/login-dialog.png, then logs in with an account made on the portal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

	@Test
	public void start() throws Exception {
		// Start, reset, then createAccount: the account has to exist before the login button is
		// tapped at the end.
		GamePortal.start();
		GamePortal.reset();
		GamePortal.createAccount("player@example.com", "secret1");

		// setup() runs the create, start and resume steps, so GameActivity.onCreate starts
		// platform init here. The login dialog only appears later, after init and login have run
		// on the main looper.
		Robolectric.buildActivity(GameActivity.class).setup();
		Dialog login = waitForDialog(R.id.btLoginWelcome);

		View decor = login.getWindow().getDecorView();
		// The decor view's measured width and height size the bitmap; a dialog not yet laid out
		// would give 0, and createBitmap throws on a zero size.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative, so the file lands in target/ under the directory the test runs
		// from, and FileOutputStream fails if that folder is absent.
		try (FileOutputStream out = new FileOutputStream("target/login-dialog.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture of the login dialog: target/login-dialog.png");

		// Types the account created at the start into the login form and submits it.
		login.findViewById(R.id.btLoginWelcome).performClick();
		((EditText) login.findViewById(R.id.etEmailPhone)).setText("player@example.com");
		((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
		login.findViewById(R.id.btLogin).performClick();
		// Waits up to 500 rounds, each at least 10 ms of sleep, for the dialog to close; it stops
		// early once the dialog is gone and returns either way.
		for (int i = 0; i < 500 && login.isShowing(); i++)
			idle();
		GamePortal.stop();
	}

	/**
	 * Polls up to 500 times; each round idles the main looper first so a dialog posted by platform
	 * code is shown, then checks the latest dialog. Matching on viewId keeps any other dialog
	 * shown meanwhile from being taken for the login dialog.
	 */
	private static Dialog waitForDialog(int viewId) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null)
				return dialog;
		}
		throw new AssertionError("the login dialog did not show");
	}

	/**
	 * Runs every task queued on the main looper, then sleeps 10 ms so other threads can post via
	 * runOnUiThread before the next round.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}
}

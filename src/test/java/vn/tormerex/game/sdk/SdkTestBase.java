/*
 * Each test gets a clean starting point: the portal is started if it is not already serving, and
 * its state is reset. External storage is marked mounted, the folder VietTokenManager2 names is
 * deleted, and SohaSDK's init flag is cleared before a new Activity and PlatformSoha are built.
 * Init and login callbacks append strings to events, and tests poll that list. The helpers drive
 * everything on Robolectric's main looper: idle runs queued work, waitFor repeats idle until a
 * condition holds, and the dialog helpers find and press views.
 */
package vn.tormerex.game.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorvazo.kinside.callback.KLoginCallback;
import com.dorvazo.kinside.callback.KPlatformInitCallback;
import com.dorvazo.kinside.platform.PlatformSoha;
import com.dorvazo.kinside.platform.bean.KUserInfo;

import gameportal.GamePortal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import vn.tormerex.game.sdk.utils.VietTokenManager2;

/**
 * Runs each test in a fresh activity, with the portal stand-in answering and emptied, and the
 * game's platform layer created as a game creates it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected Activity activity;
	protected PlatformSoha platform;
	/**
	 * Filled in order with "initSuccess", "login:<userId>:<token>" or "loginFailed:<reason>".
	 * JUnit builds a new instance for each test, so the list starts empty every time.
	 */
	protected final List<String> events = new ArrayList<String>();

	@Before
	public void setUpSdk() throws Exception {
		// start does nothing when the portal is already serving, so reset is what clears accounts
		// and requests left by the previous test.
		GamePortal.start();
		GamePortal.reset();
		// Marked mounted first, so code that checks the external storage state finds it available
		// during the deletion and init below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		deleteTree(new File(VietTokenManager2.folderSystem, VietTokenManager2.folderMain));
		// Static fields outlive the test instance within one JVM, so this flag is cleared by hand.
		SohaSDK.isInitedInfo = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		platform = new PlatformSoha();
		// initSuccess may arrive later on the looper; tests that need it wait on events.
		platform.init(activity, new KPlatformInitCallback() {
			@Override
			public void initSuccess() {
				events.add("initSuccess");
			}
		});
	}

	@After
	public void tearDownSdk() {
		// Removes the button a login added, so it does not carry into the next test.
		SohaSDK.hideMysohaButton();
	}

	/** Starts a platform login whose outcome lands in {@link #events}. */
	protected void startLogin() throws Exception {
		platform.login(new KLoginCallback() {
			@Override
			public void onSuccess(KUserInfo userInfo, JSONObject extra, boolean isNewLogin) {
				events.add("login:" + userInfo.getUserID() + ":" + userInfo.getToken());
			}

			@Override
			public void onFailed(String reason) {
				events.add("loginFailed:" + reason);
			}
		});
	}

	/** Logs in through the login dialog with an account made on the portal; returns its user id. */
	protected String loginAs(String email, String password) throws Exception {
		// The account must exist on the portal before the form is submitted.
		String userId = GamePortal.createAccount(email, password);
		startLogin();
		// The welcome dialog comes first; its button leads to the email and password fields used
		// below.
		Dialog login = dialogWith(R.id.btLoginWelcome);
		click(login, R.id.btLoginWelcome);
		type(login, R.id.etEmailPhone, email);
		type(login, R.id.etPassword, password);
		click(login, R.id.btLogin);
		// The prefix matches whatever token came back. A loginFailed event does not end this wait,
		// so a failed login shows up as a timeout.
		waitForEvent("login:" + userId + ":");
		return userId;
	}

	protected static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// The short sleep lets background threads run and post their results before the next idle.
		Thread.sleep(5);
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The condition is checked only after an idle, so even a condition that is already true
		// costs one pass. The limit is 10000 ms of wall-clock time.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			idle();
			if (condition.call())
				return;
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	protected void waitForEvent(final String prefix) throws Exception {
		// The message is built once, before waiting, so it shows events as they were at the start,
		// not at the timeout.
		waitFor("event " + prefix + " in " + events, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (String e : events)
					if (e.startsWith(prefix))
						return true;
				return false;
			}
		});
	}

	/** The newest showing dialog that holds the view. */
	protected static Dialog dialogWith(final int viewId) throws Exception {
		// A one-element array lets the anonymous Callable hand its match back to this method.
		final Dialog[] found = new Dialog[1];
		waitFor("a dialog with view " + viewId, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Dialog> shown = ShadowDialog.getShownDialogs();
				// The search walks from the end so the newest dialog wins; the isShowing check
				// skips dialogs that are still listed but closed.
				for (int i = shown.size() - 1; i >= 0; i--) {
					if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
						found[0] = shown.get(i);
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Waits for a showing alert and returns it. */
	protected static AlertDialog alert() throws Exception {
		waitFor("an alert", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
				return a != null && a.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void confirm(AlertDialog alert) throws Exception {
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static void click(Dialog dialog, int viewId) throws Exception {
		View v = dialog.findViewById(viewId);
		// performClick fires the listener even on a disabled view, so this check stops tests from
		// pressing a button a player could not.
		assertTrue("view " + viewId + " is enabled", v.isEnabled());
		v.performClick();
		idle();
	}

	protected static void type(Dialog dialog, int viewId, String text) {
		((EditText) dialog.findViewById(viewId)).setText(text);
	}

	private static void deleteTree(File f) {
		// listFiles gives null for a plain file or a missing path, so a folder that does not exist
		// is fine. Children go first because a directory must be empty before it can be deleted,
		// and failures are ignored.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}
}

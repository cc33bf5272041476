/*
 * These tests check the floating button a login adds to the activity's content view, and the
 * notification dialog behind it. Notifications are queued on the portal before logging in through
 * SdkTestBase.loginAs. Tapping the button's rl_support_button gives one of two results: an install
 * offer, or the notification list when the companion package resolves for a launcher intent.
 * openList bundles install, login, tap and the wait for rows; tapRow clicks one row. Outcomes are
 * read from Robolectric shadows: the next started intent, the WebView's last URL or data, and the
 * alert's message.
 */
package vn.tormerex.game.sdk.mysoha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import gameportal.GamePortal;

import org.junit.Test;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.SdkTestBase;
import vn.tormerex.game.sdk.SohaSDK;

/**
 * The floating MySoha button that a login through PlatformSoha puts over the game, and the
 * notification dialog it opens.
 */
public class MysohaButtonTest extends SdkTestBase {
	/**
	 * The package the shadow package manager answers for. It is also the package the notify intent
	 * must target.
	 */
	private static final String COMPANION = "vcc.com.sohagame.dev";

	/** The MysohaButton over the game, or null; fails when there is more than one. */
	private MysohaButton button() {
		// Only direct children of android.R.id.content are searched; the assertNull fails the test
		// as soon as a second button turns up.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		MysohaButton found = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof MysohaButton) {
				assertNull("only one button", found);
				found = (MysohaButton) content.getChildAt(i);
			}
		}
		return found;
	}

	private void installCompanion() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = COMPANION;
		info.activityInfo.name = COMPANION + ".MainActivity";
		// This registers a launcher entry for the package; without it a tap offers to install the
		// app instead, as tapWithoutCompanionAppOffersToInstallIt shows.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(COMPANION), info);
	}

	/** Logs in with the companion app installed, taps the button and waits for the list's rows. */
	private ListView openList(final int rows) throws Exception {
		installCompanion();
		loginAs("player@example.com", "secret1");
		button().findViewById(R.id.rl_support_button).performClick();
		final ListView list = (ListView) dialogWith(R.id.lv_notification).findViewById(R.id.lv_notification);
		// The rows arrive asynchronously, so this waits until the adapter holds exactly the
		// expected count, for example 2 after two addNotification calls.
		waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows);
		return list;
	}

	private static void tapRow(ListView list, int position) throws Exception {
		// A fresh row view is built for the position, and the position doubles as the item id.
		// idle then runs whatever the click listener posts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	@Test
	public void loginShowsOneButtonWithNotificationCount() throws Exception {
		GamePortal.addNotification("Event", "in_app", "https://news.example/1");
		GamePortal.addNotification("Gift", "in_app", "https://news.example/2");
		loginAs("player@example.com", "secret1");
		final TextView count = (TextView) button().findViewById(R.id.tvNotify);
		// The count appears only after the notifications are fetched, so the text is read once the
		// view is visible.
		waitFor("the count", () -> count.getVisibility() == View.VISIBLE);
		assertEquals("2", count.getText().toString());
	}

	@Test
	public void tapWithoutCompanionAppOffersToInstallIt() throws Exception {
		loginAs("player@example.com", "secret1");
		button().findViewById(R.id.rl_support_button).performClick();
		AlertDialog offer = alert();
		assertEquals(activity.getString(R.string.textviewNotInstallMySoha), shadowOf(offer).getMessage().toString());
		// Confirming the offer should start a VIEW intent whose data mentions mysoha.
		confirm(offer);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("mysoha"));
	}

	@Test
	public void tapWithCompanionAppListsNotifications() throws Exception {
		GamePortal.addNotification("Event", "in_app", "https://news.example/1");
		// Row 1 is checked, so rows must keep the order the notifications were added in.
		GamePortal.addNotification("Gift", "in_mysoha_app", "");
		ListView list = openList(2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Gift", ((TextView) row.findViewById(R.id.tv_title_notification)).getText().toString());
	}

	@Test
	public void inAppNotificationOpensInDialogPage() throws Exception {
		GamePortal.addNotification("Event", "in_app", "https://news.example/1");
		ListView list = openList(1);
		tapRow(list, 0);
		WebView page = (WebView) dialogWith(R.id.webview).findViewById(R.id.webview);
		assertEquals(View.VISIBLE, page.getVisibility());
		// An in_app notification with a link loads that exact URL in the dialog's WebView.
		assertEquals("https://news.example/1", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void inAppNotificationWithoutLinkLoadsPortalPage() throws Exception {
		GamePortal.addNotification("Double XP weekend", "in_app", "");
		ListView list = openList(1);
		tapRow(list, 0);
		final WebView page = (WebView) dialogWith(R.id.webview).findViewById(R.id.webview);
		// With no link, the page comes as loaded data rather than a URL, and later, so the test
		// waits before checking it holds the title.
		waitFor("the page", () -> shadowOf(page).getLastLoadData() != null);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Double XP weekend"));
	}

	@Test
	public void mysohaAppNotificationGoesToCompanionApp() throws Exception {
		// The returned id, "1" for the first notification, must come back as the intent's
		// EXTRA_NOTIFY_ID.
		String id = GamePortal.addNotification("Gift", "in_mysoha_app", "");
		ListView list = openList(1);
		tapRow(list, 0);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DialogMySoha.ACTION_NOTIFY, sent.getAction());
		assertEquals(COMPANION, sent.getComponent().getPackageName());
		assertEquals(id, sent.getStringExtra(DialogMySoha.EXTRA_NOTIFY_ID));
	}

	@Test
	public void hideTakesButtonAway() throws Exception {
		loginAs("player@example.com", "secret1");
		assertNotNull(button());
		// No idle is needed; the button is gone as soon as the call returns.
		SohaSDK.hideMysohaButton();
		assertNull(button());
	}
}

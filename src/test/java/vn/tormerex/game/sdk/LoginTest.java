/*
 * Most tests open the login dialog through platform, tap views by id and type into fields, then
 * check three things: the events list, which dialogs still show, and the requests GamePortal
 * recorded. An event "login:<id>:<token>" marks a finished login, and loginAs returns that id.
 * Answers that arrive later are awaited with waitFor or waitForEvent, and the helpers call idle()
 * before reading views so that posted work has run. Saved accounts carry over from one login to
 * the next within a test, and the list tests depend on this.
 */
package vn.tormerex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import gameportal.GamePortal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vn.tormerex.game.sdk.adapter.ListRegisterControlAdapter;
import vn.tormerex.game.sdk.dialogs.OnDataRegisterSuccess;
import vn.tormerex.game.sdk.model.RegisterControlModel;
import vn.tormerex.game.sdk.utils.JSONUtils;

/**
 * Login, registration, password recovery, saved accounts and logout, driven from PlatformSoha
 * through the real dialogs against the portal stand-in.
 */
public class LoginTest extends SdkTestBase {

	// ---- login with a password

	@Test
	public void loginWithPasswordReportsUserAndShowsHello() throws Exception {
		String userId = loginAs("player@example.com", "secret1");
		assertTrue(events.toString(), events.contains("initSuccess"));
		assertTrue(platform.isLogin());
		TextView hello = (TextView) activity.findViewById(R.id.tv_hello);
		assertTrue(hello.getText().toString().contains("player"));
		// The last event is the login, carrying the id that loginAs returned; a token follows the
		// second colon.
		assertTrue(events.get(events.size() - 1).startsWith("login:" + userId + ":"));
	}

	@Test
	public void wrongPasswordShowsPortalMessageAndDialogStays() throws Exception {
		GamePortal.createAccount("player@example.com", "secret1");
		startLogin();
		Dialog login = dialogWith(R.id.btLoginWelcome);
		// As in every password login here, the welcome button is tapped before the email and
		// password fields are used.
		click(login, R.id.btLoginWelcome);
		type(login, R.id.etEmailPhone, "player@example.com");
		type(login, R.id.etPassword, "wrong");
		click(login, R.id.btLogin);
		final TextView tvError = (TextView) login.findViewById(R.id.tvError);
		// The error appears only after the portal answers, so the test polls for it rather than
		// reading it at once.
		waitFor("the error", () -> tvError.getVisibility() == android.view.View.VISIBLE);
		assertTrue(tvError.getText().length() > 0);
		assertTrue(login.isShowing());
		assertEquals("[initSuccess]", events.toString());
	}

	@Test
	public void otpLoginByPhoneCompletesOnceTheCodeIsConfirmed() throws Exception {
		String userId = GamePortal.createAccount("0912345678", "secret1");
		// With OTP on for this phone, the password step leads to the code dialog and not to a
		// login.
		GamePortal.setOtp("0912345678", true);
		Dialog otp = submitLogin("0912345678", "secret1", R.id.btSendOtp);
		assertFalse(events.toString(), events.toString().contains("login:"));
		// lastCode is the code GamePortal issued most recently, which here is the one for this
		// login.
		type(otp, R.id.edVarifyOTP, GamePortal.lastCode());
		click(otp, R.id.btSendOtp);
		waitForEvent("login:" + userId + ":");
		assertFalse(otp.isShowing());
	}

	@Test
	public void noNetworkShowsToastAndSendsNothing() throws Exception {
		Dialog login = openLogin();
		// From here on there is no active network; the dialog was opened while the network was
		// still up.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Requests so far; the same count afterwards shows that the login attempt sent nothing.
		int sent = GamePortal.requests().size();
		click(login, R.id.btLoginWelcome);
		type(login, R.id.etEmailPhone, "player@example.com");
		type(login, R.id.etPassword, "secret1");
		click(login, R.id.btLogin);
		assertEquals(activity.getString(R.string.toastErrorNetwork), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, GamePortal.requests().size());
		assertTrue(login.isShowing());
	}

	@Test
	public void unreachablePortalEndsLoadingWithFailure() throws Exception {
		Dialog login = openLogin();
		// Stopped after the dialog is open, so only the login request fails.
		GamePortal.stop();
		click(login, R.id.btLoginWelcome);
		type(login, R.id.etEmailPhone, "player@example.com");
		type(login, R.id.etPassword, "secret1");
		click(login, R.id.btLogin);
		waitForEvent("loginFailed:");
		// showing returns null once no showing dialog holds the loading text view.
		waitFor("the loading dialog to close", () -> showing(R.id.tvDialogLoading) == null);
	}

	// ---- registration

	@Test
	public void registerByPhoneSendsTheCodeAgainThenVerifiesAndLogsIn() throws Exception {
		click(openLogin(), R.id.btRegister);
		Dialog form = dialogWith(R.id.btnRegister);
		fill(form, "0987654321", "secret1");
		click(form, R.id.btnRegister);
		Dialog verify = dialogWith(R.id.btVarify);
		// The form closes once the code dialog opens.
		assertFalse(form.isShowing());
		click(verify, R.id.btSendCodeAgain);
		TextView message = (TextView) verify.findViewById(R.id.tvMessage);
		waitFor("the code sent again", () -> message.getText().toString().equals("We sent a code to 0987654321"));
		// One request comes from the registration and one from the resend button.
		assertEquals(2, count("/auth/activemobile"));
		type(verify, R.id.edVarifyCode, GamePortal.lastCode());
		click(verify, R.id.btVarify);
		waitForEvent("login:");
		assertFalse(verify.isShowing());
		assertTrue(((TextView) activity.findViewById(R.id.tv_hello)).getText().toString().contains("0987654321"));
	}

	@Test
	public void registerByMailAfterSwitchingFormsLogsInAndThePasswordWorks() throws Exception {
		click(openLogin(), R.id.btRegister);
		Dialog form = dialogWith(R.id.btnRegister);
		// The form opens on the phone variant. Each switch closes it and opens a new dialog whose
		// first field alternates between email and phone, so after three taps it ends on email.
		assertEquals("* Phone number", fields(form).get(0).getHint().toString());
		for (String hint : new String[] { "* Email", "* Phone number", "* Email" }) {
			click(form, R.id.btnRegisterByPhoneOrMail);
			assertFalse(form.isShowing());
			form = dialogWith(R.id.btnRegister);
			assertEquals(hint, fields(form).get(0).getHint().toString());
		}
		// the password's Base64 holds a '+', which must reach the portal as it does on login
		fill(form, "new@example.com", "pw>>1");
		click(form, R.id.btnRegister);
		waitForEvent("login:");
		// neither the system log nor the SDK's log store holds the password, plain or in Base64
		String logs = JSONUtils.getLogJsonDataDay(activity);
		// Adds the system log captured by Robolectric to the SDK's own stored logs.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			logs += item.msg;
		for (String secret : new String[] { "pw>>1", "cHc+PjE", "cHc%2BPjE" })
			assertFalse(secret, logs.contains(secret));
		logout();
		// the registered account is listed by its email; tapping it opens the form with it filled in
		Dialog login = openLogin();
		ListView list = (ListView) login.findViewById(R.id.lvAccounts);
		assertEquals("[new@example.com]", rows(list).toString());
		// The tap fills in the email but not the password, so the password is typed and submitted.
		rowView(list, 0, R.id.rlAccount).performClick();
		assertEquals("new@example.com", ((EditText) login.findViewById(R.id.etEmailPhone)).getText().toString());
		type(login, R.id.etPassword, "pw>>1");
		click(login, R.id.btLogin);
		// A second login event shows that the registered password is accepted.
		waitFor("a second login", () -> events.stream().filter(e -> e.startsWith("login:")).count() == 2);
	}

	@Test
	public void recycledRegisterRowShowsAndUpdatesOnlyItsNewControl() throws Exception {
		RegisterControlModel email = new RegisterControlModel("email", "Email", 1, 0);
		RegisterControlModel password = new RegisterControlModel("password", "Password", 1, 1);
		List<String> checks = new ArrayList<String>();
		ListRegisterControlAdapter adapter = new ListRegisterControlAdapter(Arrays.asList(email, password), activity,
				new OnDataRegisterSuccess() {
					public void checkDataOk() {
						checks.add("ok");
					}

					public void checkDataFail() {
						checks.add("fail");
					}
				});
		ListView parent = new ListView(activity);
		// A fresh row is built for the email control; the same row is then passed back as
		// convertView for the password control.
		View row = adapter.getView(0, null, parent);
		EditText field = (EditText) row.findViewById(R.id.edControl);
		field.setText("a@example.com");
		// The adapter reuses the row it is given instead of inflating a new one.
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals("* Password", field.getHint().toString());
		// Rebinding shows the new control's hint and its empty data, not the text typed for the
		// email.
		assertEquals("", field.getText().toString());
		field.setText("secret1");
		// Each model keeps only what was typed while its own control was bound.
		assertEquals("a@example.com", email.getData());
		assertEquals("secret1", password.getData());
		// Only two checks are recorded across both edits and the rebind: the first fails and the
		// last passes.
		assertEquals("[fail, ok]", checks.toString());
	}

	@Test
	public void termsOpenFromRegistration() throws Exception {
		click(openLogin(), R.id.btRegister);
		click(dialogWith(R.id.btnRegister), R.id.tvContentPolicy);
		WebView page = (WebView) dialogWith(R.id.wvContentPolicy).findViewById(R.id.wvContentPolicy);
		// The terms link in the registration form loads this page in a dialog of its own.
		assertEquals("https://sdk-portal.example/dialog/Authen/Terms", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void recoverPasswordShowsPortalMessage() throws Exception {
		GamePortal.createAccount("player@example.com", "secret1");
		Dialog login = openLogin();
		click(login, R.id.btLoginWelcome);
		click(login, R.id.tvLossPass);
		Dialog recover = dialogWith(R.id.btSend);
		type(recover, R.id.etEmailPhone, "player@example.com");
		click(recover, R.id.btSend);
		// alert() gives the latest alert; its message comes from GamePortal and includes the
		// address.
		assertEquals("We sent the steps to reset your password to player@example.com",
				shadowOf(alert()).getMessage().toString());
		confirm(alert());
		assertFalse(recover.isShowing());
	}

	// ---- saved accounts, other sign-ins, logout

	@Test
	public void logoutReportsSuccessAndNextLoginAsksAgain() throws Exception {
		loginAs("player@example.com", "secret1");
		logout();
		assertTrue(events.contains("logout"));
		assertFalse(platform.isLogin());
		Dialog login = openLogin();
		assertTrue(login.isShowing());
		// Opening the dialog again adds no login event, so nothing logs in by itself after a
		// logout.
		assertEquals(1, events.stream().filter(e -> e.startsWith("login:")).count());
	}

	@Test
	public void savedAccountsAreListedTappedRemovedAndViewedMore() throws Exception {
		String a = loginAs("a@example.com", "secret1");
		logout();
		loginAs("b@example.com", "secret1");
		logout();
		loginAs("c@example.com", "secret1");
		logout();
		Dialog login = openLogin();
		ListView list = (ListView) login.findViewById(R.id.lvAccounts);
		// With three saved accounts, the list shows two of them and a "View more" row in the third
		// place.
		assertEquals("[a@example.com, b@example.com, View more]", rows(list).toString());
		// The "View more" row opens a dialog listing every account, each with a remove button.
		rowView(list, 2, R.id.rlAccount).performClick();
		idle();
		Dialog more = dialogWith(R.id.ibRemove);
		ListView all = (ListView) more.findViewById(R.id.lvAccounts);
		assertEquals("[a@example.com, b@example.com, c@example.com]", rows(all).toString());
		// Removing asks for confirmation, and the row goes only after the alert is confirmed.
		rowView(all, 2, R.id.ibRemove).performClick();
		idle();
		confirm(alert());
		assertEquals("[a@example.com, b@example.com]", rows(all).toString());
		click(more, R.id.ibHeaderLeft);
		// Back from the full list, the first list shows the removal as well.
		assertEquals("[a@example.com, b@example.com]", rows(list).toString());
		events.clear();
		// A saved row logs in directly, with no password typed.
		rowView(list, 0, R.id.rlAccount).performClick();
		waitForEvent("login:" + a + ":");
		logout();
		// That login neither added the account again nor changed its place in the list.
		assertEquals("[a@example.com, b@example.com]", rows((ListView) openLogin().findViewById(R.id.lvAccounts)).toString());
	}

	@Test
	public void signInServiceLogsInWhenAppInfoOffersIt() throws Exception {
		// App info now offers the Facebook button, and no Facebook session is active to start
		// with.
		GamePortal.setLoginBig4("facebook");
		Session.setActiveSession(null);
		Dialog login = openLogin();
		click(login, R.id.btLoginWelcome);
		assertEquals(View.VISIBLE, login.findViewById(R.id.llFacebook).getVisibility());
		click(login, R.id.btFacebook);
		waitForEvent("login:");
		// The user id is the second colon-separated part of the login event.
		String userId = events.get(events.size() - 1).split(":")[1];
		logout();
		login = openLogin();
		click(login, R.id.btLoginWelcome);
		click(login, R.id.btFacebook);
		// The second sign-in logs in as the same user id.
		waitFor("a second login", () -> events.stream().filter(e -> e.startsWith("login:" + userId + ":")).count() == 2);
		// Both sign-ins sent a request carrying big4_type=2.
		assertEquals(2, count("big4_type=2"));
	}

	@Test
	public void companionAppTokenLogsInAsType6() throws Exception {
		String userId = loginAs("player@example.com", "secret1");
		// The token is everything after "login:<id>:" in the event.
		String token = events.get(events.size() - 1).substring(("login:" + userId + ":").length());
		logout();
		GamePortal.setLoginBig4("sohagame");
		PackageInfo companion = new PackageInfo();
		companion.packageName = "com.vcc.downloader";
		shadowOf(activity.getPackageManager()).installPackage(companion);
		// With the companion package installed and app info set to it, the MySoha button starts
		// that app for a result.
		Dialog login = openLogin();
		click(login, R.id.btFooterMoreAccount);
		click(login, R.id.btMySoha);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SohaSDK.REQUEST_CODE_SOHAGAME, started.requestCode);
		// The companion's answer is handed back as the activity would hand it, carrying the token
		// from the earlier login.
		platform.onActivityResult(activity, started.requestCode, Activity.RESULT_OK,
				new Intent().putExtra(SohaSDK.EXTRA_TOKEN, token));
		waitFor("a second login", () -> events.stream().filter(e -> e.startsWith("login:" + userId + ":")).count() == 2);
		// Exactly one request with big4_type=6 was sent, and it logged in as the original user.
		assertEquals(1, count("big4_type=6"));
	}

	// ---- helpers

	private Dialog openLogin() throws Exception {
		startLogin();
		return dialogWith(R.id.btLoginWelcome);
	}

	/** Types the credentials into the login form, taps login, and waits for a dialog with the view. */
	private Dialog submitLogin(String who, String password, int nextViewId) throws Exception {
		Dialog login = openLogin();
		click(login, R.id.btLoginWelcome);
		type(login, R.id.etEmailPhone, who);
		type(login, R.id.etPassword, password);
		click(login, R.id.btLogin);
		return dialogWith(nextViewId);
	}

	private void logout() throws Exception {
		// The callback records "logout", and idle lets posted work run before the test goes on.
		platform.logout(() -> events.add("logout"));
		idle();
	}

	private static int count(String part) {
		// Matches anywhere in a recorded request, so a query part such as big4_type=6 is found as
		// a substring.
		return (int) GamePortal.requests().stream().filter(r -> r.contains(part)).count();
	}

	private static Dialog showing(int viewId) {
		// The shown-dialog list can hold dialogs that are already closed, so isShowing is checked
		// too.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(viewId) != null)
				return d;
		return null;
	}

	/** The registration form's text fields, in order. */
	private static List<EditText> fields(Dialog form) throws Exception {
		ListView list = (ListView) form.findViewById(R.id.lvlistControl);
		List<EditText> fields = new ArrayList<EditText>();
		// Only rows the list has laid out are children, so this sees just the fields on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View field = list.getChildAt(i).findViewById(R.id.edControl);
			if (field != null)
				fields.add((EditText) field);
		}
		return fields;
	}

	private static void fill(Dialog form, String... values) throws Exception {
		List<EditText> fields = fields(form);
		assertEquals(values.length, fields.size());
		for (int i = 0; i < values.length; i++)
			fields.get(i).setText(values[i]);
		// Lets any work posted by the text changes run before the form is used.
		idle();
	}

	/** The texts of an account list's rows. */
	private static List<String> rows(ListView list) throws Exception {
		// Lays out pending adapter changes before the rows are read.
		idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvUserEmail)).getText().toString());
		return rows;
	}

	private static View rowView(ListView list, int row, int viewId) {
		// getChildAt counts visible rows, so the row index matches the position only while the
		// list is not scrolled.
		return list.getChildAt(row).findViewById(viewId);
	}
}

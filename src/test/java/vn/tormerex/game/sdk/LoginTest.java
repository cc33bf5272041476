package vn.tormerex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import gameportal.GamePortal;

import org.junit.Test;

/**
 * Login, registration, password recovery, saved accounts and logout, driven from PlatformSoha
 * through the real dialogs against the portal stand-in.
 */
public class LoginTest extends SdkTestBase {

	@Test
	public void loginWithPasswordReportsUserAndShowsHello() throws Exception {
		String userId = loginAs("player@example.com", "secret1");
		assertTrue(events.toString(), events.contains("initSuccess"));
		assertTrue(platform.isLogin());
		TextView hello = (TextView) activity.findViewById(R.id.tv_hello);
		assertTrue(hello.getText().toString().contains("player"));
		assertTrue(events.get(events.size() - 1).startsWith("login:" + userId + ":"));
	}

	@Test
	public void wrongPasswordShowsPortalMessageAndDialogStays() throws Exception {
		GamePortal.createAccount("player@example.com", "secret1");
		startLogin();
		Dialog login = dialogWith(R.id.btLoginWelcome);
		click(login, R.id.btLoginWelcome);
		type(login, R.id.etEmailPhone, "player@example.com");
		type(login, R.id.etPassword, "wrong");
		click(login, R.id.btLogin);
		final TextView tvError = (TextView) login.findViewById(R.id.tvError);
		waitFor("the error", () -> tvError.getVisibility() == android.view.View.VISIBLE);
		assertTrue(tvError.getText().length() > 0);
		assertTrue(login.isShowing());
		assertEquals("[initSuccess]", events.toString());
	}
}

/*
 * These tests call APIConnector directly and check both the JSON it returns and the raw request
 * lines the portal recorded. request(path) returns the newest recorded line that contains the
 * path. One test stops the portal, so restartPortal starts it again after every test; start does
 * nothing when it is still serving.
 */
package vn.tormerex.game.sdk.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import gameportal.GamePortal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import vn.tormerex.game.sdk.SdkTestBase;
import vn.tormerex.game.sdk.model.RegisterControlModel;
import vn.tormerex.game.sdk.utils.LogUtils;

/**
 * APIConnector's calls as the portal receives them: encodings, parameters, failures, logs.
 */
public class APIConnectorTest extends SdkTestBase {

	@After
	public void restartPortal() {
		GamePortal.start();
	}

	private static String request(String path) {
		String found = null;
		// The loop keeps overwriting found, so the last match wins; the result is null when there
		// is none.
		for (String r : GamePortal.requests())
			if (r.contains(path))
				found = r;
		return found;
	}

	@Test
	public void emailWithAtReachesPortalEncodedOnce() throws Exception {
		GamePortal.createAccount("a@b.example", "secret1");
		JSONObject answer = APIConnector.login(activity, "a@b.example", "secret1");
		assertEquals("success", answer.getString("status"));
		// A single encoding turns "@" into %40; encoding it twice would give %2540. The trailing
		// "&" checks that the value ends there.
		assertTrue(request("/auth/loginmobile"), request("/auth/loginmobile").contains("email=a%40b.example&"));
	}

	@Test
	public void otpConfirmationCarriesAppIdAndSignsIn() throws Exception {
		GamePortal.createAccount("0912345678", "secret1");
		// With OTP on, login answers confirm_otp and an otp_token, and lastCode gives the code to
		// send back.
		GamePortal.setOtp("0912345678", true);
		JSONObject login = APIConnector.login(activity, "0912345678", "secret1");
		assertEquals("confirm_otp", login.getString("status"));
		JSONObject answer = APIConnector.varifyOTPCode(activity, GamePortal.lastCode(), login.getString("otp_token"));
		// app_id must be the first query parameter of the confirmation call.
		assertTrue(request("/auth/confirmotp"), request("/auth/confirmotp").contains("?app_id=demo-app-key&"));
		assertEquals("success", answer.getString("status"));
		assertTrue(answer.getString("access_token").length() > 0);
	}

	@Test
	public void registeredLongPasswordWithPlusInBase64CanLogIn() throws Exception {
		RegisterControlModel email = new RegisterControlModel("email", "Email", 1, 0);
		RegisterControlModel password = new RegisterControlModel("password", "Password", 1, 1);
		// The secret is 63 bytes, 3 plus 60 digits. Its Base64 is 84 characters, past the 76 a
		// line-wrapping encoder allows, and it begins "Pj4+", so it also contains a plus. Logging
		// in afterwards shows the plus survived form decoding instead of becoming a space.
		String secret = ">>>" + "0123456789".repeat(6);
		email.setData("plus@b.example");
		password.setData(secret);
		JSONObject registered = APIConnector.registerByMail(activity, Arrays.asList(email, password));
		assertEquals(registered.toString(), "success", registered.getString("status"));
		assertEquals("success", APIConnector.login(activity, "plus@b.example", secret).getString("status"));
		// Base64 longer than one line goes unwrapped: no line break inside the query value
		for (String path : new String[] { "/auth/registermobile", "/auth/loginmobile" })
			assertFalse(request(path), request(path).contains("%0A"));
	}

	@Test
	public void postWithPortalDownReturnsNullAndThreadSurvives() throws Exception {
		GamePortal.stop();
		// answer starts non-null, so assertNull proves the call really returned null.
		final JSONObject[] answer = { new JSONObject() };
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread worker = new Thread(() -> answer[0] = APIConnector.getPaymentMethod(activity, false));
		// An exception thrown on the worker would otherwise be lost; the handler collects it.
		worker.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
		worker.start();
		worker.join(30000);
		assertEquals("[]", crashes.toString());
		assertNull(answer[0]);
	}

	@Test
	public void logSendPostsTheSavedLogs() throws Exception {
		// Logs sent at init come first, so the last entry checked below is the one sent here.
		waitFor("the logs sent at init", () -> !GamePortal.logs().isEmpty());
		LogUtils.logGameState(activity, "level_7");
		assertEquals("success", APIConnector.logSend(activity).getString("status"));
		List<String> logs = GamePortal.logs();
		assertTrue(logs.toString(), logs.get(logs.size() - 1).contains("{\"url\":\"game_state\",\"params\":\"level_7\""));
		String sent = request("/mobile/logload");
		assertTrue(sent, sent.contains("&os_version=" + Build.VERSION.RELEASE + "&"));
		// split with limit -1 keeps trailing empty parts, so the piece count minus one counts the
		// access_token parameters, and exactly one is expected.
		assertEquals(sent, 1, sent.split("&access_token=", -1).length - 1);
	}
}

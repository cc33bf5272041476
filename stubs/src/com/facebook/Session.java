/*
 * Stand-in for the sign-in service's session (outside code): just the members the SDK calls.
 * Opening a session needs no service: it signs in one person per app on the device, an id made
 * on first use and kept in the app's preferences, and ends OPENED with an access token of its own
 * making that carries that id beside a fresh random part. The preferences also keep the token,
 * which is the "cache" a later openActiveSessionFromCache reads back.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stand-in: a sign-in session holding an access token once opened. */
public class Session {
	private static final String PREFS = "signin_session_cache";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_PERSON = "person_id";

	private static Session activeSession;

	private final Context context;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private StatusCallback callback;

	/** Told of every change of a session's state. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/** What to ask for when opening a session: permissions and who to tell. */
	public static class OpenRequest {
		private final Activity activity;
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions);
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public Session(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * The session whose token the cache holds, opened and made active; null when the cache holds
	 * no open session.
	 */
	public static Session openActiveSessionFromCache(Context context) {
		String token = prefs(context).getString(KEY_TOKEN, null);
		if (token == null || token.length() == 0)
			return null;
		if (activeSession != null && activeSession.state == SessionState.OPENED
				&& token.equals(activeSession.accessToken))
			return activeSession;
		Session session = new Session(context);
		session.state = SessionState.OPENED;
		session.accessToken = token;
		setActiveSession(session);
		return session;
	}

	/**
	 * Opens this new session: it gets a fresh access token of this device's person, the cache
	 * keeps it, and the request's callback hears OPENED.
	 */
	public void openForRead(OpenRequest request) {
		if (state != SessionState.CREATED)
			throw new UnsupportedOperationException("Cannot open a session that is " + state);
		if (request != null)
			callback = request.callback;
		String person = prefs(context).getString(KEY_PERSON, randomHex());
		accessToken = "signin-" + person + "." + randomHex();
		prefs(context).edit().putString(KEY_PERSON, person).putString(KEY_TOKEN, accessToken).commit();
		changeState(SessionState.OPENED);
	}

	public SessionState getState() {
		return state;
	}

	/** The access token; null until opened and after closing. */
	public String getAccessToken() {
		return accessToken;
	}

	/** Closes the session and forgets its token, here and in the cache; the person stays. */
	public void closeAndClearTokenInformation() {
		SharedPreferences prefs = prefs(context);
		if (accessToken != null && accessToken.equals(prefs.getString(KEY_TOKEN, null)))
			prefs.edit().remove(KEY_TOKEN).commit();
		accessToken = null;
		if (state != SessionState.CLOSED)
			changeState(SessionState.CLOSED);
	}

	private void changeState(SessionState newState) {
		state = newState;
		if (callback != null)
			callback.call(this, newState, null);
	}

	private static String randomHex() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}

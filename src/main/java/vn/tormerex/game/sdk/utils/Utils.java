/*
 * Keeps the SDK's saved values in the private SharedPreferences file "game_sdk": access token,
 * user, role config, a pending MySoha sign-in flag and app-info strings. String getters return ""
 * when a value is absent. It reads app and device facts from the package manager, Build and
 * AccountManager. It also joins the token, versions, package name and device id into the query
 * string appended to portal URLs. Small toast and alert helpers round it out.
 */
package vn.tormerex.game.sdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import com.soha.tracking.SohaCorpCpi;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.model.RegisterControlModel;

/**
 * Saved values (access token, user, role config, app info), app and device facts, the common
 * query parameters sent to the portal, and a few small UI helpers.
 */
public class Utils {

	/**
	 * Every value lives in this one file, so renaming it loses all saved values.
	 */
	private static final String PREFS_NAME = "game_sdk";

	/**
	 * Values are stored under the text "soap_access_token". Changing that text leaves tokens
	 * already on the device unread.
	 */
	private static final String KEY_ACCESS_TOKEN = "soap_access_token";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_AREA_ID = "area_id";
	private static final String KEY_ROLE_ID = "role_id";
	private static final String KEY_ROLE_NAME = "role_name";
	private static final String KEY_ROLE_LEVEL = "role_level";
	private static final String KEY_PENDING_LOGIN_MYSOHA = "pending_login_mysoha";
	private static final String KEY_ICON_GAME = "icon_game";
	private static final String KEY_LOGIN_BIG4 = "login_big4";
	private static final String KEY_WARNING = "warning";

	/**
	 * Name of the manifest meta-data entry that getAppId reads.
	 */
	private static final String META_APP_ID = "sdk_app_id";

	/** Register form fields for registration by e-mail, filled from app info. */
	public static List<RegisterControlModel> listControlRegisterByMail = new ArrayList<RegisterControlModel>();

	/** Register form fields for registration by phone, filled from app info. */
	public static List<RegisterControlModel> listControlRegisterByPhone = new ArrayList<RegisterControlModel>();

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String getPref(Context context, String key) {
		String value = getPrefs(context).getString(key, "");
		// Guards against null so that every string getter hands back text.
		return value == null ? "" : value;
	}

	private static void savePref(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		// A null value deletes the key, so the matching getter then reads "" again.
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes synchronously, so a read right after sees the new value.
		editor.commit();
	}

	// access token

	public static String getSoapAccessToken(Context context) {
		return getPref(context, KEY_ACCESS_TOKEN);
	}

	public static void saveSoapAccessToken(Context context, String accessToken) {
		savePref(context, KEY_ACCESS_TOKEN, accessToken);
	}

	// user

	public static String getUserId(Context context) {
		return getPref(context, KEY_USER_ID);
	}

	public static void saveUserId(Context context, String userId) {
		savePref(context, KEY_USER_ID, userId);
	}

	public static String getUserName(Context context) {
		return getPref(context, KEY_USER_NAME);
	}

	public static void saveUserName(Context context, String userName) {
		savePref(context, KEY_USER_NAME, userName);
	}

	// role config

	public static void saveUserConfig(Context context, String areaId, String roleId,
			String roleName, String roleLevel) {
		// The four role fields are written in one commit. A null becomes "" here instead of
		// removing the key.
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(KEY_AREA_ID, areaId == null ? "" : areaId);
		editor.putString(KEY_ROLE_ID, roleId == null ? "" : roleId);
		editor.putString(KEY_ROLE_NAME, roleName == null ? "" : roleName);
		editor.putString(KEY_ROLE_LEVEL, roleLevel == null ? "" : roleLevel);
		editor.commit();
	}

	public static String getAreaId(Context context) {
		return getPref(context, KEY_AREA_ID);
	}

	public static String getRoleId(Context context) {
		return getPref(context, KEY_ROLE_ID);
	}

	public static String getRoleName(Context context) {
		return getPref(context, KEY_ROLE_NAME);
	}

	public static String getRoleLevel(Context context) {
		return getPref(context, KEY_ROLE_LEVEL);
	}

	// MySoha sign-in in progress

	public static void setPendingLoginMySoha(Context context, boolean pending) {
		// This key is stored as a boolean, unlike the others, and getPendingLoginMySoha reads
		// false when it was never set.
		getPrefs(context).edit().putBoolean(KEY_PENDING_LOGIN_MYSOHA, pending).commit();
	}

	public static boolean getPendingLoginMySoha(Context context) {
		return getPrefs(context).getBoolean(KEY_PENDING_LOGIN_MYSOHA, false);
	}

	// app info

	public static void saveIconGame(Context context, String iconUrl) {
		savePref(context, KEY_ICON_GAME, iconUrl);
	}

	public static String getIconGame(Context context) {
		return getPref(context, KEY_ICON_GAME);
	}

	public static void saveLoginBig4Param(Context context, String loginBig4) {
		savePref(context, KEY_LOGIN_BIG4, loginBig4);
	}

	public static String getLoginBig4Param(Context context) {
		return getPref(context, KEY_LOGIN_BIG4);
	}

	public static void saveWarning(Context context, String warning) {
		savePref(context, KEY_WARNING, warning);
	}

	public static String getWarning(Context context) {
		return getPref(context, KEY_WARNING);
	}

	// app and device facts

	/**
	 * The app id: meta-data "sdk_app_id" of the application in the manifest, or "".
	 */
	public static String getAppId(Context context) {
		try {
			// Without GET_META_DATA, metaData is null and the method returns "".
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				Object value = ai.metaData.get(META_APP_ID);
				// toString is needed because a manifest meta-data value made only of digits comes
				// back as a number, not a String.
				if (value != null)
					return value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getSdkVersion(Context context) {
		return context.getString(R.string.sdkVersion);
	}

	public static String getClientName(Context context) {
		return context.getPackageName();
	}

	public static String getGameVersion(Context context) {
		return AppUtils.getAppversionName(context);
	}

	public static String getDeviceName() {
		// For example, manufacturer "Acme" and model "X1" give "Acme X1".
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The name of the device's first store ("com.google") account, or "".
	 */
	public static String getUserEmail(Context context) {
		try {
			// Without permission to read accounts, the SecurityException is caught and "" is
			// returned.
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts != null) {
				for (int i = 0; i < accounts.length; i++) {
					// The first account with a non-null name is returned, and null entries before
					// it are skipped.
					if (accounts[i] != null && accounts[i].name != null)
						return accounts[i].name;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The query parameters every portal call carries, starting with "&", values URL-encoded.
	 */
	public static String createDefaultSOAPParams(Context context) {
		// The result begins with "&", so it can follow URLs ending in "?", such as those in
		// NameSpace. Values are URL-encoded, so a token "a b&c" is sent as "a+b%26c".
		return "&access_token=" + encode(getSoapAccessToken(context))
				+ "&sdkver=" + encode(getSdkVersion(context))
				+ "&gver=" + encode(getGameVersion(context))
				+ "&clientname=" + encode(getClientName(context))
				+ "&device_id_vcc=" + encode(SohaCorpCpi.getDeviceID(context));
	}

	private static String encode(String value) {
		// A null value gives an empty parameter, such as "&sdkver=".
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static boolean isFullScreen(Activity activity) {
		int flags = activity.getWindow().getAttributes().flags;
		// Only the window's FLAG_FULLSCREEN bit is checked.
		return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/**
	 * True when external storage is mounted and the folder under it exists or could be made.
	 */
	public static boolean isSDCardOK(String folder) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return false;
		File dir = new File(VietTokenManager2.folderSystem, folder);
		// An existing folder counts as OK. mkdirs also makes missing parent folders and returns
		// false when it cannot.
		return dir.exists() || dir.mkdirs();
	}

	// UI helpers

	public static void toast(Context context, String message) {
		ToastUtils.vToastShort(context, message);
	}

	public static void openAlert(Activity activity, DialogInterface.OnClickListener listener,
			String message, String button) {
		// Unlike AlertUtils, the caller picks the button text here, and there is no cancel button.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(button, listener)
				.show();
	}

	/**
	 * Hands back the given string as it is.
	 */
	public static String getString(Context context, String s) {
		// The context is not used.
		return s;
	}
}

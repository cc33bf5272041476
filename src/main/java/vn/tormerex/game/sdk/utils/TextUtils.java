package vn.tormerex.game.sdk.utils;

import android.content.Context;

/**
 * String checks and the app id shortcut used when building portal URLs.
 */
public class TextUtils {

	/**
	 * True for null, an empty string or the text "null".
	 */
	public static boolean isStringNull(String s) {
		// The text "null" counts as empty. For example, "null" gives true and " " gives false.
		return s == null || s.length() == 0 || s.equals("null");
	}

	public static String getAppId(Context context) {
		return Utils.getAppId(context);
	}
}

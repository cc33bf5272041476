/*
 * Writes error-level messages under the tag "GameSDK" only while ENABLE_LOG is true.
 */
package vn.tormerex.game.sdk.utils;

import android.util.Log;

public class Logger {

	static boolean ENABLE_LOG = true;
	public static void e(String mes) {
		if (ENABLE_LOG) {
			Log.e("GameSDK", mes);
		}
	}
}

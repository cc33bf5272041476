package vn.tormerex.game.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks made before calling the portal.
 */
public class NetworkUtils {

	/**
	 * True when the active network is connected.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network also counts as not connected.
		return info != null && info.isConnected();
	}
}

package vn.tormerex.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the game app and other installed apps.
 */
public class AppUtils {

	/**
	 * The game's versionName, or "" when it has none.
	 */
	public static String getAppversionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName is null when the manifest sets none, and the caller then gets "".
			if (info != null && info.versionName != null)
				return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * True when the package is installed on the device.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		// Null or empty names return false without asking the package manager.
		if (packageName == null || packageName.length() == 0)
			return false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

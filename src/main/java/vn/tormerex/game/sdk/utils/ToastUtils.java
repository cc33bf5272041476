/*
 * Shows short toasts for network, retry and server errors from string resources, and short or long
 * toasts of free text. Each call makes and shows a new toast on the given context.
 */
package vn.tormerex.game.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import vn.tormerex.game.sdk.R;

/**
 * Toasts the SDK shows: common errors and free text.
 */
public class ToastUtils {

	public static void vToastErrorNetwork(Context context) {
		Toast.makeText(context, R.string.toastErrorNetwork, Toast.LENGTH_SHORT).show();
	}

	public static void vToastErrorTryAgain(Context context) {
		Toast.makeText(context, R.string.toastErrorTryAgain, Toast.LENGTH_SHORT).show();
	}

	public static void vToastErrorServer(Context context) {
		Toast.makeText(context, R.string.toastErrorServer, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The message is shown as given, with no resource lookup.
	 */
	public static void vToastShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void vToastLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}

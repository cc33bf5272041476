package vn.tormerex.game.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import vn.tormerex.game.sdk.R;

/**
 * Confirmation and notice alerts.
 */
public class AlertUtils {

	/**
	 * Alert with the message, an OK button calling onOk and a cancel button that closes it.
	 */
	public static void vOpenAlert(Activity activity, String message,
			DialogInterface.OnClickListener onOk) {
		// The OK text comes from the SDK's resources and the cancel text from the platform's.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(R.string.buttonOk, onOk)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Alert with the message and only an OK button calling onOk.
	 */
	public static void vOpenAlert1Button(Activity activity, String message,
			DialogInterface.OnClickListener onOk) {
		// Cancelable stays at the builder's default, so back can close this without calling onOk.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(R.string.buttonOk, onOk)
				.show();
	}
}

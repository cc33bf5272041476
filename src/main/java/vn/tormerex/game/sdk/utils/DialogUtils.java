package vn.tormerex.game.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;

/**
 * The single "processing" dialog shown while the SDK waits for the portal.
 */
public class DialogUtils {

	/**
	 * Holds at most one processing dialog, from the time it is shown until vDialogLoadingDismiss.
	 */
	private static Dialog mDialogLoading;

	/**
	 * Shows the processing dialog over the activity, replacing any one already open.
	 */
	public static void vDialogLoadingShowProcessing(Activity activity, boolean cancelable) {
		// Closes any dialog that is already open, so no earlier dialog stays on screen without a
		// reference to it.
		vDialogLoadingDismiss();
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_loadding);
		Window window = dialog.getWindow();
		if (window != null)
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView tvDialogLoading = (TextView) dialog.findViewById(R.id.tvDialogLoading);
		if (tvDialogLoading != null)
			tvDialogLoading.setText(R.string.textviewProcessing);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		mDialogLoading = dialog;
		dialog.show();
	}

	/**
	 * Closes the processing dialog, if one is open.
	 */
	public static void vDialogLoadingDismiss() {
		Dialog dialog = mDialogLoading;
		// The reference is cleared before dismissing, so a dismiss that throws still leaves no
		// stale reference.
		mDialogLoading = null;
		if (dialog != null) {
			try {
				if (dialog.isShowing())
					dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

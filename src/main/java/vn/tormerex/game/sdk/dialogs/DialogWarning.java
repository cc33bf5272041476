/*
 * Shows the warning saved from app info in a full-screen dialog straight from the constructor, or
 * does nothing when no warning is saved; the close button dismisses it.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * Shows the warning that app info carries, if any, with a close button.
 */
public class DialogWarning implements View.OnClickListener {
	private Dialog mDialog;

	public DialogWarning(Activity activity) {
		String warning = Utils.getWarning(activity);
		// With no warning saved, returns before building anything, so mDialog stays null and
		// nothing is shown.
		if (TextUtils.isStringNull(warning))
			return;
		mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_warning);
		// Cancelable, so the back key closes it as well as the close button.
		mDialog.setCancelable(true);
		((TextView) mDialog.findViewById(R.id.tvWarning)).setText(warning);
		mDialog.findViewById(R.id.ibClose).setOnClickListener(this);
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibClose)
			mDialog.dismiss();
	}
}

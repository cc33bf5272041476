/*
 * Runs the password recovery form, where the user types an email or phone number. Send is enabled
 * only while the field has text; it checks connectivity, then sends the request on a worker
 * thread. The reply is handled back on the UI thread in one of three ways. A success alert's OK
 * closes the form, any other status shows the server's message and leaves the form open, and a
 * missing or unreadable reply gives a retry toast. The header back button closes the form, and the
 * rule-of-use link opens DialogContentPolicy on top.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.AnimationUtils;
import vn.tormerex.game.sdk.utils.ColorUtils;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.ScreenUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;

public class DialogLossPassword implements View.OnClickListener {
	private Activity mActivity;
	private Dialog mDialog;
	private Button btSend;
	private EditText etEmailPhone;

	public DialogLossPassword(Activity activity) {
		mActivity = activity;
		vInitUI();
	}

	public void vInitUI() {
		mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		// Keeps the keyboard hidden when the form opens.
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_losspassword);
		mDialog.setCancelable(true);
		mDialog.show();
		TextView tvHeaderTitle = (TextView) mDialog
				.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(mActivity
				.getString(R.string.textviewLossPassword2));
		etEmailPhone = (EditText) mDialog.findViewById(R.id.etEmailPhone);
		ColorUtils.vSetHintColor(mActivity, etEmailPhone);
		btSend = (Button) mDialog.findViewById(R.id.btSend);
		etEmailPhone.addTextChangedListener(mTextWatcher);
		mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
		// All three clickable views go to onClick below, which picks the action by view id.
		mDialog.findViewById(R.id.btSend).setOnClickListener(this);
		mDialog.findViewById(R.id.tvRuleOfUse).setOnClickListener(this);
		ScreenUtils.vSetPadding(mActivity,
				mDialog.findViewById(R.id.layoutParent), 0, 20);
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			// Reads the field itself rather than s. Typing "a" enables Send, and deleting it back
			// to empty disables it again.
			if (etEmailPhone.getText().length() > 0)
				btSend.setEnabled(true);
			else
				btSend.setEnabled(false);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private void vRecoverPassword() {
		// Shown before the thread starts and closed at the end of the UI callback in every
		// outcome.
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
		new Thread(new Runnable() {
			public void run() {
				// The network call runs off the UI thread. Its result, which may be null, is
				// handed to runOnUiThread, because dialogs and toasts must be touched there.
				final JSONObject jsonObject = APIConnector.recoverPassword(
						mActivity, etEmailPhone.getText().toString());
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (jsonObject != null) {
							try {
								// Only status "success" closes the form, through the alert's OK.
								// Any other status shows the message and keeps the form open for
								// another try.
								if (jsonObject.getString("status").equals("success")) {
									Utils.openAlert(mActivity,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													mDialog.dismiss();
												}
											}, jsonObject.getString("message"),
											mActivity
													.getString(R.string.buttonOk));
								} else
									Utils.openAlert(mActivity,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}, jsonObject.getString("message"),
											mActivity
													.getString(R.string.buttonOk));
							} catch (Exception e) {
								// A missing status or message key throws and lands here, ending in
								// the same retry toast as a null reply.
								e.printStackTrace();
								ToastUtils.vToastErrorTryAgain(mActivity);
							}
						} else
							ToastUtils.vToastErrorTryAgain(mActivity);
						DialogUtils.vDialogLoadingDismiss();
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		AnimationUtils.vAnimationClick(v);
		if (v.getId() == R.id.ibHeaderLeft) {
			mDialog.dismiss();
		} else if (v.getId() == R.id.btSend) {
			// No request is made without a connection; a network error toast is shown instead.
			if(NetworkUtils.isInternetConnected(mActivity)){
			vRecoverPassword();
		}
			else{
				ToastUtils.vToastErrorNetwork(mActivity);
			}
		} else if (v.getId() == R.id.tvRuleOfUse) {
			new DialogContentPolicy(mActivity);
		}
	}
}

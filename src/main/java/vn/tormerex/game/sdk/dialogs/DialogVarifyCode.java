/*
 * Shows a full-screen dialog where the user types the verification code received after registering
 * by phone, and sends it to the server with the active token passed in by the caller. The
 * constructor builds and shows the dialog in vInit and only then attaches click handlers in
 * initEvent, because the listeners need the views that vInit looks up. Both server calls run on a
 * background thread and return to the UI thread to dismiss the loading dialog and act on the JSON
 * reply. A successful verify either reports the tokens through OnRegisterListener or hands over to
 * DialogVarifyOTP, and a successful resend replaces activeToken so the next verify uses the new
 * one.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.adapter.ListRegisterControlAdapter;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.ColorUtils;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.ScreenUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;

public class DialogVarifyCode {
	private Activity mActivity;

	/**
	 * Static, so the static dismiss() can reach it without an instance; each new DialogVarifyCode
	 * overwrites it, so dismiss() acts on the one built most recently.
	 */
	private static Dialog mDialog;
	EditText edVarifyCode;
	Button btnVarifyCode;
	TextView tvHeaderTitle, tvMessage;
	ImageButton imgBack;
	/**
	 * Bound to the looper of the thread that constructs this object; showMessage posts its delayed
	 * hide step through it.
	 */
	Handler hander = new Handler();
	Boolean isValidMail;
	Boolean isValidUsername;
	Boolean isValidPassword = true;
	ListRegisterControlAdapter adapter;
	LinearLayout lnVarifyCode;
	/**
	 * Token sent with every verify request; a successful sendCodeAgain overwrites it with the
	 * server's new active_token.
	 */
	String activeToken = "";
	Button btnSendCodeAgain;
	OnRegisterListener registerListener;

	public DialogVarifyCode(Activity activity,OnRegisterListener _registerListener,String _activeToken) {
		mActivity = activity;
		activeToken=_activeToken;
		registerListener=_registerListener;
		vInit();
		initEvent();
	}

	/**
	 * Creates the translucent full-screen dialog, shows it and then looks up its views; the verify
	 * button starts disabled and only mTextWatcher enables it.
	 */
	public void vInit() {
		mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_varify_code);
		mDialog.setCancelable(true);
		mDialog.show();
		edVarifyCode = (EditText) mDialog.findViewById(R.id.edVarifyCode);
		lnVarifyCode = (LinearLayout) mDialog.findViewById(R.id.lnVarifyCode);
		ColorUtils.vSetHintColor(mActivity, edVarifyCode);
		ScreenUtils.vSetPadding(mActivity, lnVarifyCode);
		btnVarifyCode = (Button) mDialog.findViewById(R.id.btVarify);
		btnSendCodeAgain=(Button) mDialog.findViewById(R.id.btSendCodeAgain);
		imgBack = (ImageButton) mDialog.findViewById(R.id.ibHeaderLeft);
		tvHeaderTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(mActivity.getString(R.string.varify));
		tvMessage = (TextView) mDialog.findViewById(R.id.tvMessage);
		edVarifyCode.addTextChangedListener(mTextWatcher);
		btnVarifyCode.setEnabled(false);
		
	}

	void initEvent() {
		imgBack.setOnClickListener(onclick);
		btnVarifyCode.setOnClickListener(onclick);
		btnSendCodeAgain.setOnClickListener(onclick);
	}

	/**
	 * Keeps the verify button enabled exactly while the code field holds text; typing one digit
	 * enables it and deleting it disables it again.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (edVarifyCode.getText().length() > 0) {
				btnVarifyCode.setEnabled(true);
			} else {
				btnVarifyCode.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Dispatches by view id. Back closes the dialog. Verify and resend each check connectivity
	 * first: when online they show the loading dialog and start their background request; when
	 * offline they only toast a network error.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ibHeaderLeft) {
				dismiss();
			}
			if (v.getId() == R.id.btVarify) {
				if (NetworkUtils.isInternetConnected(mActivity)) {

					DialogUtils.vDialogLoadingShowProcessing(mActivity, false);
					varify();
				} else {
					ToastUtils.vToastErrorNetwork(mActivity);
				}

			}
			if (v.getId() == R.id.btSendCodeAgain) {
				if (NetworkUtils.isInternetConnected(mActivity)) {

					DialogUtils.vDialogLoadingShowProcessing(mActivity, false);
					sendCodeAgain();
				} else {
					ToastUtils.vToastErrorNetwork(mActivity);
				}

			}

		}
	};
	/**
	 * Slides tvMessage in, then after time milliseconds (1500 at every call here) plays the
	 * slide-out animation and hides the view.
	 */
	void showMessage(final int time) {
		Animation a = AnimationUtils.loadAnimation(mActivity,
				R.anim.slide_down_in);

		tvMessage.setVisibility(View.VISIBLE);
		tvMessage.startAnimation(a);

		hander.postDelayed(new Runnable() {

			@Override
			public void run() {
				Animation a = AnimationUtils.loadAnimation(mActivity,
						R.anim.slide_up_out);

				tvMessage.startAnimation(a);
				tvMessage.setVisibility(View.GONE);

			}
		}, time);
	}

	/**
	 * Requests a new code by repeating the phone registration with the shared
	 * Utils.listControlRegisterByPhone controls on a worker thread, then handles the reply on the
	 * UI thread.
	 */
	void sendCodeAgain() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				final JSONObject data = APIConnector.registerByPhone(mActivity,Utils.listControlRegisterByPhone);
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							DialogUtils.vDialogLoadingDismiss();
							if (data != null) {
								// An error_code of 0 means success. The new active_token replaces
								// the old one and the server message is shown. Any other code only
								// shows the message.
								int errorcode = data.getInt("error_code");
								if (errorcode == 0) {
									activeToken=data.getString("active_token");
									String message = data.getString("message");
									tvMessage.setText(message);
									showMessage(1500);
								
								} else {
									String message = data.getString("message");
									tvMessage.setText(message);
									showMessage(1500);
								}
							} else {
								// A null reply shows the generic registration-failure toast. A
								// missing JSON key ends in the catch below and shows the same
								// toast.
								ToastUtils
								.vToastShort(
										mActivity,
										mActivity
										.getString(R.string.registerFail));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils
							.vToastShort(
									mActivity,
									mActivity
									.getString(R.string.registerFail));
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Sends the typed code with activeToken on a worker thread. The loading dialog opened in
	 * onclick is dismissed on the UI thread before the reply is read, so it closes on every path.
	 */
	void varify() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				final JSONObject data = APIConnector.varifyCode(mActivity, edVarifyCode.getText().toString(),activeToken);
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						try {
							DialogUtils.vDialogLoadingDismiss();
							if (data != null) {
								int errorcode = data.getInt("error_code");
								if (errorcode == 0) {

									String status=data.getString("status");
									// The status is trimmed and compared without regard to case.
									// Any success status other than confirm_otp completes
									// registration with access_token and vietid_token. confirm_otp
									// opens DialogVarifyOTP with the OTP token, message, SMS
									// syntax and phone number taken from the reply.
									if(!status.trim().equalsIgnoreCase("confirm_otp")){
										mDialog.dismiss();
										String accessToken=data.getString("access_token");
										String vietToken=data.getString("vietid_token");
										registerListener.onRegisterSuccessfull(accessToken, vietToken);
									}else{
										mDialog.dismiss();
										String otpToken=data.getString("otp_token");
										String message=data.getString("message");
										String syntax=data.getString("syntax");
										String phoneNumber=data.getString("phone_number");
										new DialogVarifyOTP(mActivity,registerListener,otpToken,message,syntax,phoneNumber);
									}
									

								} else {
									String message = data.getString("message");
									tvMessage.setText(message);
									showMessage(1500);
								}
							} else {
								ToastUtils
								.vToastShort(
										mActivity,
										mActivity
										.getString(R.string.registerFail));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils
							.vToastShort(
									mActivity,
									mActivity
									.getString(R.string.registerFail));
						}

					}
				});

			}
		}).start();
	}

	/**
	 * Closes the verify dialog built most recently; does nothing if none has been built yet.
	 */
	public static void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}

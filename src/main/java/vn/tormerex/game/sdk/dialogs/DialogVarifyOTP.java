/*
 * Shows a full-screen OTP dialog with two ways to confirm. The user can type an OTP and send it
 * with otpToken, or open a messaging app pre-filled with the SMS syntax and addressed to
 * phoneNumber. The constructor stores the values supplied by the server, substitutes a default
 * syntax when none is given, and then builds the views (vInit) before attaching listeners
 * (initEvent). The OTP check runs on a background thread and returns to the UI thread: a success
 * status reports the tokens through OnRegisterListener, and any other status shows the server
 * message in tvMessage.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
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
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;

public class DialogVarifyOTP {
	private Activity mActivity;

	/**
	 * Static and overwritten by each new instance, so the static dismiss() closes the OTP dialog
	 * built most recently.
	 */
	private static Dialog mDialog;
	EditText edVarifyOTP;
	Button btnVarifyCode;
	TextView tvHeaderTitle, tvMessage;
	ImageButton imgBack;
	Handler hander = new Handler();
	Boolean isValidMail;
	Boolean isValidUsername;
	Boolean isValidPassword = true;
	ListRegisterControlAdapter adapter;
	LinearLayout lnVarifyOTP;
	String otpToken = "";
	Button btnSendSMS;
	String message="";
	String sytax="";
	TextView tvOtpMessage;
	OnRegisterListener registerListener;
	String phoneNumber;

	public DialogVarifyOTP(Activity activity,OnRegisterListener _registerListener,String _otpToken,String _message,String _sytax,String _phoneNumber) {
		mActivity = activity;
		otpToken=_otpToken;
		registerListener=_registerListener;
		Log.e("message", _message);
		message=_message;
		sytax=_sytax;
		// When TextUtils.isStringNull reports no syntax, the SMS body becomes "sgt <" followed by
		// the defaultSyntax string and ">".
		if(TextUtils.isStringNull(_sytax)){
			sytax="sgt <"+activity.getString(R.string.defaultSyntax)+">";
		}
		phoneNumber=_phoneNumber;
		vInit();
		initEvent();
	}

	
	/**
	 * Builds and shows the dialog, then puts the server-supplied message into tvOtpMessage. The
	 * send button is left enabled whatever the field holds.
	 */
	public void vInit() {
		mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_varify_otp);
		mDialog.setCancelable(true);
		mDialog.show();
		edVarifyOTP = (EditText) mDialog.findViewById(R.id.edVarifyOTP);
		lnVarifyOTP = (LinearLayout) mDialog.findViewById(R.id.lnVarifyOTP);
		ColorUtils.vSetHintColor(mActivity, edVarifyOTP);
		ScreenUtils.vSetPadding(mActivity, lnVarifyOTP);
		btnVarifyCode = (Button) mDialog.findViewById(R.id.btSendOtp);
		btnSendSMS=(Button) mDialog.findViewById(R.id.btSendSms);
		imgBack = (ImageButton) mDialog.findViewById(R.id.ibHeaderLeft);
		tvHeaderTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(mActivity.getString(R.string.varifyOtp));
		tvMessage = (TextView) mDialog.findViewById(R.id.tvMessage);
		tvOtpMessage=(TextView) mDialog.findViewById(R.id.tvOtpMessage);
		tvOtpMessage.setText(message);
		
	}

	void initEvent() {
		imgBack.setOnClickListener(onclick);
		btnVarifyCode.setOnClickListener(onclick);
		btnSendSMS.setOnClickListener(onclick);
	}

	

	/**
	 * Back closes the dialog. Send checks connectivity and starts varifyOTP behind the loading
	 * dialog. Send-SMS needs no connectivity check and hands off to a messaging app.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ibHeaderLeft) {
				dismiss();
			}
			if (v.getId() == R.id.btSendOtp) {
				if (NetworkUtils.isInternetConnected(mActivity)) {

					DialogUtils.vDialogLoadingShowProcessing(mActivity, false);
					varifyOTP();
				} else {
					ToastUtils.vToastErrorNetwork(mActivity);
				}

			}
			if (v.getId() == R.id.btSendSms) {
				// ACTION_VIEW on an smsto: URI opens a messaging app addressed to phoneNumber.
				// sms_body pre-fills the syntax, and address repeats the number as an extra.
				Intent i=new Intent(android.content.Intent.ACTION_VIEW);
				Uri uri=Uri.parse("smsto:"+phoneNumber);
				i.setData(uri);
				i.putExtra("sms_body", sytax);
				i.putExtra("address", phoneNumber);
				mActivity.startActivity(i);

			}

		}
	};
	/**
	 * Shows tvMessage with a slide-in animation and hides it again with a slide-out after time
	 * milliseconds.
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
	 * Posts the typed OTP with otpToken on a worker thread, then handles the JSON reply on the UI
	 * thread after dismissing the loading dialog.
	 */
	void varifyOTP() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				final JSONObject data = APIConnector.varifyOTPCode(mActivity, edVarifyOTP.getText().toString(),otpToken);
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						try {
							DialogUtils.vDialogLoadingDismiss();
							if (data != null) {
	
										// No error_code is read here; status alone decides.
										// success (any case) ends registration with access_token
										// and vietid_token. Every other status shows the reply's
										// message for 1500 ms and leaves the dialog open.
										String status=data.getString("status");
										if(status.equalsIgnoreCase("success")){
											mDialog.dismiss();
											String accessToken=data.getString("access_token");
											String vietToken=data.getString("vietid_token");
											registerListener.onRegisterSuccessfull(accessToken, vietToken);
										}else{
											String message=data.getString("message");
											tvMessage.setText(message);
											showMessage(1500);
										}
								
								
							} else {
								// A null reply, or a missing key caught below, shows the generic
								// registration-failure toast.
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

	public static void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}

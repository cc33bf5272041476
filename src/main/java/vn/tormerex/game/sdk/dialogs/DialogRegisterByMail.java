/*
 * Shows a full-screen registration form whose input rows come from ListRegisterControlAdapter and
 * whose register, switch-to-phone and Facebook buttons sit in a list footer. The constructor
 * builds and shows the dialog, then wires one shared click listener, and the adapter's validity
 * callbacks turn the register button on or off. Pressing register sends the collected rows to
 * APIConnector.registerByMail on a worker thread and handles the JSON reply back on the UI thread.
 * The reply either hands tokens to the OnRegisterListener, opens OTP verification or shows the
 * server message. The same listener object is passed on to whichever follow-up dialog opens.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.adapter.ListRegisterControlAdapter;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.ScreenUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;

public class DialogRegisterByMail {
	/**
	 * Static, so each new instance replaces it, and the static dismiss() closes only the most
	 * recently built dialog of this class.
	 */
	private static Dialog mDialog;
	private Activity mActivity;
	ListView lvlistControl;
	Button btnRegister, btnRegisterByFacbook,
			btnRegisterByPhone;
	ImageButton imgBack;
	TextView tvHeaderTitle, tvMessage,tvContentPolicy;
	LinearLayout lnRegisterContainer;
	OnRegisterListener registerListener;
	ListRegisterControlAdapter adapter;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, so showMessage's
	 * delayed hide runs there; build this class on the main thread.
	 */
	Handler hander = new Handler();
	Boolean isValidPassword = true, isValidUsername, isValidMail;

	/**
	 * vInit must run before initEvent, because initEvent attaches listeners to views that vInit
	 * looks up.
	 */
	public DialogRegisterByMail(Activity activity,
			OnRegisterListener registerListener) {
		this.mActivity = activity;
		this.registerListener = registerListener;
		vInit();
		initEvent();
	}

	public void vInit() {
		mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_register_by_mail);
		mDialog.setCancelable(true);
		mDialog.show();
		lvlistControl = (ListView) mDialog.findViewById(R.id.lvlistControl);
		ScreenUtils.vSetPadding(mActivity, lvlistControl);
		LayoutInflater inFlater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated against the list so it gets list layout params, but not attached; addFooterView
		// attaches it below.
		View footer = inFlater.inflate(
				R.layout.list_footer_register_by_mail_or_phone, lvlistControl,
				false);
		btnRegister = (Button) footer.findViewById(R.id.btnRegister);
		btnRegisterByFacbook = (Button) footer
				.findViewById(R.id.btnRegisterByFacebook);
		btnRegisterByPhone = (Button) footer
				.findViewById(R.id.btnRegisterByPhoneOrMail);
		// The adapter reports whether the entered rows pass its checks, and checkDataOk or
		// checkDataFail enables or disables register, so the button follows the latest check.
		adapter = new ListRegisterControlAdapter(
				Utils.listControlRegisterByMail, mActivity,
				new OnDataRegisterSuccess() {

					@Override
					public void checkDataOk() {
						btnRegister.setEnabled(true);

					}

					@Override
					public void checkDataFail() {
						btnRegister.setEnabled(false);
					}
				});
		// The Facebook option stays visible only when the login parameter string contains
		// "facebook"; a GONE view cannot be clicked even though initEvent still attaches its
		// listener.
		if (!Utils.getLoginBig4Param(mActivity)
				.contains("facebook"))btnRegisterByFacbook.setVisibility(View.GONE);
		// The footer is added before setAdapter, an order that older ListView versions require.
		lvlistControl.addFooterView(footer);
		lvlistControl.setAdapter(adapter);
		imgBack = (ImageButton) mDialog.findViewById(R.id.ibHeaderLeft);
		tvHeaderTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(mActivity.getString(R.string.register));
		tvMessage = (TextView) mDialog.findViewById(R.id.tvMessage);
		tvContentPolicy = (TextView) mDialog.findViewById(R.id.tvContentPolicy);
	}

	void initEvent() {
		imgBack.setOnClickListener(onclick);
		btnRegister.setOnClickListener(onclick);
		btnRegisterByPhone.setOnClickListener(onclick);
		btnRegisterByFacbook.setOnClickListener(onclick);
		tvContentPolicy.setOnClickListener(onclick);
	}

	/**
	 * One listener serves all five clickable views and branches on view ID; the checks are
	 * separate ifs, but a view has one ID, so one branch runs per click.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back goes through the static dismiss, closing whichever dialog mDialog currently
			// holds.
			if (v.getId() == R.id.ibHeaderLeft) {
				dismiss();
			}
			if (v.getId() == R.id.btnRegister) {
				// entered data containing an encoded space is rejected
				if (!ListRegisterControlAdapter.getData().contains("%20")) {
				// The loading dialog opened here is closed at the start of register's UI-thread
				// callback.
				if (NetworkUtils.isInternetConnected(mActivity)) {
					DialogUtils.vDialogLoadingShowProcessing(mActivity, false);
					register();
				} else
					ToastUtils.vToastErrorNetwork(mActivity);
				}
				else ToastUtils.vToastShort(mActivity, mActivity.getString(R.string.toastErrorRegFormat));
			}
			// Switches to phone registration: this dialog closes and a new DialogRegisterByPhone
			// gets the same listener.
			if (v.getId() == R.id.btnRegisterByPhoneOrMail) {
				mDialog.dismiss();
				new DialogRegisterByPhone(mActivity, registerListener);
			}
			// Facebook signup is handed to the listener, and the dialog closes only when a
			// connection is present.
			if (v.getId() == R.id.btnRegisterByFacebook) {
				if (NetworkUtils.isInternetConnected(mActivity)) {
					mDialog.dismiss();
					registerListener.onRegisterFacebook();
				} else
					ToastUtils.vToastErrorNetwork(mActivity);
			}
			if (v.getId() == R.id.tvContentPolicy) {
				if (NetworkUtils.isInternetConnected(mActivity)) {
					new DialogContentPolicy(mActivity);
				} else
					ToastUtils.vToastErrorNetwork(mActivity);
			}
		}
	};

	/**
	 * time is in milliseconds; with 1500 the message shows for about 1.5 s after the slide-in
	 * starts, then slides up and is hidden.
	 */
	void showMessage(int time) {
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

	void register() {

		// The network call runs off the UI thread, and views are touched only inside
		// runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final JSONObject data = APIConnector.registerByMail(mActivity,
						adapter.getListControl());
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							DialogUtils.vDialogLoadingDismiss();
							if (data != null) {
								int errorcode = data.getInt("error_code");
								if (errorcode == 0) {
									String status = data.getString("status");
									// A reply with error_code 0 whose trimmed status is not
									// "confirm_otp" (any case) counts as a finished registration
									// and must carry access_token and vietid_token.
									if (!status.trim().equalsIgnoreCase(
											"confirm_otp")) {
										mDialog.dismiss();
										String accessToken = data
												.getString("access_token");
										String vietToken = data
												.getString("vietid_token");
										registerListener.onRegisterSuccessfull(
												accessToken, vietToken);
									} else {
										// "confirm_otp" means an OTP step is needed, and these
										// four fields are passed on to DialogVarifyOTP.
										mDialog.dismiss();
										String otpToken = data
												.getString("otp_token");
										String message = data
												.getString("message");
										String syntax = data
												.getString("syntax");
										String phoneNumber = data
												.getString("phone_number");
										new DialogVarifyOTP(
												mActivity,
												registerListener,
												otpToken,
												message, syntax, phoneNumber);
									}
								} else {
									// A nonzero error_code keeps the dialog open so the input can
									// be corrected, with the server message shown for 1.5 s.
									String message = data.getString("message");
									tvMessage.setText(message);
									showMessage(1500);
								}
							} else
								ToastUtils
										.vToastShort(
												mActivity,
												mActivity
														.getString(R.string.registerFail));
						} catch (Exception e) {
							// A missing key or wrong type in the reply throws JSONException and
							// ends here with the generic failure toast.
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
	 * Static, so other code can close the form without a reference; it does nothing if no dialog
	 * was ever built.
	 */
	public static void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}
}

/*
 * Presents the same registration layout as the mail dialog but fills it with the phone field list,
 * and relabels the footer buttons so the main one requests a code and the other switches to mail
 * signup. The constructor shows the dialog and wires a shared click listener, and the adapter's
 * validity callbacks turn the code button on or off. Pressing it sends the rows to
 * APIConnector.registerByPhone on a worker thread. On success the returned active_token opens
 * DialogVarifyCode; otherwise the server message or a generic failure toast is shown.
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

public class DialogRegisterByPhone {
	/**
	 * Separate from DialogRegisterByMail's own static field; each new instance of this class
	 * replaces it, and dismiss() closes only the latest one.
	 */
	private static Dialog mDialog;
	private Activity mActivity;
	ListView lvlistControl;
	Button btnRegister, btnRegisterByFacebook,
			btnRefisterByMail;
	ImageButton imgBack;
	TextView tvHeaderTitle, tvMessage,tvContentPolicy;
	LinearLayout lnRegisterContainer;
	OnRegisterListener registerListener;
	ListRegisterControlAdapter adapter;
	Handler hander = new Handler();
	Boolean isValidPassword = true, isValidUsername, isValidMail;

	public DialogRegisterByPhone(Activity activity,
			OnRegisterListener registerListener) {
		this.mActivity = activity;
		this.registerListener = registerListener;
		vInit();
		initEvent();
	}

	/**
	 * Reuses dialog_register_by_mail, so the view IDs match the mail dialog and only the labels
	 * and the control list differ.
	 */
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
		View footer = inFlater.inflate(
				R.layout.list_footer_register_by_mail_or_phone, lvlistControl,
				false);
		btnRegister = (Button) footer.findViewById(R.id.btnRegister);
		// The main button is relabelled to request a code, since success here leads to
		// DialogVarifyCode.
		btnRegister.setText(mActivity.getString(R.string.getCode));
		btnRegisterByFacebook = (Button) footer
				.findViewById(R.id.btnRegisterByFacebook);
		btnRefisterByMail = (Button) footer
				.findViewById(R.id.btnRegisterByPhoneOrMail);
		// This footer button shares its ID with the mail dialog's switch-to-phone button, and here
		// it leads back to mail registration.
		btnRefisterByMail.setText(R.string.email);
		// Validity callbacks from the adapter enable or disable the code button after each check
		// of the phone rows.
		adapter = new ListRegisterControlAdapter(
				Utils.listControlRegisterByPhone, mActivity,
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
		// The Facebook option is hidden unless the login parameter string contains "facebook".
		if (!Utils.getLoginBig4Param(mActivity)
				.contains("facebook"))btnRegisterByFacebook.setVisibility(View.GONE);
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
		btnRefisterByMail.setOnClickListener(onclick);
		tvContentPolicy.setOnClickListener(onclick);
		btnRegisterByFacebook.setOnClickListener(onclick);
	}

	/**
	 * Dispatches by view ID, so one branch matches each click.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ibHeaderLeft) {
				dismiss();
			}
			// Unlike the mail form, no check for encoded spaces runs before sending.
			if (v.getId() == R.id.btnRegister) {
				if (NetworkUtils.isInternetConnected(mActivity)) {
					DialogUtils.vDialogLoadingShowProcessing(mActivity, false);
					register();
				} else
					ToastUtils.vToastErrorNetwork(mActivity);
			}
			// Closes this dialog and opens mail registration with the same listener, so the two
			// dialogs can swap back and forth, each replacing its own class's static mDialog.
			if (v.getId() == R.id.btnRegisterByPhoneOrMail) {
				mDialog.dismiss();
				new DialogRegisterByMail(mActivity, registerListener);
			}
			if (v.getId() == R.id.btnRegisterByFacebook) {
				if (NetworkUtils.isInternetConnected(mActivity)) {
					mDialog.dismiss();
					registerListener.onRegisterFacebook();
				} else{
					ToastUtils.vToastErrorNetwork(mActivity);
				}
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
	 * The duration is in milliseconds; register passes 1500.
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

		// The request runs on a worker thread and its result is applied through runOnUiThread,
		// where the loading dialog is closed first.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final JSONObject data = APIConnector.registerByPhone(mActivity,
						adapter.getListControl());
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							DialogUtils.vDialogLoadingDismiss();
							if (data != null) {
								int errorcode = data.getInt("error_code");
								// error_code 0 requires active_token and message; the message is
								// shown as a toast and DialogVarifyCode continues with the token.
								if (errorcode == 0) {
									String activeToken = data
											.getString("active_token");
									String message = data
											.getString("message");
									ToastUtils.vToastShort(mActivity, message);
									mDialog.dismiss();
									new DialogVarifyCode(mActivity, registerListener, activeToken);
								} else {
									// On a server error the form stays open with the message shown
									// for 1.5 s.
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
							// Missing or mistyped reply fields end here with the generic failure
							// toast.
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
	 * Closes the latest dialog of this class if one was built.
	 */
	public static void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}

}

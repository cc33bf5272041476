/*
 * Ties login, payment and the MySoha button to one activity. The constructor binds the store's
 * billing service, whose connection fills the static mService and isInAppBillingConnected, and
 * onDestroy undoes that binding. login loads app info once on a worker thread, stores it and then
 * opens DialogLogin, while pay and payMonthCard open DialogPayment. onActivityResult routes two
 * request codes: the companion app's token goes into DialogLogin, and store purchases go into
 * vVerifyPurchase, which reports through DialogPayment's static listeners or keeps the purchase
 * for a retry.
 */
package vn.tormerex.game.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tormerex.game.sdk.dialogs.DialogLogin;
import vn.tormerex.game.sdk.dialogs.DialogPayment;
import vn.tormerex.game.sdk.model.RegisterControlModel;
import vn.tormerex.game.sdk.mysoha.MysohaButton;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.AccountDB;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.LogUtils;
import vn.tormerex.game.sdk.utils.PaymentFailedDB;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * The SDK object a game (through PlatformSoha) creates once per activity: login, logout, payment,
 * the floating MySoha button, and the activity callbacks the SDK needs.
 */
public class SohaSDK {
	/**
	 * Request codes that onActivityResult checks: 888 for the companion app's return, 1001 for a
	 * store purchase; a result with any other code is ignored.
	 */
	public static final int REQUEST_CODE_SOHAGAME = 888;
	public static final int REQUEST_CODE_IAP = 1001;
	public static final String EXTRA_TOKEN = "vcc.com.sohagame.EXTRA_TOKEN";

	/** False until app info is loaded; DialogLogin clears it after each login. */
	public static boolean isInitedInfo = false;
	/**
	 * These fields are static, so they reflect the last connection made by any SohaSDK instance;
	 * onServiceConnected sets them, and onServiceDisconnected and onDestroy clear them.
	 */
	public static boolean isInAppBillingConnected = false;
	public static IInAppBillingService mService;

	/**
	 * Static, so at most one button exists at a time across activities; showMysohaButton and
	 * hideMysohaButton keep this reference in step with the view tree.
	 */
	private static MysohaButton mMysohaButton;

	private Activity mActivity;
	private DialogLogin mDialogLogin;
	/**
	 * Holds whether bindService returned true, so onDestroy unbinds only a binding that was
	 * actually made.
	 */
	private boolean mIsBillingBound;

	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			// Stays false if asInterface returned null.
			isInAppBillingConnected = mService != null;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			isInAppBillingConnected = false;
		}
	};

	public SohaSDK(Activity activity) {
		mActivity = activity;

		// Binding only starts here; the service object arrives later, in onServiceConnected, so
		// mService is null until isInAppBillingConnected turns true.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		mIsBillingBound = mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		// logSend runs on its own thread so it does not block the constructor; nothing waits for
		// it or reads a result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				APIConnector.logSend(mActivity);
			}
		}).start();
	}

	/**
	 * Opens the login dialog, loading app info first when it is not loaded yet.
	 */
	public void login(final DialogLogin.OnLoginListener onLoginListener) {
		// With app info already loaded, the dialog opens at once without a server call.
		if (isInitedInfo) {
			mDialogLogin = new DialogLogin(mActivity, onLoginListener);
			return;
		}
		// Otherwise a loading dialog covers the screen while getAppInfo runs on a worker thread,
		// and the dialog steps that follow go back to the main thread through runOnUiThread.
		DialogUtils.vDialogLoadingShowProcessing(mActivity, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject appInfo = APIConnector.getAppInfo(mActivity);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						// Each failure reports through onLoginFailed and leaves isInitedInfo
						// false, so the next login call asks the server again. The failures are:
						// no response, a status other than "success" (passing on the server's
						// message), or JSON missing a key.
						if (appInfo == null) {
							onLoginListener.onLoginFailed("Cannot connect to server");
							return;
						}
						try {
							if (!appInfo.getString("status").equals("success")) {
								onLoginListener.onLoginFailed(appInfo.getString("message"));
								return;
							}
							// vSaveAppInfo throws JSONException on the first missing key, landing
							// in the catch before isInitedInfo is set; values saved before that
							// key stay saved.
							vSaveAppInfo(appInfo);
						} catch (JSONException e) {
							e.printStackTrace();
							onLoginListener.onLoginFailed("Cannot parse the JSON data");
							return;
						}
						// Set only after every value was saved, and the dialog opens right after,
						// still on the main thread.
						isInitedInfo = true;
						mDialogLogin = new DialogLogin(mActivity, onLoginListener);
					}
				});
			}
		}).start();
	}

	/**
	 * Three strings go to Utils storage, the two register field arrays become static lists on
	 * Utils, and the accounts array replaces whatever AccountDB held.
	 */
	private void vSaveAppInfo(JSONObject appInfo) throws JSONException {
		Utils.saveIconGame(mActivity, appInfo.getString("icon"));
		Utils.saveLoginBig4Param(mActivity, appInfo.getString("login_big4"));
		Utils.saveWarning(mActivity, appInfo.getString("warning"));
		Utils.listControlRegisterByMail = vGetRegisterControls(appInfo.getJSONArray("register_by_mail"));
		Utils.listControlRegisterByPhone = vGetRegisterControls(appInfo.getJSONArray("register_by_phone"));

		JSONArray accounts = appInfo.getJSONArray("accounts");
		AccountDB accountDB = new AccountDB(mActivity);
		// Clearing first makes the table match the server's list exactly; an empty accounts array
		// leaves it empty.
		accountDB.vClear();
		for (int i = 0; i < accounts.length(); i++) {
			accountDB.vInsert(accounts.getJSONObject(i).getString("email"),
					accounts.getJSONObject(i).getString("access_token"));
		}
		accountDB.close();
	}

	/**
	 * Turns each entry with name, label, is_require and is_encode_base64 into a
	 * RegisterControlModel, keeping the order. An empty array gives an empty list, and one entry
	 * lacking a key throws and aborts the whole list.
	 */
	private static List<RegisterControlModel> vGetRegisterControls(JSONArray fields) throws JSONException {
		List<RegisterControlModel> controls = new ArrayList<RegisterControlModel>();
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			controls.add(new RegisterControlModel(field.getString("name"), field.getString("label"),
					field.getInt("is_require"), field.getInt("is_encode_base64")));
		}
		return controls;
	}

	/**
	 * Forgets the saved access token and any open sign-in session, then reports success.
	 */
	public void logout(DialogLogin.OnLogoutListener onLogoutListener) {
		// The token is overwritten with an empty string, and any active Facebook session has its
		// token cleared and is dropped; nothing here reports failure, so the listener always hears
		// success.
		Utils.saveSoapAccessToken(mActivity, "");
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}
		onLogoutListener.onLogoutSuccessful();
	}

	public void pay(DialogPayment.OnPayServerSideListener onPayServerSideListener) {
		// The last argument picks the month-card list of payment methods; DialogPayment fetches
		// and shows itself from its constructor.
		new DialogPayment(mActivity, onPayServerSideListener, false);
	}

	public void payMonthCard(DialogPayment.OnPayServerSideListener onPayServerSideListener) {
		new DialogPayment(mActivity, onPayServerSideListener, true);
	}

	public void setUserConfig(String areaId, String roleId, String roleName, String roleLevel) {
		Utils.saveUserConfig(mActivity, areaId, roleId, roleName, roleLevel);
	}

	public void onResume() {
		LogUtils.logGameState(mActivity, "resume");
		// mDialogLogin stays null until login has opened the dialog, so earlier resume and
		// new-intent events only log or are dropped.
		if (mDialogLogin != null)
			mDialogLogin.onResume();
	}

	public void onPause() {
		LogUtils.logGameState(mActivity, "pause");
	}

	public void onDestroy() {
		// Unbinds only if the bind succeeded, but clears the static fields either way, including a
		// connection that another SohaSDK instance set up.
		if (mIsBillingBound) {
			mActivity.unbindService(mServiceConn);
			mIsBillingBound = false;
		}
		mService = null;
		isInAppBillingConnected = false;
	}

	public void onNewIntent(Intent intent) {
		if (mDialogLogin != null)
			mDialogLogin.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SOHAGAME) {
			// the companion app hands back its token, which logs in as the MySoha return does
			if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
				DialogLogin.vLoginConnector(true, data.getStringExtra(EXTRA_TOKEN), "6");
			}
		} else if (requestCode == REQUEST_CODE_IAP) {
			// A missing RESPONSE_CODE reads as 0 through the default, so OK results with code 0 or
			// with no code both go on to verification.
			if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == 0) {
				vVerifyPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			}
		}
	}

	/**
	 * Verifies a store purchase with the portal; one it does not verify is kept in PaymentFailedDB
	 * so that DialogPaymentFailed can try it again.
	 */
	private void vVerifyPurchase(final String purchaseData, final String dataSignature) {
		final String developerPayload;
		try {
			// The payload is read from the purchase JSON; null or non-JSON purchase data ends
			// here, before anything is stored for retry.
			developerPayload = new JSONObject(purchaseData).getString("developerPayload");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject jsonObject = APIConnector.paymentIAPVerify(mActivity, developerPayload, purchaseData,
						dataSignature);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						try {
							// Success needs a non-null response with status "success". The order
							// id then goes to the game's server-side listener, the processing
							// notice is shown, and the payment dialog closes.
							if (jsonObject != null && jsonObject.getString("status").equals("success")) {
								DialogPayment.mOnPayServerSideListener.onPaySuccessful(jsonObject.getString("order_id"),
										DialogPayment.mOnTransactionInGameListener);
								DialogPayment.mOnTransactionInGameListener.onProcessing();
								DialogPayment.mDialog.dismiss();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached on no response, any other status, or a JSON error; the purchase
						// is saved with its payload and signature so DialogPaymentFailed can send
						// it again.
						PaymentFailedDB db = new PaymentFailedDB(mActivity);
						db.vInsert(developerPayload, purchaseData, dataSignature);
						db.close();
						DialogPayment.vShowError(mActivity.getString(R.string.textviewReVerifyPaymentIAP));
					}
				});
			}
		}).start();
	}

	/**
	 * Puts the floating MySoha button over the game, once.
	 */
	public static void showMysohaButton(Activity activity) {
		// Returns early when the button is already attached in this same activity; otherwise any
		// old button is detached before a new one is made for this activity.
		if (mMysohaButton != null && mMysohaButton.getContext() == activity && mMysohaButton.getParent() != null)
			return;
		hideMysohaButton();
		mMysohaButton = new MysohaButton(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(mMysohaButton);
	}

	/**
	 * Clears the reference even when the button was never attached, so the next show builds a
	 * fresh one.
	 */
	public static void hideMysohaButton() {
		if (mMysohaButton != null && mMysohaButton.getParent() != null)
			((ViewGroup) mMysohaButton.getParent()).removeView(mMysohaButton);
		mMysohaButton = null;
	}
}

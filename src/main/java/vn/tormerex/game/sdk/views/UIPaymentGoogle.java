/*
 * Builds a Google Play in-app purchase panel with the same grid or gallery layout and filling as
 * the bank panel. Clicking a package asks the server to create an order through vPaymentCreate.
 * That method passes the package's order info and the server's returned data to vGooglePay, which
 * starts the purchase flow on SohaSDK's billing service. The purchase result returns to the
 * activity, not to this class. All state is static and shared with whichever panel was constructed
 * last.
 */
package vn.tormerex.game.sdk.views;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.SohaSDK;
import vn.tormerex.game.sdk.adapter.PaymentPackageAdapter;
import vn.tormerex.game.sdk.adapter.PaymentPackageAdapterItem;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.ScreenUtils;
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;

public class UIPaymentGoogle extends LinearLayout {
	private static PaymentPackageAdapter paymentPackageAdapter;
	private static TextView tvMessage, tvMessageBonus;
	private static View rootView;
	static Activity mActivity;
	private static int mIndex;

	// Constructor for XML
	public UIPaymentGoogle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the activity that inflates the layout, behind any theme wrapper (a dialog's)
		while (!(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		mActivity = (Activity) context;
		vInitUI();
	}

	public UIPaymentGoogle(Activity activity, int index) {
		super(activity);
		mActivity = activity;
		mIndex = index;
		vInitUI();
	}
	
	// Initialization
	private void vInitUI() {
		LayoutInflater li = mActivity.getLayoutInflater();
		rootView = li.inflate(R.layout.ui_payment_grid, null);
		this.addView(rootView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));

		tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
		tvMessageBonus = (TextView) rootView.findViewById(R.id.tvMessageBonus);
	}

	public static void vInitData(JSONArray payList) {
		try {
			// A bad index or a missing key stops the fill with only a printed trace, the same as
			// in the other payment panels.
			JSONObject jsonObject = payList.getJSONObject(mIndex);

			if (jsonObject.getString("status").equals("available")) {
				String bonusMessage = jsonObject.getString("bonus_message");
				tvMessageBonus.setVisibility(TextUtils.isStringNull(bonusMessage) ? View.GONE : View.VISIBLE);
				tvMessageBonus.setText(bonusMessage);

				/** Fill data */
				paymentPackageAdapter = new PaymentPackageAdapter(mActivity);
				JSONArray list = jsonObject.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					// Only the current price is passed, and the old-price argument is always empty
					// here.
					paymentPackageAdapter.add(new PaymentPackageAdapterItem(list.getJSONObject(i)
							.getString("order_info"), list.getJSONObject(i).getString("image"), list.getJSONObject(i)
							.getString("price"), "", list.getJSONObject(i).getString("point"), list.getJSONObject(i)
							.getString("old_point"), "", ""));
				}
				paymentPackageAdapter.notifyDataSetChanged();

				if (ScreenUtils.isPortrait(mActivity)) {
					// GRID POTRAIT
					GridView gv = (GridView) rootView.findViewById(R.id.gv);
					gv.setAdapter(paymentPackageAdapter);
					gv.setOnItemClickListener(mOnItemClick);
				} else {
					// GALLERY LANDSCAPE
					Gallery gallery = (Gallery) rootView.findViewById(R.id.gallery);
					gallery.setAdapter(paymentPackageAdapter);
					gallery.setOnItemClickListener(mOnItemClick);
					// Three packages select the middle one. Any other count shifts the gallery
					// left by the same width-based margin used for the bank packages.
					if (paymentPackageAdapter.getCount() == 3) {
						// chon the giua
						gallery.setSelection(1);
					} else {
						/** Lam cho the 1 nam vi tri giua */
						DisplayMetrics metrics = new DisplayMetrics();
						WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
						wm.getDefaultDisplay().getMetrics(metrics);
						
						ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) gallery.getLayoutParams();

						int leftMargin = -(metrics.widthPixels / 2 + ((ScreenUtils.getScreenWidth(mActivity) / 3) - (ScreenUtils
								.getScreenWidth(mActivity) / 8)));					
						mlp.setMargins(leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
					}
				}
			} else {
				tvMessage.setText(jsonObject.getString("message"));
				tvMessage.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
			if (NetworkUtils.isInternetConnected(mActivity)) {
				// While a create request is in flight the flag is false, so extra taps get a retry
				// toast instead of starting a second order.
				if (isEnableButtonPay) {
					PaymentPackageAdapterItem ppai = paymentPackageAdapter.getItem(position);

					vPaymentCreate(ppai.orderInfo);

					Logger.e("orderInfo = " + ppai.orderInfo);
				} else {
					ToastUtils.vToastErrorTryAgain(mActivity);
				}
			} else {
				ToastUtils.vToastErrorNetwork(mActivity);
			}
		}
	};
	
	static boolean isEnableButtonPay = true;
	private static void vPaymentCreate(final String orderInfo) {
		// Cleared before the thread starts, so the guard is already closed when a quick second tap
		// is checked.
		isEnableButtonPay = false;
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final JSONObject jsonObject = APIConnector.paymentIAPCreate(mActivity, orderInfo);

				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						if (jsonObject != null) {
							try {

								// The server returns the order id as the "data" string; if the key
								// is missing, a retry toast is shown instead.
								String orderId = jsonObject.getString("data");
								
								// The package's order info is used as the Play product id, and the
								// server order id becomes the developer payload.
								vGooglePay(orderInfo, orderId);

								Logger.e("orderId = " + orderId);
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.vToastErrorTryAgain(mActivity);
							}
						} else {
							ToastUtils.vToastErrorTryAgain(mActivity);
						}
						
						// The Handler is created on the UI thread, so the guard reopens 500 ms
						// after the reply is handled, whether it succeeded or not.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								isEnableButtonPay = true;
							}
						}, 500);
					}
				});
			}
		}).start();
	}

	/**
	 * Returns without a purchase, showing a retry toast, when the billing service is not connected
	 * or not bound.
	 */
	static void vGooglePay(String productId, String developerPayload) {
		
		/** check that in-app billing is available */
		if (!SohaSDK.isInAppBillingConnected || SohaSDK.mService == null) {			
			ToastUtils.vToastErrorTryAgain(mActivity);
			return;
		}
		
		try {
			// Uses billing API version 3 and the "inapp" type; the result comes back to
			// SohaSDK.onActivityResult under REQUEST_CODE_IAP.
			Bundle buyIntentBundle = SohaSDK.mService.getBuyIntent(3, mActivity.getPackageName(), productId,
					"inapp", developerPayload);

			// If the bundle has no BUY_INTENT entry, the null intent fails on the next line and
			// lands in the catch below.
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

			// The fill-in intent is empty and all flag values are zero, so only the request code
			// distinguishes this result.
			mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), SohaSDK.REQUEST_CODE_IAP,
					new Intent(), 0, 0, 0);
			Logger.e("called Google Play, product = " + productId + ", " + developerPayload);
		} catch (Exception e) {
			
			/** check if not logged in to a Google account */
			if (TextUtils.isStringNull(Utils.getUserEmail(mActivity))) {
				// After any failure, an empty stored user email is taken to mean that no Google
				// account is signed in, and this gets its own long toast; otherwise a retry toast
				// is shown.
				ToastUtils.vToastLong(mActivity, mActivity.getString(R.string.toastErrorNotLoginGoogle));
			} else {
				ToastUtils.vToastErrorTryAgain(mActivity);
			}
			
			e.printStackTrace();
		}

	}
}

/*
 * Shows the payment packages from one entry of a JSON list, as a grid in portrait or a gallery in
 * landscape, and runs a purchase when one is tapped. A constructor inflates the layout and sets
 * the shared static fields. vInitData must come after it, because it reads rootView, the text
 * views, mActivity and mIndex. vInitData fills the adapter and binds mOnItemClick. A tap opens an
 * alert that leads either to vPaymentScoin or to a web view. vPaymentScoin calls the server on a
 * background thread, then reports on the UI thread through DialogPayment's static listeners and
 * dialog.
 */
package vn.tormerex.game.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
import vn.tormerex.game.sdk.adapter.PaymentPackageAdapter;
import vn.tormerex.game.sdk.adapter.PaymentPackageAdapterItem;
import vn.tormerex.game.sdk.dialogs.DialogPayment;
import vn.tormerex.game.sdk.dialogs.DialogWebview;
import vn.tormerex.game.sdk.server.API;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.AlertUtils;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.ScreenUtils;
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * All state is held in static fields, so only the most recently constructed instance is live.
 * Building a second one repoints rootView, the text views and mIndex at the new layout, and vInitData
 * then fills only that one.
 */
public class UIPaymentScoin extends LinearLayout {

	private static TextView tvMessage;
	private static TextView tvMessageBonus;
	private static View rootView;
	static Activity mActivity;
	/**
	 * Selects which entry of the pay list vInitData reads. The XML constructor never sets it, so
	 * it keeps the last value set, or 0 if none was.
	 */
	private static int mIndex;
	static boolean mIsMonthCard;
	/**
	 * Replaced on each filled vInitData call; the click handler looks items up by position in
	 * whichever adapter was built last.
	 */
	static PaymentPackageAdapter paymentPackageAdapter;

	/**
	 * Constructor for XML: takes mActivity from the inflating context.
	 */
	public UIPaymentScoin(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the activity that inflates the layout, behind any theme wrapper (a dialog's)
		while (!(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		mActivity = (Activity) context;
		vInitUI();
	}

	public UIPaymentScoin(Activity pActivity, int pIndex, boolean pIsMonthCard) {
		super(pActivity);
		mActivity = pActivity;
		mIndex = pIndex;
		mIsMonthCard = pIsMonthCard;
		vInitUI();
	}

	private void vInitUI() {
		// Inflated with a null parent, so any layout params on the XML root are dropped; the next
		// line supplies MATCH_PARENT on both axes instead.
		rootView = mActivity.getLayoutInflater().inflate(R.layout.ui_payment_grid, null);
		this.addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
		tvMessageBonus = (TextView) rootView.findViewById(R.id.tvMessageBonus);
	}

	/**
	 * Reads only the entry at index mIndex. A missing index or key throws JSONException, which is
	 * printed and leaves the grid empty with no message shown.
	 */
	public static void vInitData(JSONArray pPayList) {
		try {
			JSONObject jsonObject = pPayList.getJSONObject(mIndex);
			// Only status "available" fills the package list; any other status shows the entry's
			// message and leaves the grid unbound.
			if (jsonObject.getString("status").equals("available")) {
				String bonusMessage = jsonObject.getString("bonus_message");
				tvMessageBonus.setVisibility(TextUtils.isStringNull(bonusMessage) ? View.GONE : View.VISIBLE);
				tvMessageBonus.setText(bonusMessage);

				paymentPackageAdapter = new PaymentPackageAdapter(mActivity);
				JSONArray list = jsonObject.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					// Each item needs all eight keys. One missing key throws mid-loop and skips
					// the binding below, so no partly filled adapter is shown.
					paymentPackageAdapter.add(new PaymentPackageAdapterItem(list.getJSONObject(i).getString("order_info"), list.getJSONObject(i).getString("image"), list.getJSONObject(i).getString("price"), list.getJSONObject(i).getString("old_price"), list.getJSONObject(i).getString("point"), list.getJSONObject(i).getString("old_point"), list.getJSONObject(i)
							.getString("no_enough"), list.getJSONObject(i).getString("buy_scoin")));
				}
				paymentPackageAdapter.notifyDataSetChanged();
				// Portrait binds R.id.gv and landscape binds R.id.gallery, so the layout for each
				// orientation must contain that view.
				if (ScreenUtils.isPortrait(mActivity)) {
					GridView gv = (GridView) rootView.findViewById(R.id.gv);
					gv.setAdapter(paymentPackageAdapter);
					gv.setOnItemClickListener(mOnItemClick);
				} else {
					Gallery gallery = (Gallery) rootView.findViewById(R.id.gallery);
					gallery.setAdapter(paymentPackageAdapter);
					gallery.setOnItemClickListener(mOnItemClick);
					// With exactly three packages, selecting position 1 puts the middle one in
					// focus; any other count uses the margin shift instead.
					if (paymentPackageAdapter.getCount() == 3) {
						gallery.setSelection(1);
					} else {
						DisplayMetrics metrics = new DisplayMetrics();
						WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
						wm.getDefaultDisplay().getMetrics(metrics);
						// Shift the gallery left in landscape so the items start near the center
						MarginLayoutParams mlp = (MarginLayoutParams) gallery.getLayoutParams();
						// Integer math, e.g. if both widths are 1080: 1080/2 + (1080/3 - 1080/8) =
						// 540 + (360 - 135) = 765, giving a left margin of -765.
						mlp.setMargins(-(metrics.widthPixels / 2 + ((ScreenUtils.getScreenWidth(mActivity) / 3) - (ScreenUtils.getScreenWidth(mActivity) / 8))), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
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
		public void onItemClick(AdapterView<?> parent, View view, int pPosition, long id) {
			if (NetworkUtils.isInternetConnected(mActivity)) {
				final PaymentPackageAdapterItem paymentPackageAdapterItem = paymentPackageAdapter.getItem(pPosition);
				// When noEnough is "0", confirming pays with orderInfo; any other value shows a
				// message built from buyScoin and opens the buy-Scoin page instead.
				if (paymentPackageAdapterItem.noEnough.equals("0")) {
					AlertUtils.vOpenAlert(mActivity, mActivity.getString(R.string.textviewConfirmPayment), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							vPaymentScoin(paymentPackageAdapterItem.orderInfo);
						}
					});
				} else {
					AlertUtils.vOpenAlert(mActivity, String.format(mActivity.getString(R.string.textviewBuyScoinToPayment), paymentPackageAdapterItem.buyScoin), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passes mIsMonthCard through to the web view dialog.
							new DialogWebview(mActivity, API.getURLBuyScoin(mActivity, paymentPackageAdapterItem.buyScoin), mIsMonthCard);
						}
					});
				}
			} else {
				ToastUtils.vToastErrorNetwork(mActivity);
			}
		}
	};

	static void vPaymentScoin(final String pOrderInfo) {
		// The loading dialog is shown before the thread starts and dismissed first on the UI
		// thread, whatever the result.
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The server call runs off the UI thread; its result is handled via runOnUiThread
				// because it touches dialogs and toasts.
				final JSONObject jsonObject = APIConnector.paymentScoin(mActivity, pOrderInfo);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						if (jsonObject != null) {
							try {
								// On success, the pay listener gets the order_id, then the
								// transaction listener is told it is processing, then the payment
								// dialog closes. Any other status only toasts the message and
								// keeps the dialog open.
								if (jsonObject.getString("status").equals("success")) {
									DialogPayment.mOnPayServerSideListener.onPaySuccessful(jsonObject.getString("order_id"), DialogPayment.mOnTransactionInGameListener);
									DialogPayment.mOnTransactionInGameListener.onProcessing();
									DialogPayment.mDialog.dismiss();
								} else {
									Utils.toast(mActivity, jsonObject.getString("message"));
								}
							} catch (JSONException e) {
								// A response missing an expected key shows a retry toast and
								// leaves the payment dialog open.
								e.printStackTrace();
								ToastUtils.vToastErrorTryAgain(mActivity);
							}
						} else {
							// A null response counts as failure: the listener is told and the
							// payment dialog is closed.
							DialogPayment.mOnPayServerSideListener.onPayFailed();
							DialogPayment.mDialog.dismiss();
						}
					}
				});
			}
		}).start();
	}
}

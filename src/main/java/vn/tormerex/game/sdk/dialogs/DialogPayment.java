/*
 * Builds the payment dialog and fills it from the server. The constructor stores the activity and
 * listeners in static fields and builds the views. vInitData then fetches the payment list on a
 * worker thread and, back on the main thread, shows the dialog and the chosen tab. vShowTab
 * rebuilds the tab list and swaps in the view for the chosen entry's type, handing each view the
 * whole pay list. Since the state is static, a new DialogPayment replaces the references of the
 * last, and SohaSDK.vVerifyPurchase uses mDialog and both listeners directly.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.adapter.PaymentTabAdapter;
import vn.tormerex.game.sdk.adapter.PaymentTabAdapterItem;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.AlertUtils;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.PaymentFailedDB;
import vn.tormerex.game.sdk.views.UIPaymentBank;
import vn.tormerex.game.sdk.views.UIPaymentCard;
import vn.tormerex.game.sdk.views.UIPaymentGoogle;
import vn.tormerex.game.sdk.views.UIPaymentScoin;

/**
 * The payment screen: one tab per payment method that the portal offers, each showing the
 * matching UIPayment view. The views and the result handlers reach it through its static fields.
 */
public class DialogPayment implements View.OnClickListener {
	public static Dialog mDialog;
	/**
	 * Set by each constructor. The dismiss listener calls onDismissDialog on it, so the game hears
	 * of every close: the back arrow, a cancel, a failed load, or a verified purchase.
	 */
	public static OnPayServerSideListener mOnPayServerSideListener;
	/**
	 * Built anew for each dialog; onProcessing puts the processing notice over the game and
	 * onFinished removes it, ignoring the order id.
	 */
	public static OnTransactInGameListener mOnTransactionInGameListener;

	private static Activity mActivity;
	private static ListView lvTab;
	private static FrameLayout rlBody;
	private static TextView tvMessage;
	private static JSONArray mPayList;
	private static boolean mIsMonthCard;
	/**
	 * The notice added over the activity content, kept so it can be removed again; null when none
	 * is shown.
	 */
	private static View mProcessingView;

	public DialogPayment(Activity activity, OnPayServerSideListener onPayServerSideListener, boolean isMonthCard) {
		mActivity = activity;
		mOnPayServerSideListener = onPayServerSideListener;
		mOnTransactionInGameListener = new OnTransactInGameListener() {
			@Override
			public void onProcessing() {
				vShowProcessing();
			}

			@Override
			public void onFinished(String orderId) {
				vHideProcessing();
			}
		};
		vInitUI();
		// First load, tab 0, not a reload, so the dialog is shown once the list arrives.
		vInitData(false, 0, isMonthCard);
	}

	private void vInitUI() {
		// Full-screen translucent theme; the dialog is shown only later, by vInitData, once the
		// server has answered.
		mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_payment);
		mDialog.setCancelable(true);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mOnPayServerSideListener.onDismissDialog();
			}
		});
		((TextView) mDialog.findViewById(R.id.tvHeaderTitle)).setText(mActivity.getString(R.string.textviewPayment));
		mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
		lvTab = (ListView) mDialog.findViewById(R.id.lvTab);
		rlBody = (FrameLayout) mDialog.findViewById(R.id.rlBody);
		tvMessage = (TextView) mDialog.findViewById(R.id.tvMessage);
		lvTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				vShowTab(position);
			}
		});
	}

	/**
	 * Loads the payment methods and shows tab {@code tab}. The first load shows the dialog; a
	 * reload (after coin was bought, say) refreshes the one already shown. A portal that cannot be
	 * reached ends the payment as failed.
	 */
	public static void vInitData(final boolean reload, final int tab, final boolean isMonthCard) {
		// Set before loading so vShowTab builds scoin and bank views for the same kind of list
		// that was fetched.
		mIsMonthCard = isMonthCard;
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject jsonObject = APIConnector.getPaymentMethod(mActivity, isMonthCard);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						// With no response the payment ends: the game hears onPayFailed and then,
						// through the dismiss listener, onDismissDialog.
						if (jsonObject == null) {
							mOnPayServerSideListener.onPayFailed();
							mDialog.dismiss();
							return;
						}
						// On reload the dialog is already showing, so show is skipped.
						if (!reload)
							mDialog.show();
						try {
							// A failure status shows the server's message and returns before the
							// failed-purchase check; a JSON error is only printed, and the check
							// still runs.
							if (!jsonObject.getString("status").equals("success")) {
								vShowError(jsonObject.getString("message"));
								return;
							}
							mPayList = jsonObject.getJSONArray("pay_list");
							// Falls back to tab 0 when the requested tab is past the end, so tab 3
							// of a two-entry list shows tab 0. An empty pay_list still calls
							// vShowTab(0), whose getJSONObject(0) throws and is caught there.
							vShowTab(tab < mPayList.length() ? tab : 0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						vOfferPaymentFailed();
					}
				});
			}
		}).start();
	}

	/**
	 * Rebuilds the tab adapter on each call so only the selected row is marked, then replaces the
	 * body with the view for that entry's type. A type other than scoin, card, bank or google
	 * leaves the body empty.
	 */
	private static void vShowTab(int selected) {
		try {
			PaymentTabAdapter tabAdapter = new PaymentTabAdapter(mActivity);
			for (int i = 0; i < mPayList.length(); i++) {
				tabAdapter.add(new PaymentTabAdapterItem(mPayList.getJSONObject(i).getString("name"), i == selected));
			}
			lvTab.setAdapter(tabAdapter);

			String type = mPayList.getJSONObject(selected).getString("type");
			rlBody.removeAllViews();
			if (type.equals("scoin")) {
				rlBody.addView(new UIPaymentScoin(mActivity, selected, mIsMonthCard));
				UIPaymentScoin.vInitData(mPayList);
			} else if (type.equals("card")) {
				rlBody.addView(new UIPaymentCard(mActivity, selected));
				UIPaymentCard.vInitData(mPayList);
			} else if (type.equals("bank")) {
				rlBody.addView(new UIPaymentBank(mActivity, selected, mIsMonthCard));
				UIPaymentBank.vInitData(mPayList);
			} else if (type.equals("google")) {
				rlBody.addView(new UIPaymentGoogle(mActivity, selected));
				UIPaymentGoogle.vInitData(mPayList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Store purchases that the portal has not verified yet wait in PaymentFailedDB; offers to
	 * verify them again.
	 */
	private static void vOfferPaymentFailed() {
		// Only counts rows; the cursor and database close before any alert opens, and the alert
		// offers DialogPaymentFailed when at least one row waits.
		PaymentFailedDB db = new PaymentFailedDB(mActivity);
		Cursor cursor = db.vGet();
		int count = cursor.getCount();
		cursor.close();
		db.close();
		if (count > 0) {
			AlertUtils.vOpenAlert(mActivity, mActivity.getString(R.string.textviewReVerifyPaymentIAP),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new DialogPaymentFailed(mActivity);
						}
					});
		}
	}

	/**
	 * Shows a message at the top of the dialog for a few seconds.
	 */
	public static void vShowError(String message) {
		tvMessage.setText(message);
		tvMessage.setVisibility(View.VISIBLE);
		tvMessage.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_down_in));
		// new Handler() uses the calling thread's looper, so this has to run on the main thread,
		// as the callers shown do.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tvMessage.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_up_out));
				tvMessage.setVisibility(View.GONE);
			}
		}, 3000);
	}

	/**
	 * The notice over the game while the game completes a paid order.
	 */
	private static void vShowProcessing() {
		// Removes any earlier notice first, so repeated onProcessing calls leave a single notice
		// over the content view.
		vHideProcessing();
		mProcessingView = LayoutInflater.from(mActivity).inflate(R.layout.layout_processing, null);
		((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mProcessingView);
	}

	private static void vHideProcessing() {
		if (mProcessingView != null && mProcessingView.getParent() != null)
			((ViewGroup) mProcessingView.getParent()).removeView(mProcessingView);
		mProcessingView = null;
	}

	@Override
	public void onClick(View v) {
		// The header's back arrow closes the dialog, which also fires the dismiss listener.
		if (v.getId() == R.id.ibHeaderLeft)
			mDialog.dismiss();
	}

	/**
	 * Implemented on the game side; onPaySuccessful passes the order id along with the listener
	 * that shows and clears the processing notice.
	 */
	public interface OnPayServerSideListener {
		void onPaySuccessful(String orderId, OnTransactInGameListener onTransactInGameListener);

		void onPayFailed();

		void onDismissDialog();
	}

	public interface OnTransactInGameListener {
		void onFinished(String orderId);

		void onProcessing();
	}
}

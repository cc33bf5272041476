/*
 * Builds a card top-up panel: a grid of card packages, with a footer that holds a card-type
 * spinner, card number and serial fields, and a confirm button. A constructor inflates the layout
 * and wires up the footer. The static vInitData then fills the grid and the spinner from entry
 * mIndex of the server pay list. Confirm stays disabled until the inputs are filled in. Pressing
 * it checks connectivity and runs vPaymentCard, which calls the server off the UI thread and
 * reports the outcome through DialogPayment's static listeners and dialog. Views and values are
 * static, so the panel built last is the one all of these act on.
 */
package vn.tormerex.game.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.adapter.PaymentPackageCardAdapter;
import vn.tormerex.game.sdk.adapter.PaymentPackageCardAdapterItem;
import vn.tormerex.game.sdk.dialogs.DialogPayment;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.ColorUtils;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.ScreenUtils;
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;

public class UIPaymentCard extends LinearLayout implements View.OnClickListener {
	private static PaymentPackageCardAdapter paymentPackageCardAdapter;
	private static TextView tvMessage, tvMessageBonus;
	private static Spinner spCardType;
	private static Button btConfirm;
	private static int mIndex;
	private View footerView;

	private static GridViewWithHeaderAndFooter gv;
	static Activity mActivity;
	static EditText etCardNumber, etCardSerial;
	/**
	 * Starts empty and is set only by the spinner; the text watcher keeps confirm disabled while
	 * it is empty.
	 */
	static String cardTypeValue = "";

	// Constructor for XML
	public UIPaymentCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the activity that inflates the layout, behind any theme wrapper (a dialog's)
		while (!(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		mActivity = (Activity) context;
		vInitUI();
	}

	public UIPaymentCard(Activity activity, int index) {
		super(activity);
		mActivity = activity;
		mIndex = index;
		vInitUI();
	}

	// Initialization
	private void vInitUI() {
		LayoutInflater li = mActivity.getLayoutInflater();
		View v = li.inflate(R.layout.ui_payment_card, null);
		this.addView(v,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));

		gv = (GridViewWithHeaderAndFooter) v.findViewById(R.id.gv);
		tvMessage = (TextView) v.findViewById(R.id.tvMessage);
		tvMessageBonus = (TextView) v.findViewById(R.id.tvMessageBonus);

		// footer
		footerView = LayoutInflater.from(mActivity).inflate(R.layout.ui_footer_payment_card, null);
		spCardType = (Spinner) footerView.findViewById(R.id.spCardType);
		etCardNumber = (EditText) footerView.findViewById(R.id.etCardNumber);
		etCardSerial = (EditText) footerView.findViewById(R.id.etCardSerial);
		btConfirm = (Button) footerView.findViewById(R.id.btConfirm);
		ScreenUtils.vSetPadding(mActivity, footerView.findViewById(R.id.layoutParent), 0, 20);
		gv.addFooterView(footerView);

		// Both fields share one watcher, so an edit to either field re-checks whether confirm can
		// be enabled.
		etCardNumber.addTextChangedListener(mTextWatcher);
		etCardSerial.addTextChangedListener(mTextWatcher);

		/** Change hint color */
		ColorUtils.vSetHintColor(mActivity, etCardNumber);
		ColorUtils.vSetHintColor(mActivity, etCardSerial);

		btConfirm.setOnClickListener(this);
	}

	/**
	 * Entry mIndex must have status "available"; it then needs "list" and "card_types", and any
	 * missing key aborts the rest with only a printed trace.
	 */
	public static void vInitData(JSONArray payList) {
		try {
			// A bad index, or a missing status, list or card_types key, ends the fill at that step
			// with only a printed trace.
			JSONObject jsonObject = payList.getJSONObject(mIndex);

			if (jsonObject.getString("status").equals("available")) {
				String bonusMessage = jsonObject.getString("bonus_message");
				tvMessageBonus.setVisibility(TextUtils.isStringNull(bonusMessage) ? View.GONE : View.VISIBLE);
				tvMessageBonus.setText(bonusMessage);

				/** Fill data */
				paymentPackageCardAdapter = new PaymentPackageCardAdapter(mActivity);
				JSONArray list = jsonObject.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					paymentPackageCardAdapter.add(new PaymentPackageCardAdapterItem(list.getJSONObject(i).getString(
							"order_info"), list.getJSONObject(i).getString("image"), list.getJSONObject(i).getString(
							"price"), list.getJSONObject(i).getString("point"), list.getJSONObject(i).getString(
							"old_point")));
				}
				paymentPackageCardAdapter.notifyDataSetChanged();
				// The adapter is attached only after every package has been added, so the grid
				// receives the complete list in one go.
				gv.setAdapter(paymentPackageCardAdapter);

				// spinner
				final ArrayList<String> cardTypesValue = new ArrayList<String>();
				final ArrayList<String> cardTypesDisplay = new ArrayList<String>();
				JSONArray cardTypes = jsonObject.getJSONArray("card_types");
				for (int i = 0; i < cardTypes.length(); i++) {
					cardTypesValue.add(cardTypes.getJSONObject(i).getString("value"));
					cardTypesDisplay.add(cardTypes.getJSONObject(i).getString("display"));
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_view,
						R.id.spinnerItem, cardTypesDisplay);
				spCardType.setAdapter(adapter);
				spCardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// Only the two text fields are checked here, because cardTypeValue has
						// just been set from the selected spinner item.
						cardTypeValue = cardTypesValue.get(arg2);
						if (TextUtils.isStringNull(etCardNumber.getText().toString().trim())
								|| TextUtils.isStringNull(etCardSerial.getText().toString().trim())) {
							btConfirm.setEnabled(false);
						} else {
							btConfirm.setEnabled(true);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			} else {
				tvMessage.setText(jsonObject.getString("message"));
				tvMessage.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Confirm is enabled only when the trimmed number, the trimmed serial and the card
			// type are all non-empty. For example, a serial of spaces alone keeps it disabled.
			if (TextUtils.isStringNull(etCardNumber.getText().toString().trim())
					|| TextUtils.isStringNull(etCardSerial.getText().toString().trim())
					|| TextUtils.isStringNull(cardTypeValue)) {
				btConfirm.setEnabled(false);
			} else {
				btConfirm.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private static void vPaymentCard() {
		// The loading dialog opens before the worker thread starts, and the UI-thread callback
		// dismisses it first on every path.
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The server call blocks, so it runs on a new thread. Its result is passed back
				// through runOnUiThread because dialogs and listeners are touched next.
				final JSONObject jsonObject = APIConnector.paymentCard(mActivity, etCardNumber.getText().toString()
						.trim(), etCardSerial.getText().toString().trim(), cardTypeValue);

				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						if (jsonObject != null) {
							try {
								// On "success", the server-side listener receives the order id
								// together with the in-game listener, then the game is told the
								// payment is processing, and only then is the payment dialog
								// closed.
								if (jsonObject.getString("status").equals("success")) {
									/** pay ok */

									/** callback action pay to server */
									DialogPayment.mOnPayServerSideListener.onPaySuccessful(jsonObject.getString("order_id"),
											DialogPayment.mOnTransactionInGameListener);

									/** cho ingame biet da hoan tat: de show notice */
									DialogPayment.mOnTransactionInGameListener.onProcessing();

									DialogPayment.mDialog.dismiss();
								} else {
									// Any other status shows the server's message in the payment
									// dialog and keeps it open so the user can try again.
									DialogPayment.vShowError(jsonObject.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A reply missing status, order_id or message shows a retry toast
								// and leaves the payment dialog open.
								ToastUtils.vToastErrorTryAgain(mActivity);
							}
						} else {
							/** callback action pay failed to server */
							DialogPayment.mOnPayServerSideListener.onPayFailed();

							// A null reply is reported as a failed payment to the server-side
							// listener, and the dialog is then closed.
							DialogPayment.mDialog.dismiss();
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// The panel registers itself only on btConfirm, and this id check ignores clicks from any
		// other view.
		if (v.getId() == R.id.btConfirm) {
			if (NetworkUtils.isInternetConnected(mActivity)) {
				vPaymentCard();
			} else {
				ToastUtils.vToastErrorNetwork(mActivity);
			}
		}
	}
}

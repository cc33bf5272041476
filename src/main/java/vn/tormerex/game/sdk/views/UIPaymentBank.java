/*
 * Builds a payment panel that lists bank purchase packages from one entry of a server pay list and
 * opens a web payment dialog for the chosen package. A constructor inflates the grid layout and
 * keeps its message views in static fields. The static vInitData must be called afterwards to fill
 * the adapter and attach it to a GridView in portrait or a Gallery in landscape. All state is
 * static, so the most recently constructed panel is the one that vInitData and the click listener
 * act on.
 */
package vn.tormerex.game.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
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
import vn.tormerex.game.sdk.adapter.PaymentPackageAdapter;
import vn.tormerex.game.sdk.adapter.PaymentPackageAdapterItem;
import vn.tormerex.game.sdk.dialogs.DialogWebview;
import vn.tormerex.game.sdk.server.API;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.ScreenUtils;
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;

public class UIPaymentBank extends LinearLayout {
	private static PaymentPackageAdapter paymentPackageAdapter;
	private static TextView tvMessage, tvMessageBonus;
	private static View rootView;
	private static Activity mActivity;
	private static int mIndex;
	private static boolean mIsMonthCard;
	
	// Constructor for XML
	public UIPaymentBank(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the activity that inflates the layout, behind any theme wrapper (a dialog's)
		while (!(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		// This constructor leaves mIndex and mIsMonthCard at their current static values, which
		// are 0 and false if the other constructor has never run.
		mActivity = (Activity) context;
		vInitUI();
	}

	public UIPaymentBank(Activity activity, int index, boolean isMonthCard) {
		super(activity);
		mActivity = activity;
		mIndex = index;
		mIsMonthCard = isMonthCard;
		vInitUI();
	}

	// Initialization
	private void vInitUI() {
		LayoutInflater li = mActivity.getLayoutInflater();
		// Inflating with a null parent drops the layout root's own layout parameters, so addView
		// supplies MATCH_PARENT in both directions instead.
		rootView = li.inflate(R.layout.ui_payment_grid, null);
		this.addView(rootView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));

		tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
		tvMessageBonus = (TextView) rootView.findViewById(R.id.tvMessageBonus);
	}

	/**
	 * Reads entry mIndex of payList; "status" must be "available" to show packages, otherwise the
	 * entry's "message" is shown instead. Any missing key stops filling at that point and is only
	 * printed.
	 */
	public static void vInitData(JSONArray payList) {
		try {
			// An mIndex past the end of payList throws JSONException, so nothing is shown and the
			// trace is only printed.
			JSONObject jsonObject = payList.getJSONObject(mIndex);

			if (jsonObject.getString("status").equals("available")) {
				String bonusMessage = jsonObject.getString("bonus_message");
				// A null or blank bonus message hides the bonus line instead of showing an empty
				// one.
				tvMessageBonus.setVisibility(TextUtils.isStringNull(bonusMessage) ? View.GONE : View.VISIBLE);
				tvMessageBonus.setText(bonusMessage);

				/** Fill data */
				paymentPackageAdapter = new PaymentPackageAdapter(mActivity);
				JSONArray list = jsonObject.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					// Every package object must carry all six keys read here, or the loop stops at
					// that package with the earlier ones already added. The last two constructor
					// arguments are always empty.
					paymentPackageAdapter.add(new PaymentPackageAdapterItem(list.getJSONObject(i)
							.getString("order_info"), list.getJSONObject(i).getString("image"), list.getJSONObject(i)
							.getString("price"), list.getJSONObject(i).getString("old_price"), list.getJSONObject(i)
							.getString("point"), list.getJSONObject(i).getString("old_point"), "", ""));
				}
				paymentPackageAdapter.notifyDataSetChanged();

				// The orientation is read once, at fill time, so a later rotation keeps whichever
				// view was set up here.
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
					// With exactly three packages, selecting index 1 puts the middle card in the
					// centre without shifting the view.
					if (paymentPackageAdapter.getCount() == 3) {
						// chon the giua
						gallery.setSelection(1);
					} else {
						/** Lam cho the 1 nam vi tri giua */
						DisplayMetrics metrics = new DisplayMetrics();
						WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
						wm.getDefaultDisplay().getMetrics(metrics);

						ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) gallery.getLayoutParams();

						// For any other count, the gallery is pulled left by half the display
						// width plus a third minus an eighth of the screen width. If both widths
						// are 1080, that gives 540 + (360 − 135) = 765, so the margin is −765.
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

	/**
	 * The grid and the gallery share this listener, and the clicked position indexes straight into
	 * the adapter that was filled last.
	 */
	private static AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
			// When the device is offline, only a network-error toast is shown and no dialog opens.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				PaymentPackageAdapterItem ppai = paymentPackageAdapter.getItem(position);

				/** go to bank */
				new DialogWebview(mActivity, API.getURLPayATM(mActivity, ppai.orderInfo), mIsMonthCard);
			} else {
				ToastUtils.vToastErrorNetwork(mActivity);
			}
		}
	};
}

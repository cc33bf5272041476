/*
 * Shows a fullscreen list of entries read from PaymentFailedDB, one adapter item per stored row.
 * The dialog is held in a public static field, so the latest instance is the one reachable from
 * outside. When the table is empty, the dialog is dismissed as soon as it opens.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.adapter.PaymentFailedAdapter;
import vn.tormerex.game.sdk.adapter.PaymentFailedAdapterItem;
import vn.tormerex.game.sdk.utils.AnimationUtils;
import vn.tormerex.game.sdk.utils.PaymentFailedDB;
import vn.tormerex.game.sdk.utils.ScreenUtils;

public class DialogPaymentFailed implements View.OnClickListener {
	public static Dialog mDialog;
	private Activity mActivity;
	private PaymentFailedAdapter adapter;
	private ListView lv;

	public DialogPaymentFailed(Activity activity) {
		mActivity = activity;
		vInitUI();
	}

	public void vInitUI() {
		mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_payment_failed);
		mDialog.setCancelable(true);
		mDialog.show();
		TextView tvHeaderTitle = (TextView) mDialog
				.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle
				.setText(mActivity.getString(R.string.textviewRecharge));
		lv = (ListView) mDialog.findViewById(R.id.lv);
		mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
		ScreenUtils.vSetPadding(mActivity,
				mDialog.findViewById(R.id.layoutParent), 0, 20);
		vInitData();
	}

	private void vInitData() {
		adapter = new PaymentFailedAdapter(mActivity);
		PaymentFailedDB db = new PaymentFailedDB(mActivity);
		Cursor dbCursor = db.vGet();
		// With zero rows the dialog that was just shown is dismissed, but the adapter is still
		// built and attached below.
		if (dbCursor.getCount() > 0) {
			int noOfRows = 0;
			if (dbCursor != null)
				dbCursor.moveToFirst();
			// The loop stops at the cursor's end or after getCount rows, whichever comes first;
			// with 3 rows it adds 3 items.
			while (!dbCursor.isAfterLast() && noOfRows < dbCursor.getCount()) {
				noOfRows++;
				// Columns 0 to 4 are read by position as strings, in the order
				// PaymentFailedAdapterItem's constructor takes them.
				adapter.add(new PaymentFailedAdapterItem(dbCursor
						.getString(0),
						dbCursor.getString(1),
						dbCursor.getString(2),
						dbCursor.getString(3),
						dbCursor.getString(4)));
				dbCursor.moveToNext();
			}
		} else {
			mDialog.dismiss();
		}
		// Cursor and database are closed only after every row has been copied into the adapter, so
		// the list holds no open cursor.
		dbCursor.close();
		db.close();
		adapter.notifyDataSetChanged();
		lv.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		AnimationUtils.vAnimationClick(v);
		if (v.getId() == R.id.ibHeaderLeft) {
			mDialog.dismiss();
		}
	}
}

/*
 * Shows a full-screen list of the accounts stored in AccountDB, together with game and SDK version
 * labels. vInitUI builds and shows the dialog, registers a dismiss listener and then calls
 * vInitData to fill the list. The activity, dialog and list are static, so vInitData can be called
 * again from elsewhere to reload rows into the dialog built most recently. Whenever the dialog
 * closes, whether by the back button, by cancel or because the database is empty,
 * DialogLogin.vInitMultiAccount runs.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.adapter.UserAdapter;
import vn.tormerex.game.sdk.adapter.UserAdapterItem;
import vn.tormerex.game.sdk.utils.AccountDB;
import vn.tormerex.game.sdk.utils.AnimationUtils;
import vn.tormerex.game.sdk.utils.AppUtils;
import vn.tormerex.game.sdk.utils.ScreenUtils;

public class DialogViewMoreAccount implements View.OnClickListener {
	private static Activity mActivity;
	public static Dialog mDialog;

	private static ListView lvAccounts;

	public DialogViewMoreAccount(Activity activity) {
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
		mDialog.setContentView(R.layout.dialog_view_more_account);
		mDialog.setCancelable(true);
		mDialog.show();

		TextView tvHeaderTitle = (TextView) mDialog
				.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(mActivity.getString(R.string.textviewChooseAccount));
		lvAccounts = (ListView) mDialog.findViewById(R.id.lvAccounts);

		mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
		ScreenUtils.vSetPadding(mActivity,
				mDialog.findViewById(R.id.layoutParent), 0, 20);
		
		// Registered before vInitData runs, so the dismissal triggered by an empty database also
		// reaches DialogLogin.vInitMultiAccount.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				DialogLogin.vInitMultiAccount();
			}
			
		});

		TextView tvGameVersion = (TextView) mDialog
				.findViewById(R.id.tvGameVersion);
		TextView tvSDKVersion = (TextView) mDialog
				.findViewById(R.id.tvSDKVersion);
		tvGameVersion
		.setText(String.format(mActivity.getString(R.string.textviewFormatGameVersion),
						AppUtils.getAppversionName(mActivity)));
		tvSDKVersion
		.setText(String.format(mActivity
				.getString(R.string.textviewFormatSDKVersion),
				mActivity.getString(R.string.sdkVersion)));

		vInitData();
	}

	/**
	 * Copies every stored row into a new UserAdapter, using the first three columns as the item's
	 * strings with the flag set to false, and installs the adapter on lvAccounts. With no rows it
	 * dismisses the dialog instead, but it still closes the cursor and database and sets the empty
	 * adapter.
	 */
	public static void vInitData() {
		UserAdapter mUserAdapter = new UserAdapter(mActivity);
		AccountDB accountDB = new AccountDB(mActivity);
		Cursor dbCursor = accountDB.vGet();
		if (dbCursor.getCount() > 0) {
			int noOfRows = 0;
			if (dbCursor != null) {
				dbCursor.moveToFirst();
			}
			// Stops at the cursor end or after getCount() rows, whichever comes first; three
			// stored rows give three add calls.
			while (!dbCursor.isAfterLast() && (noOfRows < dbCursor.getCount())) {
				noOfRows++;
				mUserAdapter
				.add(new UserAdapterItem(dbCursor.getString(0), dbCursor
						.getString(1), dbCursor.getString(2), false));
				dbCursor.moveToNext();
			}
		} else {
			mDialog.dismiss();
		}
		dbCursor.close();
		accountDB.close();
		lvAccounts.setAdapter(mUserAdapter);
	}

	@Override
	public void onClick(View v) {
		AnimationUtils.vAnimationClick(v);
		if (v.getId() == R.id.ibHeaderLeft) {
			mDialog.dismiss();
		}
	}

}

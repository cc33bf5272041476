/*
 * Shows saved login accounts as list rows and handles taps on them, one row per UserAdapterItem.
 * Tapping a normal account row logs in with its stored token or, if it has none, by email. Its
 * remove button asks for confirmation, deletes the token and the database row, then reloads the
 * account list that is open. An item flagged isMoreAccount is drawn as a plain link row, and both
 * of its tap targets open DialogViewMoreAccount.
 */
package vn.tormerex.game.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.dialogs.DialogLogin;
import vn.tormerex.game.sdk.dialogs.DialogViewMoreAccount;
import vn.tormerex.game.sdk.utils.AccountDB;
import vn.tormerex.game.sdk.utils.AlertUtils;
import vn.tormerex.game.sdk.utils.AnimationUtils;
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.Utils;
import vn.tormerex.game.sdk.utils.VietTokenManager;

public class UserAdapter extends ArrayAdapter<UserAdapterItem> {
	/**
	 * Backing list for getCount and getItem. Only entries passed through add() land here, so other
	 * ArrayAdapter mutators leave the shown rows unchanged.
	 */
	private List<UserAdapterItem> arrayList = new ArrayList<UserAdapterItem>();
	private Activity mActivity;

	public UserAdapter(Activity activity) {
		super(activity, 0);
		mActivity = activity;
	}

	@Override
	public void add(UserAdapterItem object) {
		arrayList.add(object);
		// Also passes the item to the parent, which by default notifies attached views that the
		// data changed.
		super.add(object);
	}

	@Override
	public int getCount() {
		return this.arrayList.size();
	}

	@Override
	public UserAdapterItem getItem(int index) {
		return this.arrayList.get(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so each row's
		// listeners are bound to its own item.
		View v = inflater.inflate(R.layout.row_account, parent, false);
		RelativeLayout rlAccount=(RelativeLayout)v.findViewById(R.id.rlAccount);
		TextView tvUserEmail = (TextView) v.findViewById(R.id.tvUserEmail);
		ImageButton ibRemove = (ImageButton) v.findViewById(R.id.ibRemove);
		final UserAdapterItem item = getItem(position);
		tvUserEmail.setText(item.userEmail);
		tvUserEmail.setTypeface(null, item.isMoreAccount ? Typeface.NORMAL
				: Typeface.BOLD);
		// Black2 is used only for a saved account without a token; token accounts and the
		// more-accounts row are green. Example: an email-only item shows bold black2 text.
		tvUserEmail.setTextColor(!item.isMoreAccount
				&& TextUtils.isStringNull(item.userAccessToken) ? mActivity
				.getResources().getColor(R.color.black2) : mActivity
				.getResources().getColor(R.color.green));
		ibRemove.setImageResource(item.isMoreAccount ? R.drawable.ic_small_next_green
				: R.drawable.ic_small_close_green);
		ibRemove.setBackgroundColor(mActivity
				.getResources()
				.getColor(
						item.isMoreAccount ? R.color.transparent
								: R.color.button_close));
		// The divider v is hidden on the more-accounts row and vTop on the first row, so position
		// 0 has no top separator.
		v.findViewById(R.id.v).setVisibility(
				item.isMoreAccount ? View.GONE : View.VISIBLE);
		v.findViewById(R.id.vTop).setVisibility(
				position == 0 ? View.GONE : View.VISIBLE);
		rlAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationUtils.vAnimationClick(v);
				if (item.isMoreAccount) {
					new DialogViewMoreAccount(mActivity);
				} else {
					// Closes the more-accounts dialog if it is open, so the login goes ahead
					// without it on top.
					if (DialogViewMoreAccount.mDialog != null
							&& DialogViewMoreAccount.mDialog.isShowing())
						DialogViewMoreAccount.mDialog.dismiss();
					// A stored token is saved and used to log in directly; otherwise only the
					// email is passed to the multi-account login.
					if (!TextUtils.isStringNull(item.userAccessToken)) {
						Utils.saveSoapAccessToken(mActivity,
								item.userAccessToken);
						DialogLogin.vLoginConnector(true,
								item.userAccessToken, "7");
					} else {
						DialogLogin.vLoginMultiAccount(item.userEmail);
					}
				}
			}
		});
		ibRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationUtils.vAnimationClick(v);
				if (item.isMoreAccount) {
					new DialogViewMoreAccount(mActivity);
				} else {
					AlertUtils.vOpenAlert(mActivity,
							mActivity.getString(R.string.textviewConfirmDeleteAccount),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Token entries are removed by token and email-only entries by
									// email.
									if (!TextUtils
											.isStringNull(item.userAccessToken))
										VietTokenManager
												.deleteVietIdToken(item.userAccessToken);
									else
										VietTokenManager
												.deleteVietIdToken(item.userEmail);
									AccountDB accountDB = new AccountDB(
											mActivity);
									// DBRowId ties the list entry to its AccountDB record, and the
									// database is closed right after the delete.
									accountDB.vDelete(item.DBRowId);
									accountDB.close();
									// Reloads whichever list is visible: the more-accounts dialog
									// if it is showing, otherwise the login dialog's account list.
									if (DialogViewMoreAccount.mDialog != null
											&& DialogViewMoreAccount.mDialog
													.isShowing())
										DialogViewMoreAccount.vInitData();
									else
										DialogLogin
												.vInitMultiAccount();
								}
							});
				}
			}
		});
		return v;
	}
}

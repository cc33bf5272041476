/*
 * Turns a JSON array of notifications into list rows. setData swaps the array and asks the list to
 * redraw. getCount and getItem read the array by index. getView builds a row_notify row that shows
 * the title and carries the notification as its tag.
 */
package vn.tormerex.game.sdk.mysoha;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.tormerex.game.sdk.R;

/**
 * One row per notification of DialogMySoha; each row's tag is its notification's JSONObject.
 */
public class NotificationAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * Starts as an empty array, so getCount returns 0 before setData is called.
	 */
	private JSONArray mData = new JSONArray();

	public NotificationAdapter(Activity activity) {
		mActivity = activity;
	}

	public void setData(JSONArray data) {
		// The array is kept as given. It must not be null, because getCount calls length() on it.
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject gives null for an index out of range or for an entry that is not an
		// object.
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = mActivity.getLayoutInflater().inflate(R.layout.row_notify, parent, false);
		JSONObject notification = getItem(position);
		((TextView) v.findViewById(R.id.tv_title_notification)).setText(notification.optString("title"));
		v.setTag(notification);
		return v;
	}
}

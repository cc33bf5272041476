/*
 * Builds the JSON strings the SDK sends. getLogJsonDataDay reads today's LogDataDB rows into an
 * array of objects. getReceiptIAP wraps the package name together with the store's signed data and
 * signature. Both pass strings through nonNull, and both return whatever was built, even when an
 * exception cuts the work short.
 */
package vn.tormerex.game.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON bodies the SDK sends: today's logs and the store receipt.
 */
@SuppressLint("SimpleDateFormat")
public class JSONUtils {

	/**
	 * Today's LogDataDB rows as a JSON array of {url, params, type, step, status, response, time}.
	 */
	public static String getLogJsonDataDay(Context context) {
		JSONArray array = new JSONArray();
		// Uses the same yyyy-MM-dd format that LogDataDB.vInsert writes into the day column, so
		// only rows stamped today match.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		LogDataDB db = null;
		Cursor cursor = null;
		try {
			db = new LogDataDB(context);
			cursor = db.vGetDay(today);
			// A missing column throws here, before the loop starts, so the method then returns
			// "[]".
			int iUrl = cursor.getColumnIndexOrThrow("url");
			int iParams = cursor.getColumnIndexOrThrow("params");
			int iType = cursor.getColumnIndexOrThrow("type");
			int iStep = cursor.getColumnIndexOrThrow("step");
			int iStatus = cursor.getColumnIndexOrThrow("status");
			int iResponse = cursor.getColumnIndexOrThrow("response");
			int iTime = cursor.getColumnIndexOrThrow("time");
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				row.put("url", nonNull(cursor.getString(iUrl)));
				row.put("params", nonNull(cursor.getString(iParams)));
				row.put("type", nonNull(cursor.getString(iType)));
				row.put("step", nonNull(cursor.getString(iStep)));
				row.put("status", nonNull(cursor.getString(iStatus)));
				row.put("response", nonNull(cursor.getString(iResponse)));
				// time holds milliseconds as an INTEGER, so it is read as a long rather than going
				// through nonNull.
				row.put("time", cursor.getLong(iTime));
				array.put(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return array.toString();
	}

	/**
	 * The store receipt the portal verifies: {"package_name", "signed_data", "signature"}.
	 */
	public static String getReceiptIAP(Context context, String signedData, String signature) {
		JSONObject receipt = new JSONObject();
		try {
			receipt.put("package_name", context.getPackageName());
			receipt.put("signed_data", nonNull(signedData));
			receipt.put("signature", nonNull(signature));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return receipt.toString();
	}

	/**
	 * JSONObject.put with a null value removes the key, so turning null into "" keeps every key
	 * present in the output.
	 */
	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}

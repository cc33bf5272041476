package vn.tormerex.game.sdk.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Store purchases the portal did not verify (SQLite "sdk_payment_failed.db"), kept so that
 * DialogPaymentFailed can send them again.
 */
@SuppressLint("SimpleDateFormat")
public class PaymentFailedDB extends TableDB {

	public PaymentFailedDB(Context context) {
		// time is stored here as formatted text, not as milliseconds as in LogDataDB.
		super(context, "sdk_payment_failed.db", "payment",
				new String[] { "id", "time", "payload", "purchase_data", "signature" },
				"time TEXT, payload TEXT, purchase_data TEXT, signature TEXT");
	}

	/**
	 * All rows oldest first, columns id, time, payload, purchase_data, signature.
	 */
	public Cursor vGet() {
		return query(null, null);
	}

	/**
	 * Adds one purchase, stamped with the current time (yyyy-MM-dd HH:mm:ss).
	 */
	public void vInsert(String payload, String purchaseData, String signature) {
		ContentValues values = new ContentValues();
		// Formatted in the device's default time zone.
		values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		values.put("payload", payload);
		values.put("purchase_data", purchaseData);
		values.put("signature", signature);
		insert(values);
	}

	public void vDelete(String id) {
		// Removes only the row with this id. AUTOINCREMENT keys are never reused, so an old id
		// cannot match a newer row.
		delete("id = ?", new String[] { id });
	}
}

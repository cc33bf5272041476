package vn.tormerex.game.sdk.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Store purchases the portal did not verify (SQLite "sdk_payment_failed.db"), kept so that
 * DialogPaymentFailed can send them again.
 */
@SuppressLint("SimpleDateFormat")
public class PaymentFailedDB {

	private static final String DB_NAME = "sdk_payment_failed.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "payment";
	private static final String[] COLUMNS = new String[] { "id", "time", "payload",
			"purchase_data", "signature" };

	private static final Object LOCK = new Object();

	private final OpenHelper mHelper;
	private SQLiteDatabase mDb;

	public PaymentFailedDB(Context context) {
		Context appContext = context.getApplicationContext();
		mHelper = new OpenHelper(appContext != null ? appContext : context);
		synchronized (LOCK) {
			mDb = mHelper.getWritableDatabase();
		}
	}

	/**
	 * All rows oldest first, columns id, time, payload, purchase_data, signature.
	 */
	public Cursor vGet() {
		synchronized (LOCK) {
			Cursor cursor = mDb.query(TABLE, COLUMNS, null, null, null, null, "id ASC");
			cursor.getCount();
			return cursor;
		}
	}

	/**
	 * Adds one purchase, stamped with the current time (yyyy-MM-dd HH:mm:ss).
	 */
	public void vInsert(String payload, String purchaseData, String signature) {
		ContentValues values = new ContentValues();
		values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		values.put("payload", payload);
		values.put("purchase_data", purchaseData);
		values.put("signature", signature);
		synchronized (LOCK) {
			mDb.insert(TABLE, null, values);
		}
	}

	public void vDelete(String id) {
		synchronized (LOCK) {
			mDb.delete(TABLE, "id = ?", new String[] { id });
		}
	}

	public void close() {
		synchronized (LOCK) {
			mHelper.close();
		}
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, payload TEXT,"
					+ " purchase_data TEXT, signature TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}

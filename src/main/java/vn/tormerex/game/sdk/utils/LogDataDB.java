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
 * Local log of portal calls and game states (SQLite "sdk_log.db"), sent to the portal by
 * APIConnector.logSend.
 */
@SuppressLint("SimpleDateFormat")
public class LogDataDB {

	private static final String DB_NAME = "sdk_log.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "log";
	private static final String[] COLUMNS = new String[] { "id", "url", "params", "type",
			"step", "status", "response", "day", "time" };

	// one writer at a time across the instances the worker threads open
	private static final Object LOCK = new Object();

	private final OpenHelper mHelper;
	private SQLiteDatabase mDb;

	public LogDataDB(Context context) {
		Context appContext = context.getApplicationContext();
		mHelper = new OpenHelper(appContext != null ? appContext : context);
		synchronized (LOCK) {
			mDb = mHelper.getWritableDatabase();
		}
	}

	/**
	 * Adds one row, stamped with today's day (yyyy-MM-dd) and the current time in milliseconds.
	 */
	public void vInsert(String url, String params, String type, String step,
			String status, String response) {
		Date now = new Date();
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("params", params);
		values.put("type", type);
		values.put("step", step);
		values.put("status", status);
		values.put("response", response);
		values.put("day", new SimpleDateFormat("yyyy-MM-dd").format(now));
		values.put("time", now.getTime());
		synchronized (LOCK) {
			mDb.insert(TABLE, null, values);
		}
	}

	/**
	 * The rows of the given day (yyyy-MM-dd), oldest first, columns id, url, params, type, step,
	 * status, response, day, time.
	 */
	public Cursor vGetDay(String day) {
		synchronized (LOCK) {
			Cursor cursor = mDb.query(TABLE, COLUMNS, "day = ?", new String[] { day },
					null, null, "id ASC");
			// fill the window while holding the lock
			cursor.getCount();
			return cursor;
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
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, params TEXT,"
					+ " type TEXT, step TEXT, status TEXT, response TEXT, day TEXT, time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}

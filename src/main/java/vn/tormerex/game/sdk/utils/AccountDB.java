package vn.tormerex.game.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Accounts the player can sign in with again (SQLite "sdk_account.db"), filled from app info.
 */
public class AccountDB {

	private static final String DB_NAME = "sdk_account.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "account";
	private static final String[] COLUMNS = new String[] { "id", "email", "access_token" };

	private static final Object LOCK = new Object();

	private final OpenHelper mHelper;
	private SQLiteDatabase mDb;

	public AccountDB(Context context) {
		Context appContext = context.getApplicationContext();
		mHelper = new OpenHelper(appContext != null ? appContext : context);
		synchronized (LOCK) {
			mDb = mHelper.getWritableDatabase();
		}
	}

	/**
	 * All rows in insertion order, columns id, email, access_token.
	 */
	public Cursor vGet() {
		synchronized (LOCK) {
			Cursor cursor = mDb.query(TABLE, COLUMNS, null, null, null, null, "id ASC");
			cursor.getCount();
			return cursor;
		}
	}

	public void vInsert(String email, String accessToken) {
		ContentValues values = new ContentValues();
		values.put("email", email);
		values.put("access_token", accessToken);
		synchronized (LOCK) {
			mDb.insert(TABLE, null, values);
		}
	}

	public void vDelete(String id) {
		synchronized (LOCK) {
			mDb.delete(TABLE, "id = ?", new String[] { id });
		}
	}

	public void vClear() {
		synchronized (LOCK) {
			mDb.delete(TABLE, null, null);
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
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, access_token TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}

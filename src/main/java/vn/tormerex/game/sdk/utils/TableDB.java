package vn.tormerex.game.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite table of the SDK's, with an id column first; AccountDB, LogDataDB and PaymentFailedDB
 * each keep one. Worker threads open their own instances, so access goes one at a time.
 */
abstract class TableDB {
	/**
	 * One lock is shared by every instance and all three databases, so all database access in the
	 * SDK happens one call at a time.
	 */
	private static final Object LOCK = new Object();

	private final SQLiteOpenHelper mHelper;
	private final SQLiteDatabase mDb;
	private final String mTable;
	private final String[] mColumns;

	TableDB(Context context, String dbName, final String table, String[] columns, final String columnTypes) {
		// The application context is used so the helper does not hold on to an activity.
		Context appContext = context.getApplicationContext();
		mTable = table;
		mColumns = columns;
		// The database version is 1. Raising it makes onUpgrade drop the table with all its rows.
		mHelper = new SQLiteOpenHelper(appContext != null ? appContext : context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// id is always the first column. columnTypes lists the rest, and it must match
				// mColumns after id.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ columnTypes + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
				onCreate(db);
			}
		};
		synchronized (LOCK) {
			// The database is opened once per instance and stays open until close().
			mDb = mHelper.getWritableDatabase();
		}
	}

	/**
	 * The matching rows (all for a null selection) oldest first, loaded before they are handed
	 * back so that they can be read after close().
	 */
	Cursor query(String selection, String[] selectionArgs) {
		synchronized (LOCK) {
			// AUTOINCREMENT ids only grow, so ordering by id gives insertion order.
			Cursor cursor = mDb.query(mTable, mColumns, selection, selectionArgs, null, null, "id ASC");
			// Calling getCount forces the rows to be read now, while the lock is still held.
			cursor.getCount();
			return cursor;
		}
	}

	void insert(ContentValues values) {
		synchronized (LOCK) {
			mDb.insert(mTable, null, values);
		}
	}

	void delete(String selection, String[] selectionArgs) {
		synchronized (LOCK) {
			mDb.delete(mTable, selection, selectionArgs);
		}
	}

	public void close() {
		synchronized (LOCK) {
			mHelper.close();
		}
	}
}

package vn.tormerex.game.sdk.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Local log of portal calls and game states (SQLite "sdk_log.db"), sent to the portal by
 * APIConnector.logSend.
 */
@SuppressLint("SimpleDateFormat")
public class LogDataDB extends TableDB {

	public LogDataDB(Context context) {
		// day is kept apart from time so that a whole day can be selected by exact text match.
		super(context, "sdk_log.db", "log",
				new String[] { "id", "url", "params", "type", "step", "status", "response", "day", "time" },
				"url TEXT, params TEXT, type TEXT, step TEXT, status TEXT, response TEXT, day TEXT, time INTEGER");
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
		// Both stamps come from the same Date, so day and time always agree. The day uses the
		// device's default time zone.
		values.put("day", new SimpleDateFormat("yyyy-MM-dd").format(now));
		values.put("time", now.getTime());
		insert(values);
	}

	/**
	 * The rows of the given day (yyyy-MM-dd), oldest first, columns id, url, params, type, step,
	 * status, response, day, time.
	 */
	public Cursor vGetDay(String day) {
		// day must be in the same zero-padded yyyy-MM-dd form that vInsert writes, or nothing
		// matches.
		return query("day = ?", new String[] { day });
	}
}

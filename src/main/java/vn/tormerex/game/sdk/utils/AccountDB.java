package vn.tormerex.game.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Accounts the player can sign in with again (SQLite "sdk_account.db"), filled from app info.
 */
public class AccountDB extends TableDB {

	public AccountDB(Context context) {
		// TableDB adds the id column itself, so only email and access_token are declared here.
		super(context, "sdk_account.db", "account", new String[] { "id", "email", "access_token" },
				"email TEXT, access_token TEXT");
	}

	/**
	 * All rows in insertion order, columns id, email, access_token.
	 */
	public Cursor vGet() {
		return query(null, null);
	}

	public void vInsert(String email, String accessToken) {
		ContentValues values = new ContentValues();
		values.put("email", email);
		values.put("access_token", accessToken);
		insert(values);
	}

	public void vDelete(String id) {
		// Removes only the row with this id. vClear empties the whole table.
		delete("id = ?", new String[] { id });
	}

	public void vClear() {
		delete(null, null);
	}
}

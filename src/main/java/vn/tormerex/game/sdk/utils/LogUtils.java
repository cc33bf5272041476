package vn.tormerex.game.sdk.utils;

import android.content.Context;

/**
 * Records game states in the local log.
 */
public class LogUtils {

	/**
	 * Adds a "game_state" row (type 3) holding the state to LogDataDB.
	 */
	public static void logGameState(Context context, String state) {
		LogDataDB db = new LogDataDB(context);
		// state goes into the params column. The url column holds the fixed text "game_state".
		db.vInsert("game_state", state, "3", "1", "success", "");
		db.close();
	}
}

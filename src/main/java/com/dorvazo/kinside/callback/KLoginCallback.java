package com.dorvazo.kinside.callback;

import org.json.JSONObject;

import com.dorvazo.kinside.platform.bean.KUserInfo;

/**
 * Implemented by the game: the outcome of a platform login.
 */
public interface KLoginCallback {
	/**
	 * GameActivity calls enterGame from here, only after a successful login.
	 */
	void onSuccess(KUserInfo userInfo, JSONObject extra, boolean isNewLogin);

	void onFailed(String reason);
}

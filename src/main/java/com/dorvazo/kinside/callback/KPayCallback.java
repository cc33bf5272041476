package com.dorvazo.kinside.callback;

import com.dorvazo.kinside.platform.bean.KOrderInfo;

/**
 * Implemented by the game: the outcome of a platform payment.
 */
public interface KPayCallback {
	/**
	 * orderInfo carries the platform's orderID and the game's innerOrderID.
	 */
	void onSuccess(KOrderInfo orderInfo);

	void onFailed(String reason);
}

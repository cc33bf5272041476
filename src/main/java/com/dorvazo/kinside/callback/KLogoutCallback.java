package com.dorvazo.kinside.callback;

/**
 * Implemented by the game: told when the platform has logged the user out.
 */
public interface KLogoutCallback {
	/**
	 * There is no failure path; a logout here only ever succeeds.
	 */
	void onSuccess();
}

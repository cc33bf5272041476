package com.dorvazo.kinside.callback;

/**
 * Implemented by the game: told when the platform has finished its setup.
 */
public interface KPlatformInitCallback {
	/**
	 * GameActivity calls login only after this has been called.
	 */
	void initSuccess();
}

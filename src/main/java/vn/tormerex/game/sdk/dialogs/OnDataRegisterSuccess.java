package vn.tormerex.game.sdk.dialogs;

/**
 * Told by ListRegisterControlAdapter after each edit whether every required field is filled.
 */
public interface OnDataRegisterSuccess {
	/**
	 * checkDataOk is called when every required field is filled, checkDataFail otherwise.
	 */
	void checkDataOk();

	void checkDataFail();
}

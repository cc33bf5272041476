package vn.tormerex.game.sdk.dialogs;

/**
 * Told by the registration and verification dialogs how a registration ended.
 */
public interface OnRegisterListener {
	/**
	 * Both tokens arrive together on success. The spelling of the method name is the contract.
	 */
	void onRegisterSuccessfull(String accessToken, String vietToken);

	void onRegisterFacebook();
}

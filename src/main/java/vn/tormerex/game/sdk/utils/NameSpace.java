package vn.tormerex.game.sdk.utils;

/**
 * Portal URLs used outside the API class; the common parameters are appended to them.
 */
public class NameSpace {

	/**
	 * Ends in "?" so the "&"-led output of createDefaultSOAPParams can be appended directly.
	 */
	public static final String API_USER_INFO = "https://api.gameportal.example/api/a/GET/user/info?";

	public static final String WEB_LOGIN = "https://api.gameportal.example/dialog/Authen/Login?";
}

/*
 * Builds the request URLs the SDK sends to the game portal. Each builder fills a format template
 * with the app id from the context and the per-call values, then appends the string returned by
 * Utils.createDefaultSOAPParams. Free-text values such as the email and the encoded password pass
 * through encodeParam before insertion. Other code reads the public endpoint strings, and those
 * ending in "app_id=" expect the caller to append the id and any further parameters.
 */
package vn.tormerex.game.sdk.server;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.Utils;
import vn.tormerex.game.sdk.utils.VietTokenManager;

public class API {
	/**
	 * The trailing comments name the values each template's %s slots take, in order.
	 */
	private static String getAppInfo = "https://api.gameportal.example/api/a/GET/app/oinfo?app_key=%s&viet_token=%s"; //app_key
	private static String login = "https://api.gameportal.example/api/a/GET/auth/loginmobile?app_id=%s&email=%s&password=%s"; //app_id, email, base64(password)
	private static String loginBig4 = "https://api.gameportal.example/api/a/GET/auth/loginbig4?app_id=%s&big4_access_token=%s&big4_type=%s"; //app_id, access_token, big4_type
	private static String recoverPassword = "https://api.gameportal.example/api/a/GET/auth/recoverpassword?app_id=%s&email=%s"; //app_id, email

	public static String confirmOTP = "https://api.gameportal.example/api/a/GET/auth/confirmotp?app_id=";
	public static String getPaymentMethod = "https://api.gameportal.example/api/a/POST/pay/paylist";
	public static String paymentCard = "https://api.gameportal.example/api/a/POST/pay/card";
	public static String paymentScoin = "https://api.gameportal.example/api/a/POST/pay/scoin";
	public static String paymentIAPCreate = "https://api.gameportal.example/api/a/POST/pay/create";
	public static String paymentIAPVerify= "https://api.gameportal.example/api/a/POST/pay/appstore";
	public static String logSend = "http://api.gameportal.example/api/a/POST/mobile/logload";
	public static String registerByMail = "https://api.gameportal.example/api/a/GET/auth/registermobile?app_id=";
	public static String registerByPhone = "https://api.gameportal.example/api/a/GET/auth/activemobile?app_id=";
	public static String varifyCode = "https://api.gameportal.example/api/a/GET/auth/verifyactivemobile?app_id=";

	/**
	 * Sent as redirect_uri by the two dialog URL builders below.
	 */
	public static String redirectUriBuyScoin = "redirect_uri_buy_scoin";
	public static String redirectUriPayATM = "redirect_uri_pay_atm";

	public static String getAPIAppInfo(Context context) {
		// only the last five stored tokens are sent, comma separated
		String[] listVietToken = VietTokenManager.getVietIdToken();
		String vietTokenParam = "";
		int iStart = 0;
		// Example: with seven stored tokens iStart becomes 2, so tokens 2 to 6 are joined as
		// "t2,t3,t4,t5,t6". With no tokens the parameter is empty.
		if (listVietToken.length > 5)
			iStart = listVietToken.length - 5;
		for (int i = iStart; i < listVietToken.length; i++) {
			vietTokenParam += listVietToken[i];
			// The comma is skipped after the last token, so the list never ends with a separator.
			if (i != listVietToken.length - 1) {
				vietTokenParam += ",";
			}
		}
		
		// The joined tokens are inserted as they are, without encodeParam.
		String url = String.format(getAppInfo, TextUtils.getAppId(context) , vietTokenParam);
		url += Utils.createDefaultSOAPParams(context);
		return url;
	}

	public static String getAPIRecoverPassword(Context context, String email) {
		String url = String.format(recoverPassword, TextUtils.getAppId(context), encodeParam(email));
		url += Utils.createDefaultSOAPParams(context);
		return url;

	}
	
	public static String getAPILogin(Context context, String email, String password) {
		// The password must be non-null. Its bytes in the platform default charset are Base64
		// encoded without line breaks, then URL-encoded because Base64 output can contain '+', '/'
		// and '='.
		String url = String.format(login, TextUtils.getAppId(context), encodeParam(email), encodeParam(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP).trim()));
		url += Utils.createDefaultSOAPParams(context);
		return url;
	}

	public static String getAPILoginBig4(Context context, String big4AccessToken, String big4Type) {
		// Unlike the email in the other builders, the access token and type are formatted in
		// without encoding.
		String url = String.format(loginBig4, TextUtils.getAppId(context), big4AccessToken, big4Type);
		url += Utils.createDefaultSOAPParams(context);
		return url;
	}
	
	public static String getURLBuyScoin(Context mContext, String price) {
		// Price is concatenated directly, and the app id comes from Utils.getAppId rather than
		// TextUtils.getAppId as in the builders above.
		String url = "https://api.gameportal.example/dialog/PayMobile/Scoin?app_id=" + Utils.getAppId(mContext) + "&price=" + price + "&redirect_uri=" + redirectUriBuyScoin + Utils.createDefaultSOAPParams(mContext);
		return url;
	}
	
	public static String getURLPayATM(Context mContext, String orderInfo) {
		String url = "https://api.gameportal.example/dialog/PayMobile/Atm?app_id=" + Utils.getAppId(mContext) + "&order_info=" + orderInfo + "&redirect_uri=" + redirectUriPayATM + Utils.createDefaultSOAPParams(mContext);
		return url;
	}

	// escapes a query parameter value; null is passed through unchanged
	private static String encodeParam(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

}

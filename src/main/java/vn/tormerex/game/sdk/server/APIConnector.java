/*
 * Wraps the SDK's account and payment server calls in static methods that each return the server's
 * JSON reply. The account methods (app info, login, recovery, registration and code checks) build
 * a full query URL. They send it with a fresh HTTP client that has 15-second timeouts, read the
 * body as text and parse it into a JSONObject. On any exception they return null. The payment and
 * log methods instead collect name/value pairs and pass them with a fixed URL to the one shared
 * JsonParser. Every method except logSend writes two LogDataDB rows: one with "1" in fourth
 * position before the request, and one with "2" after the reply, marked "success" with the body or
 * "error" with "null".
 */
package vn.tormerex.game.sdk.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.soha.tracking.SohaCorpCpi;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import vn.tormerex.game.sdk.model.RegisterControlModel;
import vn.tormerex.game.sdk.utils.AppUtils;
import vn.tormerex.game.sdk.utils.JSONUtils;
import vn.tormerex.game.sdk.utils.JsonParser;
import vn.tormerex.game.sdk.utils.LogDataDB;
import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * Applied at class level, this covers the SimpleDateFormat built in logSend, which also carries
 * its own annotation.
 */
@SuppressLint("SimpleDateFormat")
public class APIConnector {
	/**
	 * The maximum wait, in milliseconds (15 s), for data on an open socket; the account methods
	 * apply it through HttpConnectionParams.setSoTimeout.
	 */
	public static final int TIMEOUT_SOCKET = 15 * 1000;
	/**
	 * The maximum wait, in milliseconds (15 s), to establish a connection; only the account
	 * methods apply it, since the list-based methods hand their requests to jsonParser.
	 */
	public static final int TIMEOUT_CONNECTION = 15 * 1000;
	/**
	 * A single parser instance is shared by every payment method and by logSend, because it is
	 * static.
	 */
	private static JsonParser jsonParser = new JsonParser();

	/**
	 * Load app info
	 * 
	 * @param mContext
	 * @return
	 */
	public static JSONObject getAppInfo(Context mContext) {
		// Stays null if any step below throws, so callers must check for null before reading the
		// result.
		JSONObject json = null;
		try {

			// Trimmed because surrounding whitespace would make the HttpGet constructor reject the
			// URI; that exception would be caught and the method would return null.
			String apiUrl = API.getAPIAppInfo(mContext);
			apiUrl = apiUrl.trim();
			// save log data
			LogDataDB db = new LogDataDB(mContext);
			// The request row is written before the network call, so a timeout still leaves a "1"
			// row with no matching "2" row.
			db.vInsert(apiUrl, apiUrl, "1", "1", "success", "");

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams
					.setSoTimeout(params, TIMEOUT_SOCKET);

			// A new client is built for each call, so no connections are pooled or reused between
			// methods.
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpGet httpGet = new HttpGet(apiUrl);
			HttpResponse httpRespone = httpClient.execute(httpGet);
			InputStream is = httpRespone.getEntity().getContent();
			// Get the response data
			String line = IOUtils.toString(is);
			Logger.e(apiUrl);
			Logger.e(line);
			if (line != null) {
				db.vInsert(apiUrl, apiUrl, "1", "2", "success",
						line);
			} else {
				db.vInsert(apiUrl, apiUrl, "1", "2", "error",
					   "null");
			}
			// The database is closed before parsing, so a body that is not a JSON object still
			// leaves its response row stored.
			db.close();

			// A body that is an array, HTML or empty text makes the JSONObject constructor throw
			// JSONException; the catch then leaves the result null.
			json = new JSONObject(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	} // public static JSONObject getAppInfo(Context mContext)

	/**
	 * Login for Soha account
	 * 
	 * @param mContext
	 * @param username
	 * @param password
	 * @return
	 */
	public static JSONObject login(Context mContext, String username,
			String password) {
		JSONObject json = null;
		try {
			// This URL carries the real password and is only handed to HttpGet; every log and
			// database write below uses logUrl.
			String apiUrl = API.getAPILogin(mContext, username,
					password);
			apiUrl = apiUrl.trim();
			// request url as recorded in logs, without the password
			String logUrl = API.getAPILogin(mContext, username,
					"***");
			logUrl = logUrl.trim();
			// save log data
			LogDataDB db = new LogDataDB(mContext);
			db.vInsert(logUrl, logUrl, "1", "1", "success", "");

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams
					.setSoTimeout(params, TIMEOUT_SOCKET);

			HttpClient httpClient = new DefaultHttpClient(params);
			// The request is built from apiUrl, not logUrl, so the server receives the real
			// credentials.
			HttpGet httpGet = new HttpGet(apiUrl);

			HttpResponse httpRespone = httpClient.execute(httpGet);
			InputStream is = httpRespone.getEntity().getContent();
			// Get the response data
			String line = IOUtils.toString(is);
			Logger.e(logUrl);
			Logger.e(line);
			if (line != null) {
				db.vInsert(logUrl, logUrl, "1", "2", "success",
						line);
			} else {
				db.vInsert(logUrl, logUrl, "1", "2", "error",
					   "null");
			}
			db.close();

			json = new JSONObject(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	} // public static JSONObject login(Context mContext, String username,
		// String password)

	/**
	 * Login for Big4 account
	 * 
	 * @param mContext
	 * @param accessToken
	 * @param type
	 * @return
	 */
	public static JSONObject loginBig4(Context mContext, String accessToken,
			String type) {
		JSONObject json = null;
		try {
			// The token and type are placed into the URL by API.getAPILoginBig4; the same URL is
			// used for the request, the log rows and Logger.
			String apiUrl = API.getAPILoginBig4(mContext, accessToken, type);
			apiUrl = apiUrl.trim();
			// save log data
			LogDataDB db = new LogDataDB(mContext);
			db.vInsert(apiUrl, apiUrl, "1", "1", "success", "");

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams
					.setSoTimeout(params, TIMEOUT_SOCKET);

			HttpClient httpClient = new DefaultHttpClient(params);
			HttpGet httpGet = new HttpGet(apiUrl);
			HttpResponse httpRespone = httpClient.execute(httpGet);
			InputStream is = httpRespone.getEntity().getContent();
			// Get the response data
			String line = IOUtils.toString(is);
			Logger.e(apiUrl);
			Logger.e(line);

			if (line != null) {
				db.vInsert(apiUrl, apiUrl, "1", "2", "success",
						line);
			} else {
				db.vInsert(apiUrl, apiUrl, "1", "2", "error",
					   "null");
			}
			db.close();

			json = new JSONObject(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	} // public static JSONObject loginBig4(Context mContext, String
		// accessToken, String type)

	/**
	 * Recover password
	 * 
	 * @param mContext
	 * @param email
	 * @return
	 */
	public static JSONObject recoverPassword(Context mContext, String email) {
		JSONObject json = null;
		try {
			// The address is passed to API.getAPIRecoverPassword; unlike the login methods,
			// neither the URL nor the reply goes to Logger here.
			String apiUrl = API.getAPIRecoverPassword(mContext,
					email);
			apiUrl = apiUrl.trim();
			// save log data
			LogDataDB db = new LogDataDB(mContext);
			db.vInsert(apiUrl, apiUrl, "1", "1", "success", "");

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams
					.setSoTimeout(params, TIMEOUT_SOCKET);

			HttpClient httpClient = new DefaultHttpClient(params);
			HttpGet httpGet = new HttpGet(apiUrl);

			HttpResponse httpRespone = httpClient.execute(httpGet);
			InputStream is = httpRespone.getEntity().getContent();
			// Get the response data
			String line = IOUtils.toString(is);
			if (line != null) {
				db.vInsert(apiUrl, apiUrl, "1", "2", "success",
						line);
			} else {
				db.vInsert(apiUrl, apiUrl, "1", "2", "error",
					   "null");
			}
			db.close();

			json = new JSONObject(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	} // public static JSONObject recoverPassword(Context mContext, String
		// email)

	/**
	 * Register account by e-mail
	 * 
	 * @param mContext
	 * @param lisData
	 * @return
	 */
	public static JSONObject registerByMail(Context mContext,
			List<RegisterControlModel> lisData) {
		JSONObject json = null;
		try {
			// The app id is appended with no separator, so this base string must end where that
			// value belongs. Each field below then starts with "&".
			String apiUrl = API.registerByMail;
			apiUrl = apiUrl + TextUtils.getAppId(mContext);
			// request url as recorded in logs, without the Base64 fields (passwords)
			String logUrl = apiUrl;
			// append form fields, URL encoded (Base64 first where asked)
			for (int i = 0; i < lisData.size(); i++) {
				RegisterControlModel temp = lisData.get(i);
				// Only a flag value of exactly 1 selects Base64; any other value sends the data as
				// plain URL-encoded text.
				if (temp.getIsEncodeBase64() == 1) {
					apiUrl = apiUrl + "&" + temp.getName() + "="
							+ encodeUTF8(Base64.encodeToString(temp.getData().getBytes(), Base64.NO_WRAP).trim());
					logUrl = logUrl + "&" + temp.getName() + "=***";
				} else {
					apiUrl = apiUrl + "&" + temp.getName() + "="
							+ encodeUTF8(temp.getData());
					logUrl = logUrl + "&" + temp.getName() + "="
							+ encodeUTF8(temp.getData());
				}
			}
			// The default parameters come from a separate call for each string, so both strings
			// end the same way only if Utils.createDefaultSOAPParams returns the same text on both
			// calls.
			apiUrl = apiUrl + Utils.createDefaultSOAPParams(mContext);
			logUrl = logUrl + Utils.createDefaultSOAPParams(mContext);
			// save log data
			LogDataDB db = new LogDataDB(mContext);
			// A null list or null field data throws here or in the loop, and the catch turns that
			// into a null result.
			db.vInsert(logUrl, logUrl, "1", "1", "success", "");
			Log.e("Regiester url", logUrl);

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams
					.setSoTimeout(params, TIMEOUT_SOCKET);

			HttpClient httpClient = new DefaultHttpClient(params);
			HttpGet httpGet = new HttpGet(apiUrl);
			HttpResponse httpRespone = httpClient.execute(httpGet);
			InputStream is = httpRespone.getEntity().getContent();
			// Get the response data
			String line = IOUtils.toString(is);
			Logger.e(logUrl + " : " + line);
			if (line != null) {
				db.vInsert(logUrl, logUrl, "1", "2", "success",
						line);
			} else {
				db.vInsert(logUrl, logUrl, "1", "2", "error",
					   "null");
			}
			db.close();

			json = new JSONObject(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	} // public static JSONObject registerByMail(Context mContext,
		// List<RegisterControlModel> lisData)

	/**
	 * Register account by phone
	 * 
	 * @param mContext
	 * @param lisData
	 * @return
	 */
	public static JSONObject registerByPhone(Context mContext,
			List<RegisterControlModel> lisData) {
		JSONObject json = null;
		try {
			// This builds the URL exactly as registerByMail does, including the masked log copy;
			// only the base string and the order of the console log and the first database row
			// differ.
			String apiUrl = API.registerByPhone;
			apiUrl = apiUrl + TextUtils.getAppId(mContext);
			// request url as recorded in logs, without the Base64 fields (passwords)
			String logUrl = apiUrl;
			// append form fields, URL encoded (Base64 first where asked)
			for (int i = 0; i < lisData.size(); i++) {
				RegisterControlModel temp = lisData.get(i);
				if (temp.getIsEncodeBase64() == 1) {
					apiUrl = apiUrl + "&" + temp.getName() + "="
							+ encodeUTF8(Base64.encodeToString(temp.getData().getBytes(), Base64.NO_WRAP).trim());
					logUrl = logUrl + "&" + temp.getName() + "=***";
				} else {
					apiUrl = apiUrl + "&" + temp.getName() + "="
							+ encodeUTF8(temp.getData());
					logUrl = logUrl + "&" + temp.getName() + "="
							+ encodeUTF8(temp.getData());
				}
			}
			apiUrl = apiUrl + Utils.createDefaultSOAPParams(mContext);
			logUrl = logUrl + Utils.createDefaultSOAPParams(mContext);
			Log.e("Regiester url", logUrl);
			// save log data
			LogDataDB db = new LogDataDB(mContext);
			db.vInsert(logUrl, logUrl, "1", "1", "success", "");

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams
					.setSoTimeout(params, TIMEOUT_SOCKET);

			HttpClient httpClient = new DefaultHttpClient(params);
			HttpGet httpGet = new HttpGet(apiUrl);
			HttpResponse httpRespone = httpClient.execute(httpGet);
			InputStream is = httpRespone.getEntity().getContent();
			// Get the response data
			String line = IOUtils.toString(is);
			Logger.e(logUrl + " : " + line);
			if (line != null) {
				db.vInsert(logUrl, logUrl, "1", "2", "success",
						line);
			} else {
				db.vInsert(logUrl, logUrl, "1", "2", "error",
					   "null");
			}
			db.close();

			json = new JSONObject(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	} // public static JSONObject registerByPhone(Context mContext,
		// List<RegisterControlModel> lisData)

	/**
	 * Verify activation code
	 * 
	 * @param mContext
	 * @param code
	 * @param activeToken
	 * @return
	 */
	public static JSONObject varifyCode(Context mContext, String code,
			String activeToken) {
		JSONObject json = null;
		try {
			String apiUrl = API.varifyCode;
			apiUrl = apiUrl + TextUtils.getAppId(mContext);
			// Only the code is URL-encoded; activeToken is appended as it is. A token containing
			// "&" or "=" would therefore change the query parameters.
			apiUrl = apiUrl + "&code=" + encodeUTF8(code)
					+ "&active_token=" + activeToken;
			apiUrl = apiUrl + Utils.createDefaultSOAPParams(mContext);
			// The full URL, including the token, goes to Log.e, to both database rows and to
			// Logger.
			Log.e("Regiester url", apiUrl);
			// save log data
			LogDataDB db = new LogDataDB(mContext);
			db.vInsert(apiUrl, apiUrl, "1", "1", "success", "");

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams
					.setSoTimeout(params, TIMEOUT_SOCKET);

			HttpClient httpClient = new DefaultHttpClient(params);
			HttpGet httpGet = new HttpGet(apiUrl);
			HttpResponse httpRespone = httpClient.execute(httpGet);
			InputStream is = httpRespone.getEntity().getContent();
			// Get the response data
			String line = IOUtils.toString(is);
			Logger.e(apiUrl + " : " + line);
			if (line != null) {
				db.vInsert(apiUrl, apiUrl, "1", "2", "success",
						line);
			} else {
				db.vInsert(apiUrl, apiUrl, "1", "2", "error",
					   "null");
			}
			db.close();

			json = new JSONObject(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	} // public static JSONObject varifyCode(Context mContext, String code,
		// String activeToken)

	/**
	 * Verify OTP code
	 * 
	 * @param mContext
	 * @param code
	 * @param otpToken
	 * @return
	 */
	public static JSONObject varifyOTPCode(Context mContext, String code,
			String otpToken) {
		JSONObject json = null;
		try {
			String apiUrl = API.confirmOTP;
			apiUrl = apiUrl + TextUtils.getAppId(mContext);
			// As in varifyCode, the code is encoded but otpToken is appended raw, so the token
			// must already be URL-safe.
			apiUrl = apiUrl + "&code=" + encodeUTF8(code)
					+ "&otp_token=" + otpToken;
			apiUrl = apiUrl + Utils.createDefaultSOAPParams(mContext);
			Log.e("Regiester url", apiUrl);
			// save log data
			LogDataDB db = new LogDataDB(mContext);
			db.vInsert(apiUrl, apiUrl, "1", "1", "success", "");

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
			HttpConnectionParams
					.setSoTimeout(params, TIMEOUT_SOCKET);

			HttpClient httpClient = new DefaultHttpClient(params);
			HttpGet httpGet = new HttpGet(apiUrl);
			HttpResponse httpRespone = httpClient.execute(httpGet);
			InputStream is = httpRespone.getEntity().getContent();
			// Get the response data
			String line = IOUtils.toString(is);
			// The body is written to the console under the tag "response:" before the database
			// row.
			Log.e("response:", line);
			if (line != null) {
				db.vInsert(apiUrl, apiUrl, "1", "2", "success",
						line);
			} else {
				db.vInsert(apiUrl, apiUrl, "1", "2", "error",
					   "null");
			}
			db.close();

			json = new JSONObject(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	} // public static JSONObject varifyOTPCode(Context mContext, String code,
		// String otpToken)
	
	/**
	 * UTF-8 encode url
	 * 
	 * @param value
	 * @return
	 */
	private static String encodeUTF8(String value) {
		try {
			// Uses form encoding: for example, "a b&c" becomes "a+b%26c". A null value throws
			// NullPointerException, which the calling method's catch turns into a null result.
			value = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	} // private static String encodeUTF8(String value)
	
	
	/**
	 * Public and mutable: getPaymentMethod sends whatever this holds as redirect_uri, so a caller
	 * must assign it before that call.
	 */
	public static String redirectUri = "redirect_uri";
	
	/** 
	 * Get list of payment methods
	 * @param mContext
	 * @param isMonthCard
	 * @return
	 */
	public static JSONObject getPaymentMethod(Context mContext, boolean isMonthCard) {
		// The app_id through device_id_vcc block below is repeated in each payment method and in
		// logSend. Each value is read from Utils, AppUtils or the tracking class at call time.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("redirect_uri", redirectUri));
		params.add(new BasicNameValuePair("app_id", Utils.getAppId(mContext)));
		params.add(new BasicNameValuePair("areaid", Utils.getAreaId(mContext)));
		params.add(new BasicNameValuePair("roleid", Utils.getRoleId(mContext)));
		params.add(new BasicNameValuePair("rolename", Utils.getRoleName(mContext)));
		params.add(new BasicNameValuePair("rolelevel", Utils.getRoleLevel(mContext)));
		params.add(new BasicNameValuePair("gver", AppUtils.getAppversionName(mContext)));
		params.add(new BasicNameValuePair("sdkver", Utils.getSdkVersion(mContext)));
		params.add(new BasicNameValuePair("clientname", Utils.getClientName(mContext)));
		params.add(new BasicNameValuePair("access_token", Utils.getSoapAccessToken(mContext)));
		params.add(new BasicNameValuePair("device_id_vcc", SohaCorpCpi.getDeviceID(mContext)));
		// When isMonthCard is false, the monthly_card pair is omitted entirely rather than sent as
		// "0".
		if(isMonthCard) params.add(new BasicNameValuePair("monthly_card", "1"));
		
		// The URL is fixed; the parameters travel separately through jsonParser. This is why the
		// log rows store params.toString(), in the form "[redirect_uri=..., app_id=...]".
		String apiUrl = API.getPaymentMethod;
		Logger.e(apiUrl);
		// save log data
		LogDataDB db = new LogDataDB(mContext);
		db.vInsert(apiUrl, params.toString(), "1", "1", "success", "");
		
		// There is no try/catch in this method, so anything thrown while building parameters or
		// inside the parser reaches the caller. Only a null return is recorded as "error".
		JSONObject json = jsonParser.getJSONFromUrl(apiUrl, params);
		// The stored reply is the parsed object turned back into text, not the raw response body.
		String line = json != null ? json.toString() : null;
		if (line != null) {
			db.vInsert(apiUrl, params.toString(), "1", "2", "success",
					line);
		} else {
			db.vInsert(apiUrl, params.toString(), "1", "2", "error",
				   "null");
		}
		db.close();
		
		return json;
	}
	
	
	/** 
	 * Post for payment card
	 * @param mContext
	 * @param cardCode
	 * @param cardSeri
	 * @param cardType
	 * @return
	 */
	public static JSONObject paymentCard(Context mContext, String cardCode, String cardSeri, String cardType) {
		// The card fields come first, followed by the shared block of app and role parameters.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("card_code", cardCode));
		params.add(new BasicNameValuePair("card_seri", cardSeri));
		params.add(new BasicNameValuePair("card_type", cardType));
		params.add(new BasicNameValuePair("app_id", Utils.getAppId(mContext)));
		params.add(new BasicNameValuePair("areaid", Utils.getAreaId(mContext)));
		params.add(new BasicNameValuePair("roleid", Utils.getRoleId(mContext)));
		params.add(new BasicNameValuePair("rolename", Utils.getRoleName(mContext)));
		params.add(new BasicNameValuePair("rolelevel", Utils.getRoleLevel(mContext)));
		params.add(new BasicNameValuePair("gver", AppUtils.getAppversionName(mContext)));
		params.add(new BasicNameValuePair("sdkver", Utils.getSdkVersion(mContext)));
		params.add(new BasicNameValuePair("clientname", Utils.getClientName(mContext)));
		params.add(new BasicNameValuePair("access_token", Utils.getSoapAccessToken(mContext)));
		params.add(new BasicNameValuePair("device_id_vcc", SohaCorpCpi.getDeviceID(mContext)));
		
		String apiUrl = API.paymentCard;
		Logger.e(apiUrl);
		// save log data
		LogDataDB db = new LogDataDB(mContext);
		db.vInsert(apiUrl, params.toString(), "1", "1", "success", "");
		
		JSONObject json = jsonParser.getJSONFromUrl(apiUrl, params);
		String line = json != null ? json.toString() : null;
		if (line != null) {
			db.vInsert(apiUrl, params.toString(), "1", "2", "success",
					line);
		} else {
			db.vInsert(apiUrl, params.toString(), "1", "2", "error",
				   "null");
		}
		db.close();
		
		return json;
	}
	
	
	/** 
	 * Post for Scoin payment
	 * @param mContext
	 * @param orderInfo
	 * @return
	 */
	public static JSONObject paymentScoin(Context mContext, String orderInfo) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// orderInfo is sent unchanged as one value; apart from that field, the request matches
		// paymentCard.
		params.add(new BasicNameValuePair("order_info", orderInfo));
		params.add(new BasicNameValuePair("app_id", Utils.getAppId(mContext)));
		params.add(new BasicNameValuePair("areaid", Utils.getAreaId(mContext)));
		params.add(new BasicNameValuePair("roleid", Utils.getRoleId(mContext)));
		params.add(new BasicNameValuePair("rolename", Utils.getRoleName(mContext)));
		params.add(new BasicNameValuePair("rolelevel", Utils.getRoleLevel(mContext)));
		params.add(new BasicNameValuePair("gver", AppUtils.getAppversionName(mContext)));
		params.add(new BasicNameValuePair("sdkver", Utils.getSdkVersion(mContext)));
		params.add(new BasicNameValuePair("clientname", Utils.getClientName(mContext)));
		params.add(new BasicNameValuePair("access_token", Utils.getSoapAccessToken(mContext)));
		params.add(new BasicNameValuePair("device_id_vcc", SohaCorpCpi.getDeviceID(mContext)));
		
		
		String apiUrl = API.paymentScoin;
		Logger.e(apiUrl);
		// save log data
		LogDataDB db = new LogDataDB(mContext);
		db.vInsert(apiUrl, params.toString(), "1", "1", "success", "");
		
		JSONObject json = jsonParser.getJSONFromUrl(apiUrl, params);
		String line = json != null ? json.toString() : null;
		if (line != null) {
			db.vInsert(apiUrl, params.toString(), "1", "2", "success",
					line);
		} else {
			db.vInsert(apiUrl, params.toString(), "1", "2", "error",
				   "null");
		}
		db.close();
		
		return json;
	}
	
	/** 
	 * Post for Google payment
	 * @param mContext
	 * @param orderInfo
	 * @return
	 */
	public static JSONObject paymentIAPCreate(Context mContext, String orderInfo) {
		// The endpoint is written to Logger here and again below, before the database row.
		Logger.e(API.paymentIAPCreate);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("order_info", orderInfo));
		params.add(new BasicNameValuePair("app_id", Utils.getAppId(mContext)));
		params.add(new BasicNameValuePair("areaid", Utils.getAreaId(mContext)));
		params.add(new BasicNameValuePair("roleid", Utils.getRoleId(mContext)));
		params.add(new BasicNameValuePair("rolename", Utils.getRoleName(mContext)));
		params.add(new BasicNameValuePair("rolelevel", Utils.getRoleLevel(mContext)));
		params.add(new BasicNameValuePair("gver", AppUtils.getAppversionName(mContext)));
		params.add(new BasicNameValuePair("sdkver", Utils.getSdkVersion(mContext)));
		params.add(new BasicNameValuePair("clientname", Utils.getClientName(mContext)));
		params.add(new BasicNameValuePair("access_token", Utils.getSoapAccessToken(mContext)));
		params.add(new BasicNameValuePair("device_id_vcc", SohaCorpCpi.getDeviceID(mContext)));
		
		
		String apiUrl = API.paymentIAPCreate;
		Logger.e(apiUrl);
		// save log data
		LogDataDB db = new LogDataDB(mContext);
		db.vInsert(apiUrl, params.toString(), "1", "1", "success", "");
		
		JSONObject json = jsonParser.getJSONFromUrl(apiUrl, params);
		String line = json != null ? json.toString() : null;
		if (line != null) {
			db.vInsert(apiUrl, params.toString(), "1", "2", "success",
					line);
		} else {
			db.vInsert(apiUrl, params.toString(), "1", "2", "error",
				   "null");
		}
		db.close();
		
		return json;
	}
	
	/** 
	 * Post for Google payment
	 * @param mContext
	 * @param transactionId
	 * @param signedData
	 * @param signature
	 * @return
	 */
	public static JSONObject paymentIAPVerify(Context mContext, String transactionId, String signedData, String signature) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// The platform value is fixed, and the receipt is built by JSONUtils.getReceiptIAP from
		// the signed data and signature.
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("trans_id", transactionId));
		params.add(new BasicNameValuePair("receipt", JSONUtils.getReceiptIAP(mContext, signedData, signature)));
		params.add(new BasicNameValuePair("app_id", Utils.getAppId(mContext)));
		params.add(new BasicNameValuePair("areaid", Utils.getAreaId(mContext)));
		params.add(new BasicNameValuePair("roleid", Utils.getRoleId(mContext)));
		params.add(new BasicNameValuePair("rolename", Utils.getRoleName(mContext)));
		params.add(new BasicNameValuePair("rolelevel", Utils.getRoleLevel(mContext)));
		params.add(new BasicNameValuePair("gver", AppUtils.getAppversionName(mContext)));
		params.add(new BasicNameValuePair("sdkver", Utils.getSdkVersion(mContext)));
		params.add(new BasicNameValuePair("clientname", Utils.getClientName(mContext)));
		params.add(new BasicNameValuePair("access_token", Utils.getSoapAccessToken(mContext)));
		params.add(new BasicNameValuePair("device_id_vcc", SohaCorpCpi.getDeviceID(mContext)));
		
		
		String apiUrl = API.paymentIAPVerify;
		Logger.e(apiUrl);
		// save log data
		LogDataDB db = new LogDataDB(mContext);
		db.vInsert(apiUrl, params.toString(), "1", "1", "success", "");
		
		JSONObject json = jsonParser.getJSONFromUrl(apiUrl, params);
		String line = json != null ? json.toString() : null;
		if (line != null) {
			db.vInsert(apiUrl, params.toString(), "1", "2", "success",
					line);
		} else {
			db.vInsert(apiUrl, params.toString(), "1", "2", "error",
				   "null");
		}
		db.close();
		
		return json;
	}
	
	/** 
	 * POST for send log
	 * 
	 * @param mContext
	 * @return
	 */
	public static JSONObject logSend(Context mContext) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The first of two getLogJsonDataDay calls; this one supplies the value that is actually
		// sent.
		params.add(new BasicNameValuePair("data", JSONUtils.getLogJsonDataDay(mContext)));
		
		@SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		// The pattern gives a four-digit year, two-digit month and two-digit day, using the
		// device's default time zone and locale.
		String currentTime = simpleDateFormat.format(new Date());
		params.add(new BasicNameValuePair("date", currentTime));
		params.add(new BasicNameValuePair("app_id", Utils.getAppId(mContext)));
		params.add(new BasicNameValuePair("areaid", Utils.getAreaId(mContext)));
		params.add(new BasicNameValuePair("roleid", Utils.getRoleId(mContext)));
		params.add(new BasicNameValuePair("rolename", Utils
				.getRoleName(mContext)));
		params.add(new BasicNameValuePair("rolelevel", Utils
				.getRoleLevel(mContext)));
		params.add(new BasicNameValuePair("gver", AppUtils
				.getAppversionName(mContext)));
		params.add(new BasicNameValuePair("sdkver", Utils
				.getSdkVersion(mContext)));
		params.add(new BasicNameValuePair("clientname", Utils
				.getClientName(mContext)));
		params.add(new BasicNameValuePair("access_token", Utils
				.getSoapAccessToken(mContext)));
		// phone_model and os_version appear only in this request; the other methods do not send
		// them.
		params.add(new BasicNameValuePair("phone_model", Utils.getDeviceName()));
		params.add(new BasicNameValuePair("os_version", Utils.getOSVersion()));
		params.add(new BasicNameValuePair("device_id_vcc", SohaCorpCpi.getDeviceID(mContext)));


		String apiUrl = API.logSend;
		// Unlike the other methods, logSend writes no LogDataDB rows and returns the parser's
		// result unchecked, which may be null.
		JSONObject json = jsonParser.getJSONFromUrl(apiUrl, params);

		Logger.e("Log send: API = " + apiUrl);
		// The log data is rebuilt for this message, so the printed text can differ from what was
		// sent if the stored data changed between the two calls.
		Logger.e("Log send: Data = "
				+ JSONUtils.getLogJsonDataDay(mContext));

		return json;
	} // public static JSONObject logSend(Context mContext)

} // public class APIConnector

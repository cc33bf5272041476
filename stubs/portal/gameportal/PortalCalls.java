/*
 * Part of the game portal stand-in (test code, not the real portal): its in-memory state and
 * its answer to each call of PORTAL.md, computed from that state and the request.
 */
package gameportal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The portal's state (one instance per reset) and its calls. Callers hold the portal's lock. */
final class PortalCalls {

	/** An HTTP answer. */
	static final class Reply {
		final int code;
		final String contentType;
		final String body;

		Reply(int code, String contentType, String body) {
			this.code = code;
			this.contentType = contentType;
			this.body = body;
		}
	}

	/** An account: signs in with its email or phone. A null password: sign-in service only. */
	static final class Account {
		final String id;
		final String email;
		final String phone;
		final String password;
		boolean otp;
		long balance;
		String vietToken;

		Account(String id, String email, String phone, String password) {
			this.id = id;
			this.email = email;
			this.phone = phone;
			this.password = password;
		}

		String login() {
			return email.isEmpty() ? phone : email;
		}
	}

	/** A package on sale: price in money, points for the game, price in the portal's coin. */
	static final class Pack {
		final String orderInfo;
		final long price;
		final long point;
		final long coins;

		Pack(String orderInfo, long price, long point, long coins) {
			this.orderInfo = orderInfo;
			this.price = price;
			this.point = point;
			this.coins = coins;
		}
	}

	/** An order: paid at once (coin, card) or made for the store and done once verified. */
	static final class Order {
		final String id;
		final String method;
		boolean done;

		Order(String id, String method, boolean done) {
			this.id = id;
			this.method = method;
			this.done = done;
		}
	}

	/** A code sent to a player, waiting to be entered: for a new phone account or an OTP login. */
	static final class CodeWait {
		final String code;
		final String phone;
		final String password;
		final Account account;

		CodeWait(String code, String phone, String password, Account account) {
			this.code = code;
			this.phone = phone;
			this.password = password;
			this.account = account;
		}
	}

	static final List<Pack> PACKS = Arrays.asList(new Pack("pack_100", 10000, 100, 100),
			new Pack("pack_200", 20000, 220, 200), new Pack("pack_500", 50000, 600, 500),
			new Pack("pack_1000", 100000, 1300, 1000));
	static final List<Pack> MONTH_PACKS = Arrays.asList(new Pack("mc_30", 50000, 1500, 500),
			new Pack("mc_90", 120000, 4800, 1200));
	static final List<String> CARD_TYPES = Arrays.asList("VTT", "VMS");

	final List<Account> accounts = new ArrayList<>();
	final Map<String, Account> accessTokens = new HashMap<>();
	final Map<String, Account> vietTokens = new HashMap<>();
	final Map<String, CodeWait> activeTokens = new HashMap<>();
	final Map<String, CodeWait> otpTokens = new HashMap<>();
	final Map<String, Order> orders = new HashMap<>();
	final Map<String, Long> cards = new HashMap<>();
	final List<String[]> notifications = new ArrayList<>();
	final List<String> requests = new ArrayList<>();
	final List<String> logs = new ArrayList<>();
	boolean receiptsAccepted;
	String lastCode;
	String loginBig4 = "";
	String warning = "";
	String icon = "";
	private long nextUserId = 100001;
	private long nextOrderId = 500001;
	private final SecureRandom random = new SecureRandom();

	// ---- state used by the control API too

	Account find(String emailOrPhone) {
		String who = emailOrPhone == null ? "" : emailOrPhone.trim();
		if (who.isEmpty())
			return null;
		for (Account a : accounts)
			if (a.email.equalsIgnoreCase(who) || a.phone.equals(who))
				return a;
		return null;
	}

	Account create(String emailOrPhone, String password) {
		String who = emailOrPhone.trim();
		boolean mail = who.contains("@");
		Account a = new Account(String.valueOf(nextUserId++), mail ? who : "", mail ? "" : who, password);
		accounts.add(a);
		return a;
	}

	String addNotification(String title, String openType, String contentLink) {
		String id = String.valueOf(notifications.size() + 1);
		notifications.add(new String[] { id, title, openType, contentLink });
		return id;
	}

	// ---- calls

	/** The answer to a request; params hold the query and the form body, decoded. */
	Reply handle(String method, String path, Map<String, String> params) {
		String expected = path.contains("/POST/") ? "POST" : "GET";
		if (!expected.equals(method))
			return new Reply(405, JSON, Json.write(Json.obj("status", "fail", "message", "Use " + expected + " for this call")));
		if ((path.contains("/auth/") || path.contains("/app/") || path.contains("/pay/"))
				&& p(params, path.endsWith("/oinfo") ? "app_key" : "app_id").isEmpty())
			return fail(9, "Unknown game: the app id is missing");
		switch (path) {
		case "/api/a/GET/app/oinfo":
			return appInfo(params);
		case "/api/a/GET/auth/loginmobile":
			return login(params);
		case "/api/a/GET/auth/loginbig4":
			return loginBig4(params);
		case "/api/a/GET/user/info":
			return userInfo(params);
		case "/api/a/GET/auth/recoverpassword":
			return recoverPassword(params);
		case "/api/a/GET/auth/confirmotp":
			return confirmOtp(params);
		case "/api/a/GET/auth/registermobile":
			return registerByMail(params);
		case "/api/a/GET/auth/activemobile":
			return registerByPhone(params);
		case "/api/a/GET/auth/verifyactivemobile":
			return verifyPhoneCode(params);
		case "/api/a/POST/pay/paylist":
			return payList(params);
		case "/api/a/POST/pay/card":
			return payCard(params);
		case "/api/a/POST/pay/scoin":
			return payCoin(params);
		case "/api/a/POST/pay/create":
			return createStoreOrder(params);
		case "/api/a/POST/pay/appstore":
			return verifyStoreOrder(params);
		case "/api/a/POST/mobile/logload":
			return receiveLogs(params);
		case "/public/getNotifications":
			return notificationList();
		case "/public/getNotification":
			return notificationPage(params);
		default:
			return new Reply(404, JSON, Json.write(Json.obj("status", "fail", "message", "Unknown call " + path)));
		}
	}

	private Reply appInfo(Map<String, String> p) {
		List<Object> known = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		for (String token : p(p, "viet_token").split(",")) {
			token = token.trim();
			Account a = vietTokens.get(token);
			if (a != null && !seen.contains(token)) {
				seen.add(token);
				known.add(Json.obj("email", a.login(), "access_token", token));
			} else if (a == null && find(token) != null && !seen.contains(token)) {
				// the SDK also keeps a registered account's email: listed without a token, it
				// signs in through the form with that email filled in
				seen.add(token);
				known.add(Json.obj("email", find(token).login(), "access_token", ""));
			}
		}
		return ok(Json.obj("status", "success", "icon", icon, "login_big4", loginBig4, "warning", warning,
				"register_by_mail", Arrays.asList(field("email", "Email", 0), field("password", "Password", 1)),
				"register_by_phone", Arrays.asList(field("phone", "Phone number", 0), field("password", "Password", 1)),
				"accounts", known));
	}

	private static Map<String, Object> field(String name, String label, int base64) {
		return Json.obj("name", name, "label", label, "is_require", 1, "is_encode_base64", base64);
	}

	private Reply login(Map<String, String> p) {
		String who = p(p, "email").trim();
		if (who.isEmpty())
			return fail(1, "Enter your email or phone number");
		Account a = find(who);
		if (a == null)
			return fail(1, "There is no account with this email or phone number");
		String password = base64(p(p, "password"));
		if (a.password == null || !a.password.equals(password))
			return fail(2, "Wrong password");
		return signIn(a);
	}

	private Reply loginBig4(Map<String, String> p) {
		String token = p(p, "big4_access_token").trim();
		String type = p(p, "big4_type");
		if (token.isEmpty())
			return fail(1, "The sign-in gave no token, please try again");
		Account a;
		if (type.equals("7"))
			a = vietTokens.get(token);
		else if (type.equals("6"))
			a = accessTokens.get(token);
		else if (type.equals("2"))
			a = signInServiceAccount(token);
		else
			return fail(3, "This way of signing in is not supported");
		if (a == null)
			return fail(2, "This sign-in has expired, please sign in again");
		return signIn(a);
	}

	/**
	 * The account of the person whose id the sign-in service token carries ("signin-" + id + "."
	 * + random part), made on its first use; null for a token it cannot read.
	 */
	private Account signInServiceAccount(String token) {
		int dot = token.indexOf('.');
		if (!token.startsWith("signin-") || dot <= "signin-".length() || dot == token.length() - 1)
			return null;
		String person = token.substring("signin-".length(), dot);
		String email = "fb_" + sha256(person).substring(0, 16) + "@facebook.local";
		Account a = find(email);
		return a != null ? a : create(email, null);
	}

	private Reply userInfo(Map<String, String> p) {
		Account a = accessTokens.get(p(p, "access_token"));
		if (a == null)
			return fail(1, "Your session has expired, please sign in again");
		return ok(Json.obj("status", "success", "user_info",
				Json.obj("id", a.id, "username", a.login(), "email", a.email)));
	}

	private Reply recoverPassword(Map<String, String> p) {
		Account a = find(p(p, "email"));
		if (a == null || a.password == null)
			return fail(1, "There is no account with this email or phone number");
		return ok(Json.obj("status", "success", "message",
				"We sent the steps to reset your password to " + a.login()));
	}

	private Reply confirmOtp(Map<String, String> p) {
		CodeWait wait = otpTokens.get(p(p, "otp_token"));
		if (wait == null)
			return fail(1, "This code has expired, please sign in again");
		if (!wait.code.equals(p(p, "code").trim()))
			return fail(2, "Wrong code");
		otpTokens.remove(p(p, "otp_token"));
		return tokens(wait.account, "Signed in");
	}

	private Reply registerByMail(Map<String, String> p) {
		String email = p(p, "email").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return fail(2, "Enter a valid email address");
		String password = base64(p(p, "password"));
		if (password == null || password.isEmpty())
			return fail(3, "Enter a valid password");
		if (find(email) != null)
			return fail(1, "This email is already registered");
		return tokens(create(email, password), "Your account is ready");
	}

	private Reply registerByPhone(Map<String, String> p) {
		String phone = p(p, "phone").trim();
		if (!phone.matches("\\+?[0-9]{8,15}"))
			return fail(2, "Enter a valid phone number");
		String password = base64(p(p, "password"));
		if (password == null || password.isEmpty())
			return fail(3, "Enter a valid password");
		if (find(phone) != null)
			return fail(1, "This phone number is already registered");
		for (Iterator<CodeWait> it = activeTokens.values().iterator(); it.hasNext();)
			if (it.next().phone.equals(phone))
				it.remove(); // a new code replaces the one sent before
		String activeToken = token("act_");
		activeTokens.put(activeToken, new CodeWait(sendCode(phone), phone, password, null));
		return ok(Json.obj("error_code", 0, "status", "success", "active_token", activeToken,
				"message", "We sent a code to " + phone));
	}

	private Reply verifyPhoneCode(Map<String, String> p) {
		String activeToken = p(p, "active_token");
		CodeWait wait = activeTokens.get(activeToken);
		if (wait == null)
			return fail(1, "This code has expired, please ask for a new one");
		if (!wait.code.equals(p(p, "code").trim()))
			return fail(2, "Wrong code");
		activeTokens.remove(activeToken);
		if (find(wait.phone) != null)
			return fail(1, "This phone number is already registered");
		return signIn(create(wait.phone, wait.password));
	}

	private Reply payList(Map<String, String> p) {
		Account a = accessTokens.get(p(p, "access_token"));
		if (a == null)
			return fail(1, "Your session has expired, please sign in again");
		List<Pack> packs = "1".equals(p(p, "monthly_card")) ? MONTH_PACKS : PACKS;
		Map<String, Object> card = method("card", "Card", packs, a, false);
		card.put("card_types", Arrays.asList(Json.obj("value", "VTT", "display", "Viettel"),
				Json.obj("value", "VMS", "display", "Mobifone")));
		return ok(Json.obj("status", "success", "pay_list", Arrays.asList(method("scoin", "Scoin", packs, a, true),
				card, method("bank", "Bank", packs, a, false), method("google", "Google Play", packs, a, false))));
	}

	/** A payment method; the coin method prices its packages in coins, the others in money. */
	private static Map<String, Object> method(String type, String name, List<Pack> packs, Account a, boolean inCoins) {
		List<Object> list = new ArrayList<>();
		for (Pack pack : packs)
			list.add(Json.obj("order_info", pack.orderInfo, "image", "",
					"price", String.valueOf(inCoins ? pack.coins : pack.price), "old_price", "",
					"point", String.valueOf(pack.point), "old_point", "",
					"no_enough", a.balance >= pack.coins ? "0" : "1",
					"buy_scoin", String.valueOf(Math.max(0, pack.coins - a.balance))));
		return Json.obj("type", type, "name", name, "status", "available", "message", "", "bonus_message", "",
				"list", list);
	}

	private Reply payCoin(Map<String, String> p) {
		Account a = accessTokens.get(p(p, "access_token"));
		if (a == null)
			return fail(1, "Your session has expired, please sign in again");
		Pack pack = pack(p(p, "order_info"));
		if (pack == null)
			return fail(2, "This package is not on sale");
		if (a.balance < pack.coins)
			return fail(3, "Not enough Scoin: " + (pack.coins - a.balance) + " more needed");
		a.balance -= pack.coins;
		Order order = order("scoin", true);
		return ok(Json.obj("status", "success", "order_id", order.id, "message", "Paid " + pack.coins + " Scoin"));
	}

	private Reply payCard(Map<String, String> p) {
		Account a = accessTokens.get(p(p, "access_token"));
		if (a == null)
			return fail(1, "Your session has expired, please sign in again");
		String code = p(p, "card_code").trim();
		String serial = p(p, "card_seri").trim();
		if (code.isEmpty() || serial.isEmpty())
			return fail(2, "Enter the card's code and serial");
		if (!CARD_TYPES.contains(p(p, "card_type")))
			return fail(2, "Choose the card's network");
		Long value = cards.remove(code + "|" + serial);
		if (value == null)
			return fail(3, "This card is not valid or has already been used");
		Order order = order("card", true);
		return ok(Json.obj("status", "success", "order_id", order.id, "message", "Card accepted: " + value));
	}

	private Reply createStoreOrder(Map<String, String> p) {
		Account a = accessTokens.get(p(p, "access_token"));
		if (a == null)
			return fail(1, "Your session has expired, please sign in again");
		Pack pack = pack(p(p, "order_info"));
		if (pack == null)
			return fail(2, "This package is not on sale");
		return ok(Json.obj("status", "success", "data", order("google", false).id));
	}

	private Reply verifyStoreOrder(Map<String, String> p) {
		Order order = orders.get(p(p, "trans_id"));
		if (order == null || !order.method.equals("google"))
			return fail(1, "Unknown order");
		if (order.done)
			return fail(2, "This order is already complete");
		if (p(p, "receipt").trim().isEmpty() || !receiptsAccepted)
			return fail(3, "The store's receipt could not be verified");
		order.done = true;
		return ok(Json.obj("status", "success", "order_id", order.id, "message", "Purchase verified"));
	}

	private Reply receiveLogs(Map<String, String> p) {
		if (!p.containsKey("data"))
			return fail(1, "No log data");
		logs.add(p.get("data"));
		return ok(Json.obj("status", "success"));
	}

	private Reply notificationList() {
		List<Object> list = new ArrayList<>();
		for (String[] n : notifications)
			list.add(Json.obj("id", n[0], "title", n[1], "open_type", n[2], "content_link", n[3]));
		return ok(Json.obj("result", Json.obj("notifications", list, "instant_open_mysoha", "0")));
	}

	private Reply notificationPage(Map<String, String> p) {
		for (String[] n : notifications)
			if (n[0].equals(p(p, "card_id"))) {
				String title = html(n[1]);
				return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
						+ title + "</title></head><body><h1>" + title + "</h1></body></html>");
			}
		return new Reply(404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>No such notification</p></body></html>");
	}

	// ---- helpers

	private static final String JSON = "application/json; charset=utf-8";

	/** Tokens for the account, or a code to enter first when its OTP is on. */
	private Reply signIn(Account a) {
		if (!a.otp)
			return tokens(a, "Signed in");
		String otpToken = token("otp_");
		otpTokens.put(otpToken, new CodeWait(sendCode(a.login()), a.phone, null, a));
		return ok(Json.obj("error_code", 0, "status", "confirm_otp", "otp_token", otpToken,
				"message", "Enter the code we sent to " + a.login(), "syntax", "GP OTP", "phone_number", a.phone));
	}

	/** A new access token; the viet token is made once per account and kept. */
	private Reply tokens(Account a, String message) {
		String accessToken = token("at_");
		accessTokens.put(accessToken, a);
		if (a.vietToken == null) {
			a.vietToken = token("vt_");
			vietTokens.put(a.vietToken, a);
		}
		return ok(Json.obj("error_code", 0, "status", "success", "message", message,
				"access_token", accessToken, "vietid_token", a.vietToken));
	}

	private String sendCode(String to) {
		lastCode = String.format("%06d", random.nextInt(1000000));
		System.out.println("[GamePortal] code for " + to + ": " + lastCode);
		return lastCode;
	}

	private String token(String prefix) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder s = new StringBuilder(prefix);
		for (byte b : bytes)
			s.append(String.format("%02x", b & 0xff));
		return s.toString();
	}

	private Order order(String method, boolean done) {
		Order order = new Order("GP" + nextOrderId++, method, done);
		orders.put(order.id, order);
		return order;
	}

	private static Pack pack(String orderInfo) {
		for (Pack pack : PACKS)
			if (pack.orderInfo.equals(orderInfo))
				return pack;
		for (Pack pack : MONTH_PACKS)
			if (pack.orderInfo.equals(orderInfo))
				return pack;
		return null;
	}

	private static String p(Map<String, String> params, String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	/** The decoded Base64 text; null when it is not Base64. */
	private static String base64(String value) {
		try {
			return new String(Base64.getDecoder().decode(value.replace("\n", "").replace("\r", "")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String sha256(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Reply ok(Object json) {
		return new Reply(200, JSON, Json.write(json));
	}

	private static Reply fail(int errorCode, String message) {
		return ok(Json.obj("error_code", errorCode, "status", "fail", "message", message));
	}
}

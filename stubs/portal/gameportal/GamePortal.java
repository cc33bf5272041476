/*
 * The game portal stand-in (test code, not the real portal): the sign-in and billing service
 * the SDK calls (PORTAL.md), served from memory on 127.0.0.1:443 (TLS, key from
 * stubs/portal/portal.jks) and 127.0.0.1:80 (plain http, for the logs). Tests reach it through
 * -Djdk.net.hosts.file=stubs/portal/hosts and that keystore as trust store, and steer it with
 * the static calls below.
 */
package gameportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts, stops and steers the portal stand-in. It starts empty and unpaid: no accounts, zero
 * balances, cards refused, receipts failing, OTP off, until a test's own call says otherwise.
 */
public final class GamePortal {
	private static final char[] PASSWORD = "changeit".toCharArray();

	private static HttpsServer https;
	private static HttpServer http;
	private static ExecutorService workers;
	private static PortalCalls state = new PortalCalls();

	private GamePortal() {
	}

	/** Binds 127.0.0.1:443 and 127.0.0.1:80 and serves; does nothing when already serving. */
	public static synchronized void start() {
		if (https != null)
			return;
		HttpsServer secure = null;
		try {
			InetAddress local = InetAddress.getByName("127.0.0.1");
			secure = HttpsServer.create(new InetSocketAddress(local, 443), 50);
			secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			HttpServer plain = HttpServer.create(new InetSocketAddress(local, 80), 50);
			workers = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "game-portal");
					t.setDaemon(true);
					return t;
				}
			});
			for (HttpServer server : new HttpServer[] { secure, plain }) {
				server.createContext("/", new Handler());
				server.setExecutor(workers);
				server.start();
			}
			https = secure;
			http = plain;
		} catch (IOException | GeneralSecurityException e) {
			if (secure != null)
				secure.stop(0);
			if (workers != null)
				workers.shutdownNow();
			workers = null;
			throw new IllegalStateException("The game portal stand-in cannot start: " + e, e);
		}
	}

	/** Stops serving (the state stays until reset). */
	public static synchronized void stop() {
		if (https == null)
			return;
		https.stop(0);
		http.stop(0);
		workers.shutdownNow();
		https = null;
		http = null;
		workers = null;
	}

	/** Forgets everything: accounts, tokens, orders, cards, settings, codes, requests, logs. */
	public static synchronized void reset() {
		state = new PortalCalls();
	}

	/** A new account signing in with this email (has an @) or phone and password; its user id. */
	public static synchronized String createAccount(String emailOrPhone, String password) {
		if (emailOrPhone == null || emailOrPhone.trim().isEmpty() || password == null)
			throw new IllegalArgumentException("An account needs an email or phone and a password");
		if (state.find(emailOrPhone) != null)
			throw new IllegalArgumentException("The account " + emailOrPhone + " exists already");
		return state.create(emailOrPhone, password).id;
	}

	/** Adds coins to an account's balance. */
	public static synchronized void creditBalance(String emailOrPhone, long coins) {
		account(emailOrPhone).balance += coins;
	}

	/** The account's coin balance. */
	public static synchronized long balance(String emailOrPhone) {
		return account(emailOrPhone).balance;
	}

	/** The card with this code and serial pays once (worth the given coins); no other card does. */
	public static synchronized void acceptCard(String code, String serial, long coins) {
		state.cards.put(code.trim() + "|" + serial.trim(), coins);
	}

	/** Whether store receipts verify (off at the start). */
	public static synchronized void acceptReceipts(boolean accept) {
		state.receiptsAccepted = accept;
	}

	/** Whether the account's sign-ins ask for a code first (confirm_otp). */
	public static synchronized void setOtp(String emailOrPhone, boolean on) {
		account(emailOrPhone).otp = on;
	}

	/** The last registration or OTP code sent (also printed); null when none was sent. */
	public static synchronized String lastCode() {
		return state.lastCode;
	}

	/** App info's login_big4 (default ""). */
	public static synchronized void setLoginBig4(String value) {
		state.loginBig4 = value == null ? "" : value;
	}

	/** App info's warning (default ""). */
	public static synchronized void setWarning(String value) {
		state.warning = value == null ? "" : value;
	}

	/** App info's icon URL (default ""). */
	public static synchronized void setIcon(String value) {
		state.icon = value == null ? "" : value;
	}

	/** A notification for the notification list; its id. */
	public static synchronized String addNotification(String title, String openType, String contentLink) {
		return state.addNotification(title == null ? "" : title, openType == null ? "" : openType,
				contentLink == null ? "" : contentLink);
	}

	/**
	 * The requests received, oldest first: method, a space and the raw path?query; for POST also
	 * a space and the raw form body.
	 */
	public static synchronized List<String> requests() {
		return new ArrayList<String>(state.requests);
	}

	/** The {@code data} values of the logs received, oldest first. */
	public static synchronized List<String> logs() {
		return new ArrayList<String>(state.logs);
	}

	private static PortalCalls.Account account(String emailOrPhone) {
		PortalCalls.Account a = state.find(emailOrPhone);
		if (a == null)
			throw new IllegalArgumentException("No account " + emailOrPhone);
		return a;
	}

	/** The server key: -Dgameportal.keystore, else stubs/portal/portal.jks, else the trust store. */
	private static SSLContext sslContext() throws IOException, GeneralSecurityException {
		String path = System.getProperty("gameportal.keystore");
		if (path == null) {
			File shipped = new File("stubs/portal/portal.jks");
			path = shipped.exists() ? shipped.getPath() : System.getProperty("javax.net.ssl.trustStore", shipped.getPath());
		}
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(path)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/** Reads a request, records it, and sends the state's answer. */
	private static final class Handler implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			try {
				String method = exchange.getRequestMethod().toUpperCase();
				URI uri = exchange.getRequestURI();
				String body;
				try (InputStream in = exchange.getRequestBody()) {
					body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				Map<String, String> params = new LinkedHashMap<String, String>();
				parseForm(uri.getRawQuery(), params);
				if (method.equals("POST"))
					parseForm(body, params);
				String line = method + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
				PortalCalls.Reply reply;
				synchronized (GamePortal.class) {
					state.requests.add(method.equals("POST") ? line + " " + body : line);
					reply = state.handle(method, uri.getPath(), params);
				}
				send(exchange, reply.code, reply.contentType, reply.body);
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain; charset=utf-8", "Internal error: " + e);
			} finally {
				exchange.close();
			}
		}

		private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}

		/** Adds the URL-encoded pairs of a query or form body; the first value of a name counts. */
		private static void parseForm(String encoded, Map<String, String> into) {
			if (encoded == null || encoded.isEmpty())
				return;
			for (String pair : encoded.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String name = decode(eq < 0 ? pair : pair.substring(0, eq));
				if (!into.containsKey(name))
					into.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}
	}
}

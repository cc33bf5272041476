package vn.tormerex.game.sdk.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import vn.tormerex.game.sdk.server.APIConnector;

/**
 * Plain HTTP GET returning the answer's body.
 */
public class ServiceHelper {

	/**
	 * A client with the timeouts of the portal calls.
	 */
	static DefaultHttpClient newHttpClient() {
		// The timeouts come from APIConnector, so these calls wait exactly as long as portal
		// calls.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, APIConnector.TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(params, APIConnector.TIMEOUT_SOCKET);
		return new DefaultHttpClient(params);
	}

	/**
	 * GET the url; the body as a String, or null when the request fails or the answer is not 2xx.
	 */
	public static String get(String url) {
		DefaultHttpClient httpClient = null;
		try {
			httpClient = newHttpClient();
			// A null url throws here, and the method returns null as for any other failure.
			HttpGet httpGet = new HttpGet(url.trim());
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (statusCode < 200 || statusCode >= 300) {
				Logger.e("GET " + url + " : HTTP " + statusCode);
				// The body of a non-2xx answer is consumed and then dropped.
				if (entity != null)
					entity.consumeContent();
				return null;
			}
			if (entity == null)
				return null;
			// The body is decoded as UTF-8 unless the answer's content type names another charset.
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Each call creates its own client, and it is shut down here.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
}

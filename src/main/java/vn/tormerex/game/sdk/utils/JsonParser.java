package vn.tormerex.game.sdk.utils;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Form POST to the portal, answer parsed as JSON.
 */
public class JsonParser {

	/**
	 * POST the params as a UTF-8 form to the url; the parsed JSON answer, or null when the
	 * request fails or the answer is not a JSON object.
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		DefaultHttpClient httpClient = null;
		try {
			httpClient = ServiceHelper.newHttpClient();
			// Surrounding spaces in the url are dropped. A null url throws here and the method
			// returns null.
			HttpPost httpPost = new HttpPost(url.trim());
			// Without params the POST is sent with no body.
			if (params != null)
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity == null)
				return null;
			String body = EntityUtils.toString(entity, "UTF-8");
			if (body == null)
				return null;
			// A body that is not a JSON object throws here, and the method returns null.
			return new JSONObject(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Each call creates its own client and shuts it down here, which releases its
			// connections.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
}

package www.hunter.mu.utils;

import android.util.Log;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts form parameters to the job board server and parses its JSON answer. When the system
 * property "jobboard.server" is set (e.g. http://127.0.0.1:8080), requests go to that server with
 * the URL's own path.
 */
public class JSONParser {

	public static final String SERVER_PROPERTY = "jobboard.server";

	/**
	 * Sends the params form-encoded to url and returns the body as a JSONObject, or null when the
	 * request or the parse fails. Every caller uses "POST".
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			String server = System.getProperty(SERVER_PROPERTY);
			if (server != null) {
				url = server + new URI(url).getRawPath();
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			Log.e("JSONParser", method + " " + url + " failed: " + e);
			return null;
		}
	}
}

package it.adinfo.idont.ws;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The POST runs in doInBackground off the main thread. The listener is called from onPostExecute
 * on the main thread.
 */
public class RESTClient extends AsyncTask<Void, Void, String> {

	/*
	 * REST client based on AsyncTask
	 */

	private static final String REST_BASE_URL = System.getProperty("idont.ws", "https://questionnaire.example/ws/?r=%s");

	private String methodName;
	private Map<String, Object> params;
	private RESTClientCallback listener;

	/**
	 * Invoke the REST call and queue for callback.
	 * 
	 * @param listener
	 *            - who will be called when call is done
	 * @param methodName
	 *            - what method on REST interface we are calling. One of the
	 *            {@link DBManager} METHOD_* constants
	 * @param params
	 *            - parameters we are sending to the REST interface
	 */
	public void executeMethod(RESTClientCallback listener, String methodName, Map<String, Object> params) {
		this.params = params;
		this.methodName = methodName;
		this.listener = listener;
		// AsyncTask allows a single execute per instance. A second call on the same client throws
		// IllegalStateException.
		this.execute();
	}

	@Override
	protected String doInBackground(Void... args) {
		String s = null;
		// The method name is inserted into the query string without URL encoding.
		String url = String.format(REST_BASE_URL, methodName);

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		// Add your data
		try {
			if (params != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(params.keySet().size());

				for (String key : params.keySet())
					nameValuePairs.add(new BasicNameValuePair(key, (String) params.get(key)));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			// The body is returned whatever the HTTP status, and the listener interprets it.
			s = EntityUtils.toString(response.getEntity());

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return s;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only null means failure. An empty body is still passed to onResponseReceived, where the
		// JSON parsing fails.
		if (result == null)
			listener.onError(this, methodName, "Error!");
		else
			listener.onResponseReceived(this, methodName, result);
	}

	public static interface RESTClientCallback {
		public void onResponseReceived(RESTClient client, String methodName, String response);

		public void onError(RESTClient client, String methodName, String serverError);
	}
}

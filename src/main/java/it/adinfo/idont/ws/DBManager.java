package it.adinfo.idont.ws;

import it.adinfo.idont.ws.models.Question;
import it.adinfo.idont.ws.models.Response;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the web service calls and turns each reply into a model object. Only one callback is
 * stored, and every reply is routed through onResponseReceived by its method name.
 */
public class DBManager implements RESTClient.RESTClientCallback {
	public static final String METHOD_GET_QUESTIONS = "getQuestions";
	public static final String METHOD_SEND_RESPONSES = "addApplications";
	public static final String METHOD_GET_APPLICATIONS = "getapplications";
	public static final String METHOD_GET_CATEGORIES = "getcategories";
	public static final String METHOD_SEND_STATISTICS = "sendstatistics";

	private DBManagerCallback dbmanagerCallback = null;

	/**
	 * Contacts the WS for questions to be asked. Response callback is in
	 * parameter {@link DBManagerCallback callback}.
	 * 
	 * @param callback
	 *            . class that implements DBManagerCallback interface
	 */
	public void getQuestions(DBManagerCallback callback) {
		// Each request replaces the stored callback. A reply that arrives later goes to whichever
		// callback was stored last.
		this.dbmanagerCallback = callback;

		// The map is empty but not null, so RESTClient still posts an empty form body.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		executeCommand(METHOD_GET_QUESTIONS, params);
	}

	/**
	 * Sends the user's responses to web service. The response to this request
	 * carries the ideal solution for the user.
	 * 
	 * @param callback
	 *            class that implements DBManagerCallback interface
	 * @param responses
	 *            - JSON string containing questions IDs and chosen answer
	 *            indexes
	 * @param apps
	 *            - JSON string containing list of installed apps
	 */
	public void sendResponses(DBManagerCallback callback, String responses, String apps) {
		this.dbmanagerCallback = callback;

		TreeMap<String, Object> params = new TreeMap<String, Object>();
		// TreeMap sorts its keys, so the form is posted as "apps" then "responses", whatever the
		// order of the puts.
		params.put("responses", responses);
		params.put("apps", apps);
		executeCommand(METHOD_SEND_RESPONSES, params);
	}

	/**
	 * API method to get the list of recommended apps
	 * 
	 * @param callback
	 *            - class that implements DBManagerCallback interface
	 */
	public void getApplications(DBManagerCallback callback) {
		this.dbmanagerCallback = callback;

		TreeMap<String, Object> params = new TreeMap<String, Object>();
		executeCommand(METHOD_GET_APPLICATIONS, params);
	}

	/**
	 * API method to get the list of categories
	 * 
	 * @param callback
	 *            - class that implements DBManagerCallback interface
	 */
	public void getCategories(DBManagerCallback callback) {
		this.dbmanagerCallback = callback;

		TreeMap<String, Object> params = new TreeMap<String, Object>();
		executeCommand(METHOD_GET_CATEGORIES, params);
	}

	/**
	 * API method to send the app statistics to the web service
	 * 
	 * @param callback
	 *            - class that implements DBManagerCallback interface
	 * @param device
	 *            - device identification string
	 * @param appStats
	 *            - JSON string containing app statistics with names and time
	 *            usage
	 */
	public void sendStatistics(DBManagerCallback callback, String device, String appStats) {
		this.dbmanagerCallback = callback;

		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("apps", appStats);
		params.put("device", device);
		executeCommand(METHOD_SEND_STATISTICS, params);
	}

	/* private methods */
	private void executeCommand(String command, Map<String, Object> params) {
		// A fresh client is needed for every call because an AsyncTask instance can be executed
		// only once.
		RESTClient client = new RESTClient();
		client.executeMethod(this, command, params);
	}

	@Override
	public void onResponseReceived(RESTClient client, String methodName, String response) {
		try {
			JSONObject resp = new JSONObject(response);

			// Success is decided by the "code" field in the body, not by the HTTP status. Any
			// other value must come with "error_code" and "description".
			if (resp.getInt("code") == 200) {
				// The name compared here is the command passed to executeCommand, returned
				// unchanged by RESTClient. An unmatched name with code 200 triggers no callback at
				// all.
				if (methodName.equalsIgnoreCase(METHOD_GET_QUESTIONS)) {
					ArrayList<Question> questions = new ArrayList<Question>();
					JSONArray questArray = resp.getJSONArray("content");

					// One malformed question throws, and the exception is caught below, so the
					// caller gets a failure and never a partial list.
					for (int i = 0; i < questArray.length(); i++)
						questions.add(new Question(questArray.getJSONObject(i)));

					dbmanagerCallback.dbRequestFinish(methodName, questions);

				} else if (methodName.equalsIgnoreCase(METHOD_SEND_RESPONSES)) {
					JSONObject result = resp.getJSONObject("content");
					dbmanagerCallback.dbRequestFinish(methodName, new Response(result));

				} else if (methodName.equalsIgnoreCase(METHOD_GET_APPLICATIONS)) {
					JSONArray appsJson = resp.getJSONArray("content");
					dbmanagerCallback.dbRequestFinish(methodName, appsJson);

				} else if (methodName.equalsIgnoreCase(METHOD_GET_CATEGORIES)) {
					JSONArray appsJson = resp.getJSONArray("content");
					dbmanagerCallback.dbRequestFinish(methodName, appsJson);

				} else if (methodName.equalsIgnoreCase(METHOD_SEND_STATISTICS)) {
					// Statistics carry no payload, so the caller receives null as the response.
					dbmanagerCallback.dbRequestFinish(methodName, null);
				}

			} else {
				int error_code = resp.getInt("error_code");
				String error_message = resp.getString("description");
				dbmanagerCallback.dbRequestFail(methodName, error_code, error_message);
			}
		} catch (Exception e) {
			dbmanagerCallback.dbRequestFail(methodName, 0, e.getMessage());
		}
	}

	@Override
	public void onError(RESTClient client, String methodName, String serverError) {
		// Transport failures also use code 0, so they cannot be told apart from local parse
		// failures by code.
		dbmanagerCallback.dbRequestFail(methodName, 0, serverError);
	}
}

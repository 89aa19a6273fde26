package it.adinfo.idont.ws.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing the response given by server plus the list of associated
 * apps.
 */
public class Response {

	/**
	 * Basic constructor. Needs a JSONObject structured as the one given from
	 * server after we have submitted questionnaire.
	 * 
	 * @param fromObject
	 *            a {@link JSONObject} that follows the API standards. Is
	 *            significant to be: <li>a JSON with <i>result</i> and <i>suggested_apps</i> that are at the same level
	 *            (and maybe more)
	 * @throws JSONException
	 *             if a missing data is detected
	 */
	public Response(JSONObject fromObject) throws JSONException {
		// Server layout: title, description and hours sit inside "result", and "suggested_apps" is
		// its sibling.
		this(fromObject, false);
	}

	/**
	 * Constructor to use when building from preferences. Needs a JSONObject
	 * structured as <i>title</i>, <i>description</i>, <i>hours</i> and
	 * <i>suggested_apps</i> (all at the same level as the root of JSON).
	 * 
	 * @param from
	 *            JSONObject containing the above
	 * @param fromPref
	 *            if we are building from some saved data (preferences)
	 * @throws JSONException
	 *             if a missing data is detected
	 */
	public Response(JSONObject from, boolean fromPref) throws JSONException {

		JSONArray jsonApps;
		// The saved layout is flat, matching what getJSON writes, so getJSON output can be read
		// back with fromPref true.
		if (fromPref == true) {
			jsonApps = from.getJSONArray("suggested_apps");

			this.title = from.getString("title");
			this.description = from.getString("description");
			// optInt gives 0 when "hours" is missing in saved data, while the server layout
			// requires it and getInt throws.
			this.hours = from.optInt("hours"); // floor value for hours
			this.suggestedApps = new ArrayList<App>();

			// search apps
			for (int i = 0; i < jsonApps.length(); i++)
				suggestedApps.add(new App(jsonApps.getJSONObject(i)));

		} else {
			JSONObject resultObject = from.getJSONObject("result");
			jsonApps = from.getJSONArray("suggested_apps");

			this.title = resultObject.getString("title");
			this.description = resultObject.getString("description");
			this.hours = resultObject.getInt("hours"); // floor value for hours
			this.suggestedApps = new ArrayList<App>();

			// search apps
			for (int i = 0; i < jsonApps.length(); i++)
				suggestedApps.add(new App(jsonApps.getJSONObject(i)));
		}
	}

	/**
	 * Gets a JSONObject representing this instance
	 * 
	 * @return a JSONObject representing this instance
	 * @throws JSONException
	 *             if JSONObject creating fails
	 */
	public JSONObject getJSON() throws JSONException {
		// Writes the flat layout read by the fromPref constructor, not the server layout with
		// "result".
		JSONObject res = new JSONObject();
		res.put("title", this.title);
		res.put("description", this.description);
		res.put("hours", this.hours);

		JSONArray suggesteds = new JSONArray();
		for (App app : this.suggestedApps)
			suggesteds.put(new JSONObject(app.getMap()));

		res.put("suggested_apps", suggesteds);

		return res;
	}

	public String title; // description title
	public String description; // description
	public ArrayList<App> suggestedApps; // apps suggested as an ideal solution
	public int hours; // floor value of hours for time parameter
}

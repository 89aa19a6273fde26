package it.adinfo.idont.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.ws.models.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preferenze dell'app, salvate nelle SharedPreferences. Categories, applications and the response
 * are kept as the JSON text they arrive in and parsed on every read.
 */
public class PreferencesManager {
	
	private static final String PREFS_NAME = "idont_prefs";
	private static final String KEY_QUESTIONARIO = "questionario_setted";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_BIRTH_DATE = "birth_date";
	private static final String KEY_LOCATION = "location";
	private static final String KEY_MAX_HOURS = "max_app_hours";
	private static final String KEY_CATEGORIES = "categories";
	private static final String KEY_APPLICATIONS = "applications";
	private static final String KEY_RESPONSE = "response";
	private static final String KEY_LAST_STATISTICS_DAY = "last_statistics_day";
	
	private SharedPreferences prefs;
	
	public PreferencesManager(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public boolean isQuestionarioSetted() {
		return prefs.getBoolean(KEY_QUESTIONARIO, false);
	}
	
	public void setSavedQuestionario() {
		prefs.edit().putBoolean(KEY_QUESTIONARIO, true).commit();
	}
	
	// null se la password non e' impostata
	public String getPassword() {
		return prefs.getString(KEY_PASSWORD, null);
	}
	
	public void setPassword(String password) {
		prefs.edit().putString(KEY_PASSWORD, password).commit();
	}
	
	// dd/MM/yyyy, null se non impostata
	public String getUserBirthDate() {
		return prefs.getString(KEY_BIRTH_DATE, null);
	}
	
	public void setUserBirthDate(String birthDate) {
		prefs.edit().putString(KEY_BIRTH_DATE, birthDate).commit();
	}
	
	public String getUserLocation() {
		return prefs.getString(KEY_LOCATION, null);
	}
	
	public void setUserLocation(String location) {
		prefs.edit().putString(KEY_LOCATION, location).commit();
	}
	
	public int getMaxAppHours() {
		return prefs.getInt(KEY_MAX_HOURS, AppConfiguration.DETOX_DEFAULT_MAX_HOURS);
	}
	
	public void setMaxAppHours(int hours) {
		prefs.edit().putInt(KEY_MAX_HOURS, hours).commit();
	}
	
	// Giorno (yyyy-MM-dd) dell'ultimo invio delle statistiche, null se mai inviate
	public String getLastStatisticsDay() {
		return prefs.getString(KEY_LAST_STATISTICS_DAY, null);
	}
	
	public void setLastStatisticsDay(String day) {
		prefs.edit().putString(KEY_LAST_STATISTICS_DAY, day).commit();
	}
	
	public void setCategories(String json) {
		prefs.edit().putString(KEY_CATEGORIES, json).commit();
	}
	
	/**
	 * Each category as a map with "id" (Integer), "name", "icon" and "killable" (Boolean); an
	 * empty list when none are saved.
	 */
	public ArrayList<HashMap<String, Object>> getCategories() {
		ArrayList<HashMap<String, Object>> categories = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray array = new JSONArray(prefs.getString(KEY_CATEGORIES, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				HashMap<String, Object> cat = new HashMap<String, Object>();
				cat.put("id", obj.getInt("id"));
				cat.put("name", obj.optString("name"));
				cat.put("icon", obj.optString("icon"));
				cat.put("killable", obj.optBoolean("killable", true));
				categories.add(cat);
			}
		} catch (JSONException e) {}
		return categories;
	}
	
	public void setApplications(String json) {
		prefs.edit().putString(KEY_APPLICATIONS, json).commit();
	}
	
	// package -> id della categoria; vuota se non salvata
	public HashMap<String, String> getApplications() {
		HashMap<String, String> applications = new HashMap<String, String>();
		try {
			JSONObject map = new JSONObject(prefs.getString(KEY_APPLICATIONS, "{}"));
			Iterator<String> keys = map.keys();
			while (keys.hasNext()) {
				String packageName = keys.next();
				applications.put(packageName, map.getString(packageName));
			}
		} catch (JSONException e) {}
		return applications;
	}
	
	public void saveResponse(Response response) {
		try {
			prefs.edit().putString(KEY_RESPONSE, response.getJSON().toString()).commit();
		} catch (JSONException e) {}
	}
	
	// null se nessuna risposta e' stata salvata
	public Response getSavedResponse() throws JSONException {
		String saved = prefs.getString(KEY_RESPONSE, null);
		if (saved == null)
			return null;
		return new Response(new JSONObject(saved), true);
	}
}

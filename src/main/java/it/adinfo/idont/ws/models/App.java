package it.adinfo.idont.ws.models;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * An app suggested by the web service, as {"package", "name"}
 */
public class App {
	private String packageName; // package of the app
	private String name; // label of the app

	public App(JSONObject fromObject) throws JSONException {
		this.packageName = fromObject.getString("package");
		this.name = fromObject.getString("name");
	}

	/**
	 * The same keys the constructor reads, so Response.getJSON output can be read back.
	 */
	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("package", packageName);
		map.put("name", name);
		return map;
	}
}

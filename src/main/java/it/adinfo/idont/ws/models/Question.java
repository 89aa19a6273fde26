package it.adinfo.idont.ws.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Questions to be submitted to users
 */
public class Question {
	public int id; // id.
	public String title; // main title
	public String text; // text used for body
	public ArrayList<String> responses; // list of response possibilities

	/**
	 * Full constructor
	 * 
	 * @param id
	 *            question ID
	 * @param title
	 *            title of the question
	 * @param text
	 *            body text for question
	 * @param responses
	 *            list of response possibilities
	 */
	public Question(int id, String title, String text, String[] responses) {
		// The array elements are copied into a new list. A null array throws NullPointerException.
		super();
		this.id = id;
		this.title = title;
		this.text = text;
		this.responses = new ArrayList<String>();
		for (String r : responses)
			this.responses.add(r);
	}

	/**
	 * Constructor from a JSON object. Fills in the data using the JSON object.
	 * The JSON is supposed to contain the following vars: <i>id</i>, <i>title</i>
	 * , <i>text</i> and optionally <i>responses</i> (array of strings).
	 * 
	 * @param fromObject
	 *            a JSONObject containing data to fill in the instance
	 * @throws JSONException
	 *             if a var is missing in JSON
	 */
	public Question(JSONObject fromObject) throws JSONException {
		super();
		this.id = fromObject.getInt("id");
		this.title = fromObject.getString("title");
		this.text = fromObject.getString("text");

		this.responses = new ArrayList<String>();

		// "responses" is optional. Without it the list stays empty, and no index can be valid for
		// it.
		if (fromObject.has("responses")) {
			JSONArray respArray = fromObject.getJSONArray("responses");
			for (int i = 0; i < respArray.length(); i++)
				this.responses.add(respArray.getString(i));
		}
	}

	/**
	 * -1 means unanswered. It must be set to a valid index into responses before
	 * buildMessageForResponseToQuestions is called.
	 */
	public int responseIndex = -1; // index of user's response
}

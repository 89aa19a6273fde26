package it.adinfo.idont.ws.messages;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import it.adinfo.idont.ws.models.Question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializes request payloads to JSON strings. Every builder returns null if any element fails.
 */
public class MessageCreator {

	/**
	 * Builds a JSON string to send to questions when user responds them
	 * 
	 * @param questions
	 *            questions from API and the user's response's index
	 * @return a JSON string to be sent to API containing questions IDs, response
	 *         text and respond's index
	 */
	public static String buildMessageForResponseToQuestions(ArrayList<Question> questions) {
		String s = null;

		try {
			JSONArray respJSON = new JSONArray();
			for (Question question : questions) {
				JSONObject obj = new JSONObject();
				obj.put("id", question.id);
				// responseIndex defaults to -1, so one unanswered question makes get throw and the
				// whole method return null.
				obj.put("response", question.responses.get(question.responseIndex));
				obj.put("response_index", question.responseIndex);

				respJSON.put(obj);
			}

			s = respJSON.toString();
		} catch (Exception e) { /* failsafe to null */
		}

		return s;
	}

	/**
	 * 
	 * @param activity
	 *            activity managing the applications
	 * @param apps
	 *            list of application installed
	 * @return a JSON String with a list of object containing app basic info
	 *         (name and package name)
	 */
	public static String buildMessageWithApps(Activity activity, List<ApplicationInfo> apps) {
		// The activity is used only to reach the PackageManager for labels.
		PackageManager pm = activity.getPackageManager();
		String s = null;

		try {
			JSONArray respJSON = new JSONArray();
			for (ApplicationInfo app : apps) {
				JSONObject obj = new JSONObject();

				obj.put("package", app.packageName);
				// getApplicationLabel returns a CharSequence, styled labels too: its text is sent.
				obj.put("name", pm.getApplicationLabel(app).toString());

				respJSON.put(obj);
			}

			s = respJSON.toString();
		} catch (Exception e) { /* failsafe to null */
		}

		return s;
	}
}

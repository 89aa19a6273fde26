package it.adinfo.idont;

import static it.adinfo.idont.TestSupport.*;
import static org.junit.Assert.*;

import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.ws.DBManager;
import it.adinfo.idont.ws.DBManagerCallback;
import it.adinfo.idont.ws.messages.MessageCreator;
import it.adinfo.idont.ws.models.Question;
import it.adinfo.idont.ws.models.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {

	private Object[] result;

	// sends one request through DBManager and waits for its callback
	private Object[] call(String method, String reply, Consumer<DBManagerCallback> request) throws Exception {
		replies.put(method, reply);
		result = null;
		request.accept(new DBManagerCallback() {
			@Override
			public void dbRequestFail(String methodName, int errorCode, String message) {
				result = new Object[] { "fail", errorCode, message };
			}

			@Override
			public void dbRequestFinish(String methodName, Object response) {
				result = new Object[] { "finish", response };
			}
		});
		waitFor(() -> result != null);
		return result;
	}

	@Test
	public void repliesAreRoutedByCodeAndMethod() throws Exception {
		startServer();
		DBManager manager = new DBManager();

		Object[] questions = call("getQuestions", QUESTIONS, manager::getQuestions);
		assertEquals("finish", questions[0]);
		@SuppressWarnings("unchecked")
		ArrayList<Question> list = (ArrayList<Question>) questions[1];
		assertEquals(2, list.size());
		assertEquals(3, list.get(1).responses.size());

		assertArrayEquals(new Object[] { "fail", 5, "nope" },
				call("getcategories", "{\"code\":404,\"error_code\":5,\"description\":\"nope\"}", manager::getCategories));
		assertEquals(0, call("getapplications", "non json", manager::getApplications)[1]);
		assertEquals(0, call("addApplications", ok("{\"suggested_apps\":[]}"), c -> manager.sendResponses(c, "[]", "[]"))[1]);
		assertArrayEquals(new Object[] { "finish", null }, call("sendstatistics", ok("null"), c -> manager.sendStatistics(c, "device", "[]")));
	}

	@Test
	public void questionsAndResponsesParseAndRoundTrip() throws Exception {
		assertTrue(new Question(new JSONObject("{\"id\":1,\"title\":\"T\",\"text\":\"X\"}")).responses.isEmpty());
		assertThrows(JSONException.class, () -> new Question(new JSONObject("{\"id\":1,\"text\":\"X\"}")));
		assertThrows(JSONException.class, () -> new Response(new JSONObject("{\"result\":{\"title\":\"T\",\"description\":\"D\"},\"suggested_apps\":[]}")));

		Response fromServer = new Response(new JSONObject("{\"result\":{\"title\":\"T\",\"description\":\"D\",\"hours\":2},"
				+ "\"suggested_apps\":[{\"package\":\"com.example.mail\",\"name\":\"Posta\"}]}"));
		Response saved = new Response(fromServer.getJSON(), true);
		assertEquals("T", saved.title);
		assertEquals("D", saved.description);
		assertEquals(2, saved.hours);
		assertEquals(fromServer.suggestedApps.get(0).getMap(), saved.suggestedApps.get(0).getMap());
		assertEquals(0, new Response(new JSONObject("{\"title\":\"T\",\"description\":\"D\",\"suggested_apps\":[]}"), true).hours);
	}

	@Test
	public void answersMessageIsNullWhileAQuestionIsUnanswered() {
		Question first = new Question(1, "T", "X", new String[] { "a", "b" });
		Question second = new Question(2, "T", "X", new String[] { "c" });
		first.responseIndex = 1;

		assertNull(MessageCreator.buildMessageForResponseToQuestions(new ArrayList<>(Arrays.asList(first, second))));
		second.responseIndex = 0;
		assertEquals("[{\"id\":1,\"response\":\"b\",\"response_index\":1},{\"id\":2,\"response\":\"c\",\"response_index\":0}]",
				MessageCreator.buildMessageForResponseToQuestions(new ArrayList<>(Arrays.asList(first, second))));
	}

	@Test
	public void md5PadsEveryByteToTwoDigits() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppConfiguration.md5(""));
	}
}

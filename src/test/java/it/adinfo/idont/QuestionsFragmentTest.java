package it.adinfo.idont;

import static it.adinfo.idont.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.SpannedString;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.fragments.AppsFragment;
import it.adinfo.idont.fragments.ProfileFragment;
import it.adinfo.idont.fragments.QuestionsResponseFragment;
import it.adinfo.idont.fragments.manager.FragmentSelector;
import it.adinfo.idont.preferences.PreferencesManager;
import it.adinfo.idont.ws.models.Response;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionsFragmentTest {

	private PreferencesManager prefs;

	@Before
	public void setUp() throws Exception {
		startServer();
		prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
	}

	private void showsQuestion(MainActivity main, String title) throws Exception {
		waitFor(() -> title.equals(((TextView) main.findViewById(R.id.question_title)).getText().toString()));
		// the answers take taps once the question has faded in
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void answer(MainActivity main, int index) {
		((ViewGroup) main.findViewById(R.id.responses_container)).getChildAt(index).performClick();
	}

	@Test
	public void answersSendsAndShowsTheResult() throws Exception {
		replies.put("getQuestions", QUESTIONS);
		replies.put("addApplications", ok("{\"result\":{\"title\":\"Connesso\",\"description\":\"Due ore bastano\",\"hours\":2},"
				+ "\"suggested_apps\":[{\"package\":\"com.example.mail\",\"name\":\"Posta\"}]}"));
		installApp("com.example.mail", new SpannedString("Posta"));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		showsQuestion(main, "SVEGLIA");
		answer(main, 1);
		showsQuestion(main, "PASTI");
		main.findViewById(R.id.prev_question_button).performClick();
		showsQuestion(main, "SVEGLIA");
		answer(main, 0);
		showsQuestion(main, "PASTI");
		answer(main, 2);
		waitFor(() -> current() instanceof QuestionsResponseFragment);

		String sent = URLDecoder.decode(requests.get(requests.size() - 1), StandardCharsets.ISO_8859_1);
		assertTrue(sent, sent.contains("{\"id\":1,\"response\":\"Tardi\",\"response_index\":0}"));
		assertTrue(sent, sent.contains("\"response_index\":2"));
		assertTrue(sent, sent.contains("{\"package\":\"com.example.mail\",\"name\":\"Posta\"}"));
		assertEquals("CONNESSO", ((TextView) main.findViewById(R.id.response_title)).getText().toString());
		assertEquals("Due ore bastano", ((TextView) main.findViewById(R.id.response_description)).getText().toString());
		assertEquals("2", ((TextView) main.findViewById(R.id.num_ore)).getText().toString());
		assertEquals(2, prefs.getMaxAppHours());
		assertTrue(prefs.isQuestionarioSetted());
	}

	@Test
	public void errorReplyShowsTheWarning() throws Exception {
		replies.put("getQuestions", "{\"code\":500,\"error_code\":7,\"description\":\"guasto\"}");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals(main.getString(R.string.warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void passwordComesFirst() throws Exception {
		replies.put("getQuestions", QUESTIONS);
		prefs.setPassword("segreta");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(login).getView();

		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		input.setText("sbagliata");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(main.getString(R.string.incorrect_login), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isShowing());
		input.setText("segreta");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(login.isShowing());
		showsQuestion(main, "SVEGLIA");

		// annullare il login porta al profilo
		Robolectric.setupActivity(MainActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertTrue(current() instanceof ProfileFragment);
	}

	@Test
	public void resultColourFollowsHoursAndContinueOpensApps() throws Exception {
		prefs.setSavedQuestionario();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// senza risposta salvata il risultato si apre senza dati e non cambia le ore
		FragmentSelector.getInstance().loadFragment(new QuestionsResponseFragment());
		idle();
		assertEquals("", ((TextView) main.findViewById(R.id.num_ore)).getText().toString());
		assertEquals(AppConfiguration.DETOX_DEFAULT_MAX_HOURS, prefs.getMaxAppHours());
		int[][] expected = { { 3, R.color.result_green, R.drawable.results_icon_green }, { 2, R.color.result_yellow, R.drawable.results_icon_yellow },
				{ 1, R.color.result_red, R.drawable.results_icon } };
		for (int[] band : expected) {
			prefs.saveResponse(new Response(new JSONObject("{\"result\":{\"title\":\"T\",\"description\":\"D\",\"hours\":" + band[0] + "},\"suggested_apps\":[]}")));
			FragmentSelector.getInstance().loadFragment(new QuestionsResponseFragment());
			idle();

			assertEquals(main.getColor(band[1]), ((ColorDrawable) main.findViewById(R.id.result_background).getBackground()).getColor());
			assertEquals(band[2], shadowOf(((ImageView) main.findViewById(R.id.results_smile)).getDrawable()).getCreatedFromResId());
		}

		main.findViewById(R.id.continue_button).performClick();
		assertTrue(current() instanceof AppsFragment);
		main.findViewById(R.id.profile_button_background).performClick();
		idle();
	}
}

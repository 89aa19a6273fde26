package it.adinfo.idont;

import static it.adinfo.idont.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import it.adinfo.idont.fragments.AppsFragment;
import it.adinfo.idont.fragments.HomeFragment;
import it.adinfo.idont.fragments.ProfileFragment;
import it.adinfo.idont.fragments.QuestionsFragment;
import it.adinfo.idont.fragments.manager.FragmentSelector;
import it.adinfo.idont.preferences.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		startServer();
		replies.put("getQuestions", QUESTIONS);
	}

	@Test
	public void withoutQuestionnaireShowsQuestionsAndIgnoresFooter() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.question_title) != null && ((TextView) main.findViewById(R.id.question_title)).length() > 0);

		main.findViewById(R.id.apps_button_background).performClick();
		main.findViewById(R.id.profile_button_background).performClick();

		assertTrue(current() instanceof QuestionsFragment);
	}

	@Test
	public void withQuestionnaireShowsProfileAndFooterFollowsFragment() {
		new PreferencesManager(RuntimeEnvironment.getApplication()).setSavedQuestionario();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View profile = main.findViewById(R.id.profile_button_background);
		View apps = main.findViewById(R.id.apps_button_background);

		assertTrue(current() instanceof ProfileFragment);
		assertEquals(Color.parseColor("#99384C57"), ((ColorDrawable) profile.getBackground()).getColor());

		apps.performClick();
		assertTrue(current() instanceof AppsFragment);
		assertEquals(Color.parseColor("#99384C57"), ((ColorDrawable) apps.getBackground()).getColor());
		assertEquals(Color.parseColor("#384C57"), ((ColorDrawable) profile.getBackground()).getColor());

		profile.performClick();
		assertTrue(current() instanceof ProfileFragment);
	}

	@Test
	public void ripetiTestAsksAndReloadsQuestionsOnYes() throws Exception {
		new PreferencesManager(RuntimeEnvironment.getApplication()).setSavedQuestionario();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		main.findViewById(R.id.ripeti_test_text).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(current() instanceof ProfileFragment);

		main.findViewById(R.id.ripeti_test_text).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(current() instanceof QuestionsFragment);
		waitFor(() -> ((TextView) main.findViewById(R.id.question_title)).length() > 0);
	}

	@Test
	public void welcomeButtonOpensQuestionnaire() throws Exception {
		new PreferencesManager(RuntimeEnvironment.getApplication()).setSavedQuestionario();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		FragmentSelector.getInstance().loadFragment(new HomeFragment());
		idle();

		assertEquals(main.getString(R.string.welcome_title), ((TextView) main.findViewById(R.id.welcome_title_id)).getText().toString());
		main.findViewById(R.id.button_go_questions).performClick();

		assertTrue(current() instanceof QuestionsFragment);
		waitFor(() -> ((TextView) main.findViewById(R.id.question_title)).length() > 0);
	}
}

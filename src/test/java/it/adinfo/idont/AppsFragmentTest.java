package it.adinfo.idont;

import static it.adinfo.idont.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.SpannedString;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.db.DBAdapter;
import it.adinfo.idont.preferences.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int arrow(ExpandableListView list) {
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		return shadowOf(((ImageView) group.findViewById(R.id.category_arrow)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsAppsByCategoryWithUsageAndShowsPremiumAlert() throws Exception {
		PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
		prefs.setSavedQuestionario();
		prefs.setCategories("[{\"id\":1,\"name\":\"Social\",\"killable\":true,\"icon\":\"\"},{\"id\":3,\"name\":\"Lavoro\",\"killable\":false,\"icon\":\"\"}]");
		prefs.setApplications("{\"com.example.chat\":\"1\",\"com.example.mail\":\"3\"}");
		// un'etichetta con stile non e' una String
		installApp("com.example.chat", new SpannedString("Chat"));
		installApp("com.example.mail", "Posta");
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.notifyAPPStat("com.example.chat", 600);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		main.findViewById(R.id.apps_button_background).performClick();
		idle();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.my_apps);
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();

		assertEquals("SOCIAL", text(adapter.getGroupView(0, false, null, list), R.id.category_name));
		View chat = adapter.getChildView(0, 0, false, null, list);
		assertEquals("Chat", text(chat, R.id.app_title));
		assertEquals("10 minuti e 0 secondi", text(chat, R.id.app_usage));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.app_usage_watch).getVisibility());
		View mail = adapter.getChildView(1, 0, false, null, list);
		assertEquals("Posta", text(mail, R.id.app_title));
		assertEquals(View.INVISIBLE, mail.findViewById(R.id.app_usage_watch).getVisibility());

		assertEquals(R.drawable.category_group_icon_reverse, arrow(list));
		list.expandGroup(0);
		assertEquals(R.drawable.category_group_icon, arrow(list));
		list.collapseGroup(0);
		assertEquals(R.drawable.category_group_icon_reverse, arrow(list));

		list.expandGroup(0);
		list.performItemClick(chat, 1, 0);
		AlertDialog premium = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.premium_on_app), shadowOf(premium).getMessage().toString());
		premium.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(AppConfiguration.APP_PREMIUM_URL, buy.getDataString());

		// la lista si ricarica da sola ogni 5 secondi
		db.notifyAPPStat("com.example.chat", 600);
		db.close();
		waitFor(() -> "20 minuti e 0 secondi".equals(text(adapter.getChildView(0, 0, false, null, list), R.id.app_usage)));
		// leaving the list stops its reloads, which would go on into the next tests
		main.findViewById(R.id.profile_button_background).performClick();
		idle();
	}
}

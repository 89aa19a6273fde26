package it.adinfo.idont;

import static it.adinfo.idont.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import it.adinfo.idont.db.DBAdapter;
import it.adinfo.idont.fragments.ProfileFragment;
import it.adinfo.idont.preferences.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

	private PreferencesManager prefs;
	private MainActivity main;

	@Before
	public void setUp() {
		prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
		prefs.setSavedQuestionario();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	// taps a row of the profile and returns the dialog it opens
	private Dialog open(int row, String tag) {
		main.findViewById(row).performClick();
		idle();
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void showsTodayUseAndHighUseApps() throws Exception {
		installApp("com.example.chat", "Chat");
		installApp("com.example.mail", "Posta");
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.notifyAPPStat("com.example.chat", 7300);
		db.notifyAPPStat("com.example.mail", 100);
		db.close();
		main = Robolectric.setupActivity(MainActivity.class);

		assertTrue(current() instanceof ProfileFragment);
		waitFor(() -> main.findViewById(R.id.high_use_loader).getVisibility() == View.GONE);

		assertEquals("8", text(R.id.setted_max_hours));
		assertEquals("2h 3min", text(R.id.total_hours));
		ProgressBar bar = (ProgressBar) main.findViewById(R.id.ore_sprecate_bar);
		assertEquals(8 * 3600, bar.getMax());
		assertEquals(7400, bar.getProgress());
		ViewGroup highUse = (ViewGroup) main.findViewById(R.id.high_use_app_list);
		assertEquals(1, highUse.getChildCount());
		assertEquals("Chat", ((TextView) highUse.getChildAt(0).findViewById(R.id.app_title)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.high_use_no_results).getVisibility());
		assertEquals(main.getString(R.string.select), text(R.id.profile_user_location));
		assertEquals(main.getString(R.string.data_nascita), text(R.id.nascita_label));
	}

	@Test
	public void hoursLocationAndBirthDateDialogsSaveAndRefreshTheProfile() {
		prefs.setUserBirthDate("05/03/2010");
		main = Robolectric.setupActivity(MainActivity.class);

		Dialog hours = open(R.id.block_hours_button, "hours");
		((SeekBar) hours.findViewById(R.id.hours_seek_bar)).setProgress(2);
		assertEquals("3/24", ((TextView) hours.findViewById(R.id.selected_hours)).getText().toString());
		ok(hours);
		assertEquals(3, prefs.getMaxAppHours());
		assertEquals("3", text(R.id.setted_max_hours));

		Dialog location = open(R.id.location_row, "location");
		((EditText) location.findViewById(R.id.location_edit_text)).setText("   ");
		ok(location);
		assertNull(prefs.getUserLocation());
		location = open(R.id.location_row, "location");
		((EditText) location.findViewById(R.id.location_edit_text)).setText(" Roma ");
		ok(location);
		assertEquals("Roma", text(R.id.profile_user_location));

		DatePickerDialog birth = (DatePickerDialog) open(R.id.birth_date_row, "birth_date");
		assertEquals(2010, birth.getDatePicker().getYear());
		assertEquals(2, birth.getDatePicker().getMonth());
		assertEquals(5, birth.getDatePicker().getDayOfMonth());
		birth.updateDate(1990, 11, 25);
		ok(birth);
		assertEquals("25/12/1990", prefs.getUserBirthDate());
		assertEquals("25/12/1990", text(R.id.nascita_label));
	}

	private Dialog password(String old, String fresh, String repeat) {
		Dialog dialog = main.getSupportFragmentManager().findFragmentByTag("password") == null ? open(R.id.password_button, "password")
				: ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("password")).getDialog();
		((EditText) dialog.findViewById(R.id.old_password)).setText(old);
		((EditText) dialog.findViewById(R.id.new_password)).setText(fresh);
		((EditText) dialog.findViewById(R.id.repeat_password)).setText(repeat);
		ok(dialog);
		return dialog;
	}

	@Test
	public void passwordDialogChecksFieldsOldPasswordAndRepeat() {
		main = Robolectric.setupActivity(MainActivity.class);

		Dialog dialog = password("", "", "");
		assertEquals(View.GONE, dialog.findViewById(R.id.old_password).getVisibility());
		assertEquals(main.getString(R.string.setting_password_error_new), ShadowToast.getTextOfLatestToast());
		password("", "uno", "due");
		assertEquals(main.getString(R.string.setting_password_error_repeat), ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getPassword());
		password("", "uno", "uno");
		assertEquals("uno", prefs.getPassword());
		assertFalse(dialog.isShowing());

		dialog = password("sbagliata", "tre", "tre");
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.old_password).getVisibility());
		assertEquals(main.getString(R.string.setting_password_error_old), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		password("uno", "tre", "tre");
		assertEquals("tre", prefs.getPassword());
	}
}

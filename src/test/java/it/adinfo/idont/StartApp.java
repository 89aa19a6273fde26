package it.adinfo.idont;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.preferences.PreferencesManager;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the phone would, with Robolectric as the host: the launcher's SplashActivity,
 * then the MainActivity it opens; prints what the screen shows. Run it with
 * mvn -q test -Dtest=StartApp -Didont.ws=http://127.0.0.1:PORT/ws/?r=%s
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		TestSupport.waitFor(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// the screen is ready when no loading dialog is left
		TestSupport.waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog == null || !dialog.isShowing();
		});
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));

		PreferencesManager prefs = new PreferencesManager(main);
		String[] icons = new File(main.getFilesDir(), AppConfiguration.CATEGORY_ICONS_DIR).list();
		System.out.println("categories saved: " + prefs.getCategories().size() + ", icons: " + (icons == null ? 0 : icons.length)
				+ ", apps mapped: " + prefs.getApplications().size());
		System.out.println("screen:");
		print(main.getWindow().getDecorView());
	}

	private void print(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

package it.adinfo.idont;

import static it.adinfo.idont.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import it.adinfo.idont.preferences.PreferencesManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void savesCategoriesIconsAndAppsThenOpensMain() throws Exception {
		replies.put("/icon.png", "PNG");
		// The second id would leave the icon folder: the splash refuses it.
		replies.put("getcategories", ok("[{\"id\":1,\"name\":\"Social\",\"killable\":true,\"icon\":\"" + base + "/icon.png\"},"
				+ "{\"id\":\"../2\",\"name\":\"Fuori\",\"killable\":true,\"icon\":\"" + base + "/icon.png\"}]"));
		replies.put("getapplications", ok("[{\"package\":\"com.example.chat\",\"category\":\"1\"}]"));
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		PreferencesManager prefs = new PreferencesManager(splash);
		File icon = new File(splash.getFilesDir(), "category_icons/1_icon.png");

		waitFor(() -> icon.length() == 3 && !prefs.getApplications().isEmpty());
		waitFor(splash::isFinishing);

		assertEquals("Social", prefs.getCategories().get(0).get("name"));
		assertEquals("1", prefs.getApplications().get("com.example.chat"));
		assertFalse(new File(splash.getFilesDir(), "2_icon.png").exists());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void serverDownStillOpensMain() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

		waitFor(splash::isFinishing);

		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}

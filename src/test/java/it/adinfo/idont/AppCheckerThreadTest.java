package it.adinfo.idont;

import static it.adinfo.idont.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import it.adinfo.idont.db.DBAdapter;
import it.adinfo.idont.preferences.PreferencesManager;
import it.adinfo.idont.ui.utils.AppCheckerThread;
import it.adinfo.idont.ui.utils.AsyncLoadInstalledApps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppCheckerThreadTest {

	private Activity activity;
	private DBAdapter db;
	private NotificationManager notifications;
	private List<ApplicationInfo> apps;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		PreferencesManager prefs = new PreferencesManager(activity);
		prefs.setMaxAppHours(1);
		prefs.setCategories("[{\"id\":1,\"name\":\"Social\",\"killable\":true},{\"id\":3,\"name\":\"Lavoro\",\"killable\":false}]");
		prefs.setApplications("{\"com.example.chat\":\"1\",\"com.example.mail\":\"3\"}");
		apps = Arrays.asList(installApp("com.example.chat", "Chat"), installApp("com.example.mail", "Posta"));
		db = new DBAdapter(activity).open();
		// the mail app is in a category that is not killable: its hour never counts
		db.notifyAPPStat("com.example.mail", 3600);
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// one poll of a new checker; returns the text of the notification it posts
	private String poll(int chatSeconds) throws Exception {
		db.notifyAPPStat("com.example.chat", chatSeconds);
		AppCheckerThread checker = new AppCheckerThread(activity);
		checker.execute();
		waitFor(() -> shadowOf(notifications).size() > 0);
		checker.stopThread();
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		notifications.cancelAll();
		return posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void nonKillableCategoryCountsNothing() throws Exception {
		db.notifyAPPStat("com.example.chat", 42);
		HashMap<String, Integer> result = new HashMap<>();
		new AsyncLoadInstalledApps((loaded, seconds) -> result.putAll(seconds), activity).execute();
		waitFor(() -> !result.isEmpty());

		assertEquals(42, (int) result.get("com.example.chat"));
		assertEquals(0, (int) result.get("com.example.mail"));
	}

	@Test
	public void warnsAtEachLevelThenClosesOnlyKillableApps() throws Exception {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.baseActivity = new ComponentName("com.example.chat", "com.example.chat.Main");
		shadowOf(am).setTasks(Arrays.asList(front));
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("com.example.chat", 1001, null),
				new ActivityManager.RunningAppProcessInfo("com.example.mail", 1002, null)));

		assertEquals(activity.getString(R.string.fifty_notification_text), poll(1800));
		assertEquals(activity.getString(R.string.near_closure_text), poll(1450));
		assertEquals(activity.getString(R.string.five_minutes_closure_text), poll(50));
		assertNull(shadowOf(activity).getNextStartedActivity());

		db.notifyAPPStat("com.example.chat", 300);
		AppCheckerThread checker = new AppCheckerThread(activity);
		checker.execute();
		waitFor(() -> shadowOf(notifications).size() > 0);
		assertEquals(activity.getString(R.string.limit_reached_text),
				shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(1001));
		assertFalse(ShadowProcess.wasKilled(1002));
		assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());

		// a second poll within the minute posts nothing more
		notifications.cancelAll();
		HashMap<String, Integer> seconds = new HashMap<>();
		seconds.put("com.example.chat", 3600);
		seconds.put("com.example.mail", 0);
		checker.onAppsLoaded(new ArrayList<>(apps), seconds);
		checker.stopThread();
		assertEquals(0, shadowOf(notifications).size());
	}
}

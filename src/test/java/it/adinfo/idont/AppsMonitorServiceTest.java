package it.adinfo.idont;

import static it.adinfo.idont.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import it.adinfo.idont.db.DBAdapter;
import it.adinfo.idont.db.DatabaseHelper;
import it.adinfo.idont.preferences.PreferencesManager;
import it.adinfo.idont.services.AppsMonitorService;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AppsMonitorServiceTest {

	private void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void recordsTheFrontAppAndSendsTheStatisticsOnceADay() throws Exception {
		startServer();
		replies.put("sendstatistics", ok("null"));
		Context context = RuntimeEnvironment.getApplication();
		PreferencesManager prefs = new PreferencesManager(context);
		prefs.setLastStatisticsDay(day(0));
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.baseActivity = new ComponentName("com.example.game", "com.example.game.Main");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(front));
		ServiceController<AppsMonitorService> service = Robolectric.buildService(AppsMonitorService.class).create().startCommand(0, 1);
		service.startCommand(0, 2);
		DBAdapter db = new DBAdapter(context).open();

		tick();
		tick();
		assertEquals(10, db.getNumSecondsForApp("com.example.game"));
		Cursor stats = new DatabaseHelper(context).getReadableDatabase().rawQuery("select seconds from app_stats where package = ? and day = ?",
				new String[] { "com.example.game", day(0) });
		assertTrue(stats.moveToNext());
		assertEquals(10, stats.getInt(0));
		stats.close();
		assertTrue(requests.isEmpty());

		// il giorno dopo: le statistiche di ieri partono una volta
		prefs.setLastStatisticsDay(day(-1));
		db.insertStatistics("com.example.game", day(-1), 3600);
		tick();
		waitFor(() -> day(0).equals(prefs.getLastStatisticsDay()));
		tick();
		assertEquals(1, requests.size());
		String sent = URLDecoder.decode(requests.get(0), StandardCharsets.ISO_8859_1);
		assertTrue(sent, sent.contains("{\"package\":\"com.example.game\",\"day\":\"" + day(-1) + "\",\"seconds\":3600}"));
		assertTrue(sent, sent.matches("(?s).*device=[0-9a-f]{32}.*"));

		service.destroy();
		int recorded = db.getNumSecondsForApp("com.example.game");
		tick();
		assertEquals(recorded, db.getNumSecondsForApp("com.example.game"));
		db.close();
	}
}

package it.adinfo.idont;

import static it.adinfo.idont.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;

import it.adinfo.idont.db.DBAdapter;
import it.adinfo.idont.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	private int count(Cursor cursor) {
		int rows = cursor.getCount();
		cursor.close();
		return rows;
	}

	@Test
	public void usageRollsOverAtANewDay() {
		Context context = RuntimeEnvironment.getApplication();
		DBAdapter db = new DBAdapter(context).open();
		db.createAPPStat("com.example.chat", 100, 50, day(-1));
		assertEquals(0, db.getNumSecondsForApp("com.example.chat"));
		assertEquals(0, db.getNumSecondsForApp("com.example.unknown"));

		db.notifyAPPStat("com.example.chat", 10);
		db.notifyAPPStat("com.example.chat", 5);

		assertEquals(15, db.getNumSecondsForApp("com.example.chat"));
		Cursor row = new DatabaseHelper(context).getReadableDatabase().rawQuery("select seconds_for_day from app_usage where app_name = ?",
				new String[] { "com.example.chat" });
		row.moveToNext();
		// the old row's two values are averaged: (100 + 50) / 2
		assertEquals(75, row.getInt(0));
		row.close();
		db.close();
	}

	@Test
	public void statisticsKeepOneRowPerDayAndSendOnlyPastDays() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.insertStatistics("com.example.chat", day(-30), 7);
		db.insertStatistics("com.example.chat", day(-2), 20);
		db.insertStatistics("com.example.chat", day(-1), 30);

		db.notifyAPPStat("com.example.chat", 10);
		db.notifyAPPStat("com.example.chat", 10);

		// the row of 30 days ago is dropped when today's row starts; today's is not sent yet
		assertEquals(2, count(db.getRowNotUpdated(null)));
		Cursor yesterday = db.getRowNotUpdated(day(-1));
		assertTrue(yesterday.moveToNext());
		assertEquals(30, yesterday.getInt(yesterday.getColumnIndex(DBAdapter.STATS_KEY_SECONDS)));
		assertFalse(yesterday.moveToNext());
		yesterday.close();
		assertEquals(0, count(db.getRowNotUpdated(day(0))));
		assertEquals(1, count(new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select * from app_stats where day = ? and seconds = 20", new String[] { day(0) })));
		db.close();
	}
}

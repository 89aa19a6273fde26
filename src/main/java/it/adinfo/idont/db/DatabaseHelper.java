/*
 * Creates and versions the SQLite file that DBAdapter reads and writes: app_usage holds one row
 * per app name, app_stats one row per package and day. Any version change drops both tables and
 * rebuilds them, so stored usage is lost.
 */
package it.adinfo.idont.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for creating and maintaining SQLite database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "detox.db";

	/**
	 * Raising this makes onUpgrade run on devices holding an older version.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_CREATE = "create table "
		+ "app_usage" + " (" + DBAdapter.KEY_APP_NAME
		+ " text primary key, " + DBAdapter.KEY_SECONDS_FOR_DAY
		+ " number not null, " + DBAdapter.KEY_SECONDS
		+ " number not null, " + DBAdapter.KEY_TODAY
		+ " text not null);";
 	/**
 	 * The package-and-day key rejects a second insert for the same pair, so DBAdapter updates
 	 * existing rows instead.
 	 */
 	private static final String DATABASE_CREATE_STATS = "create table "
			+ "app_stats" + " (" + DBAdapter.STATS_KEY_PACKAGE
			+ " text, " + DBAdapter.STATS_KEY_DAY
			+ " text not null, " + DBAdapter.STATS_KEY_SECONDS
			+ " number not null, primary key ("+DBAdapter.STATS_KEY_PACKAGE+", "+DBAdapter.STATS_KEY_DAY +"));";
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE_STATS);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Recreate all table
		db.execSQL("DROP TABLE IF EXISTS app_usage");
		db.execSQL("DROP TABLE IF EXISTS app_stats");
		// Rebuilds both tables empty after the drops.
		onCreate(db);
	}
}

package it.adinfo.idont.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Access to app_usage (one row per app: today's seconds, a running per-day value and the day) and
 * app_stats (one row per package and day). open() must run before any other method, because
 * database stays null until then.
 */
public class DBAdapter {
	public static final String KEY_SECONDS_FOR_DAY = "seconds_for_day";
	public static final String KEY_APP_NAME = "app_name";
	public static final String KEY_SECONDS = "today_seconds";
	public static final String KEY_TODAY = "today";
	public static final String STATS_KEY_PACKAGE = "package";
	public static final String STATS_KEY_DAY = "day";
	public static final String STATS_KEY_SECONDS = "seconds";
	
	private static final String LOG_TAG = DBAdapter.class.getSimpleName(); 
	
	private static final String DATABASE_TABLE = "app_usage";
	private static final String DATABASE_STATS = "app_stats";
	
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	
	private Context context;
	
	public DBAdapter(Context context) {
		this.context = context;
	}
	
	public DBAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Builds the values of an app_usage row.
	 */
	private ContentValues createContentValues(String app_name, int seconds_for_day, int seconds, String today) {
		
		ContentValues values = new ContentValues();
		values.put(KEY_APP_NAME, app_name);
		values.put(KEY_SECONDS_FOR_DAY, seconds_for_day);
		values.put(KEY_SECONDS, seconds);
		values.put(KEY_TODAY, today);	
		
		return values;
	}
	
	//--------------------------------------------------- APPS FUNCTIONS ---------------------------------------------//
	
	
	/**
	 * Creates a new app_usage row and returns its rowId; throws if the insert fails.
	 */
	public long createAPPStat(String app_name, int seconds_for_day, int seconds, String today) {
		
		final ContentValues initialValues = createContentValues( app_name,  seconds_for_day,  seconds,  today );

		// app_name is the primary key, so inserting an app that already has a row throws
		// SQLException.
		return database.insertOrThrow(DATABASE_TABLE, null, initialValues);
	}
	
	public boolean updateAPPStat(String app_name, int seconds_for_day, int seconds, String today) {

		final ContentValues updateValues = createContentValues( app_name,  seconds_for_day,  seconds,  today );
			
		// Matches on app_name and rewrites all four columns, including the name itself.
		return database.update(DATABASE_TABLE, updateValues, KEY_APP_NAME + "=?", new String[] {String.valueOf(app_name)}) > 0;
	}
	
	public boolean deleteAPPStat(String app_name){
		return database.delete(DATABASE_TABLE, KEY_APP_NAME + "=?", new String[] {String.valueOf(app_name)}) > 0;
	}
	
	//Update statistic function
	public void notifyAPPStat(String appName, int secondsToAdd){
		// Days are "yyyy-MM-dd" strings in the device's default time zone. Stored days must use
		// the same format for the string equality here and SQLite date() to work.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 Calendar c = Calendar.getInstance();
         String todayStr  = sdf.format(c.getTime());
         //Query usata per controllare se l'applicazione è già presente (quindi anche il giorno deve esssere lo stesso)
         Cursor mCursor = null;
         try {
        	 mCursor = database.query(true, DATABASE_TABLE, new String[] {KEY_APP_NAME, KEY_SECONDS_FOR_DAY, KEY_SECONDS, KEY_TODAY},
        	 KEY_APP_NAME + " = ?", new String[] {String.valueOf(appName)},
        			 null, null, null, null);
        	 // There is at most one row, because app_name is the primary key.
        	 if(mCursor.moveToNext()){
        		//Se lo trovo verifico che il giorno sia ancora quello di oggi
        		String today = mCursor.getString(mCursor.getColumnIndex(KEY_TODAY));
        		int seconds = mCursor.getInt(mCursor.getColumnIndex(KEY_SECONDS));
        		int secondsForDay = mCursor.getInt(mCursor.getColumnIndex(KEY_SECONDS_FOR_DAY));
        		//Se è uguale aggiorno a partire dal valore precedente
        		if(today.equals(todayStr))
        			updateAPPStat(appName,secondsForDay,seconds+secondsToAdd, todayStr);
        		else{
        			//Se è cambiato il giorno mi salvo la media tra i valori di ieri e oggi e aggiorno solo i secondi di oggi
        			secondsForDay = Math.round((secondsForDay+seconds)/2);
        			updateAPPStat(appName, secondsForDay,secondsToAdd,todayStr);
        		}
        	 }else{
        		 //Altrimenti ne cre un'altro da zero
        		 createAPPStat(appName, 0, secondsToAdd, todayStr);
        	 }
         }finally{
        	 if(mCursor != null)
        		 mCursor.close();
         }
         //Inserisco il dato nelle statistiche
         addStatistics(appName, secondsToAdd);
	}

	//Aggiunge un record per le statistiche
	public void addStatistics(String appName, int secondsToAdd){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 Calendar c = Calendar.getInstance();
         String todayStr  = sdf.format(c.getTime());
         //Query usata per controllare se l'applicazione è già presente (quindi anche il giorno deve esssere lo stesso)
         Cursor mCursor = null;
         try {
        	 mCursor = database.query(true, DATABASE_STATS, new String[] {STATS_KEY_PACKAGE, STATS_KEY_DAY, STATS_KEY_SECONDS},
        	 STATS_KEY_PACKAGE + " = ? AND " + STATS_KEY_DAY + " = '"+todayStr+"'", new String[] {String.valueOf(appName)},
        			 null, null, null, null);
        	 if(mCursor.moveToNext()){
        		//Aggiorno i secondi sommando il tempo di utilizzo a quello precedentemente registrato
        		int seconds = mCursor.getInt(mCursor.getColumnIndex(STATS_KEY_SECONDS));
        		//Aggiorno l'entrata sul database con nuovo numero di secondi a quello vecchio
        		updateStatistics(appName, todayStr, seconds+secondsToAdd);
        	 }else{
        		 	
        		 //Cancello qualsiasi dato si avvicini al risultato (soglia di 30 giorni)
        		 database.delete(DATABASE_STATS, STATS_KEY_PACKAGE+" = ? AND "+STATS_KEY_DAY + " <= date('"+todayStr+"', '-30 day')", new String[] {String.valueOf(appName)});
        		//Altrimenti ne cre un'altro da zero
        		 insertStatistics(appName, todayStr, secondsToAdd);
        	 }
         }finally{
        	 if(mCursor != null)
        		 mCursor.close();
         }
	}

	//Inserisce un record nel database delle statistiche
	public long insertStatistics(String app_name, String day, int seconds) {
		final ContentValues initialValues = new ContentValues();
		initialValues.put(STATS_KEY_PACKAGE, app_name);
		initialValues.put(STATS_KEY_DAY, day);
		initialValues.put(STATS_KEY_SECONDS, seconds);
		return database.insertOrThrow(DATABASE_STATS, null, initialValues);
	}
	//Aggiorna un record nel database delle statistiche
	public boolean updateStatistics(String app_name, String day, int seconds) {

		final ContentValues updateValues = new ContentValues();
		updateValues.put(STATS_KEY_PACKAGE, app_name);
		updateValues.put(STATS_KEY_DAY, day);
		updateValues.put(STATS_KEY_SECONDS, seconds);
			
		// Package and day form the primary key, so at most one row is changed.
		return database.update(DATABASE_STATS,updateValues, STATS_KEY_PACKAGE + "=? AND " + STATS_KEY_DAY + " = ?", new String[] {String.valueOf(app_name), String.valueOf(day)}) > 0;
	}
	

	//Ottiene i record mancanti dall'ultimo aggiornamento al presente (considerando passato il giorno di ieri)
	public Cursor getRowNotUpdated(String lastDayUpdate){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
        String todayStr  = sdf.format(c.getTime());
        Cursor mCursor = null;
        if(lastDayUpdate == null){
        	mCursor = database.query(true, DATABASE_STATS, new String[] {STATS_KEY_PACKAGE, STATS_KEY_DAY, STATS_KEY_SECONDS},
        			"date(" + STATS_KEY_DAY + ") <= date('"+todayStr+"', '-1 day')", null,
        			 null, null, null, null);
        }
        else{
        	mCursor = database.query(true, DATABASE_STATS, new String[] {STATS_KEY_PACKAGE, STATS_KEY_DAY, STATS_KEY_SECONDS},
        			"date(" + STATS_KEY_DAY + ") >= date(?) AND date(" + STATS_KEY_DAY + ") <= date('"+todayStr+"', '-1 day')", new String[] {lastDayUpdate},
        			 null, null, null, null);
        }
        return mCursor;
	}
	
	public void getAllRowsStats(){
		 Cursor mCursor = database.query(true, DATABASE_STATS, new String[] {STATS_KEY_PACKAGE, STATS_KEY_DAY, STATS_KEY_SECONDS},
       			null, null,
       			 null, null, null, null);
		 while(mCursor.moveToNext()){
			 String day = mCursor.getString(mCursor.getColumnIndex(STATS_KEY_DAY));
			 String pack = mCursor.getString(mCursor.getColumnIndex(STATS_KEY_PACKAGE));
			 int seconds = mCursor.getInt(mCursor.getColumnIndex(STATS_KEY_SECONDS));
		 }
		 mCursor.close();
	}
	

	/**
	 * Returns today's seconds, or 0 when the app has no row or its row belongs to another day.
	 */
	public int getNumSecondsForApp(String appName){
         Cursor mCursor = null;
         try {
        	 mCursor = database.query(true, DATABASE_TABLE, new String[] {KEY_APP_NAME, KEY_SECONDS_FOR_DAY, KEY_SECONDS, KEY_TODAY},
        	 KEY_APP_NAME + " = ?", new String[] {String.valueOf(appName)},
        			 null, null, null, null);
        	 if(mCursor.moveToNext()){
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        		Calendar c = Calendar.getInstance();
                String todayStr  = sdf.format(c.getTime());
        		int seconds = mCursor.getInt(mCursor.getColumnIndex(KEY_SECONDS));
        		String day = mCursor.getString(mCursor.getColumnIndex(KEY_TODAY));
        		if(day.equals(todayStr)){
        			return seconds;
        		}
        		else{
        			return 0;
        		}
        	 }
        	 else{
        		 return 0;
        	 }
         }finally{
        	 if(mCursor != null)
        		 mCursor.close();
         }
	}
}

package it.adinfo.idont.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.db.DBAdapter;
import it.adinfo.idont.preferences.PreferencesManager;
import it.adinfo.idont.ws.DBManager;
import it.adinfo.idont.ws.DBManagerCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Servizio che registra l'uso delle app. Every APP_CHECKER_DELAY ms, on the main looper, the app in
 * front gets APP_CHECKER_DELAY / 1000 seconds more in the database; once a day the statistics of
 * the days before are sent to the web service.
 */
public class AppsMonitorService extends Service implements DBManagerCallback {
	
	private Handler handler;
	private boolean running = false;
	
	// A request in flight is not sent again; statisticsDay is saved when it succeeds.
	private boolean sendingStatistics = false;
	private String statisticsDay;
	
	private Runnable checker = new Runnable() {
		
		@Override
		public void run() {
			recordFrontApp();
			sendStatistics();
			handler.postDelayed(this, AppConfiguration.APP_CHECKER_DELAY);
		}
	};
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// ogni startService raggiunge lo stesso servizio: il ciclo parte una volta sola
		if(!running) {
			running = true;
			handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(checker, AppConfiguration.APP_CHECKER_DELAY);
		}
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		if(handler != null)
			handler.removeCallbacks(checker);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	// Reads the front task the same way AppCheckerThread does; this app's own time is not recorded.
	private void recordFrontApp() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> taskList = am.getRunningTasks(1);
		
		if(taskList.size() > 0) {
			String packageName = taskList.get(0).baseActivity.getPackageName();
			
			if(!packageName.equalsIgnoreCase(getPackageName())) {
				DBAdapter db = new DBAdapter(this);
				db.open();
				db.notifyAPPStat(packageName, AppConfiguration.APP_CHECKER_DELAY / 1000);
				db.close();
			}
		}
	}
	
	// Sends, once a day, the app_stats rows from the last sent day up to yesterday.
	private void sendStatistics() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		String lastDay = new PreferencesManager(this).getLastStatisticsDay();
		
		if(sendingStatistics || today.equals(lastDay))
			return;
		
		JSONArray stats = new JSONArray();
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor cursor = db.getRowNotUpdated(lastDay);
		try {
			while(cursor.moveToNext()) {
				JSONObject stat = new JSONObject();
				stat.put("package", cursor.getString(cursor.getColumnIndex(DBAdapter.STATS_KEY_PACKAGE)));
				stat.put("day", cursor.getString(cursor.getColumnIndex(DBAdapter.STATS_KEY_DAY)));
				stat.put("seconds", cursor.getInt(cursor.getColumnIndex(DBAdapter.STATS_KEY_SECONDS)));
				stats.put(stat);
			}
		} catch (JSONException e) {
		} finally {
			cursor.close();
			db.close();
		}
		
		sendingStatistics = true;
		statisticsDay = today;
		new DBManager().sendStatistics(this, AppConfiguration.getDeviceUniqueID(this), stats.toString());
	}
	
	@Override
	public void dbRequestFinish(String methodName, Object response) {
		sendingStatistics = false;
		new PreferencesManager(this).setLastStatisticsDay(statisticsDay);
	}
	
	@Override
	public void dbRequestFail(String methodName, int errorCode, String message) {
		// si riprova a un tick successivo
		sendingStatistics = false;
	}
}

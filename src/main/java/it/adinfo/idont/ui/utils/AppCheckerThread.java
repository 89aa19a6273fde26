/*
 * Polls how long launchable apps have been used and enforces a daily hour limit read from
 * PreferencesManager. Starting the task triggers one AsyncLoadInstalledApps load. Its callback
 * onAppsLoaded sums the seconds, picks at most one warning or a forced close, then schedules a
 * Timer. The timer calls checkAppStatus, which starts the next load, so the loop repeats until
 * stopThread sets the stopped flag. The four notification helpers share one timestamp, so together
 * they post at most one notification per minute.
 */
package it.adinfo.idont.ui.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppCheckerThread extends AsyncTask<Void, Void, Void> implements AsyncLoadInstalledApps.AppsLoaderCallback
{
    private static final String TAG = "AppCheckerThread";

    /**
     * Checked before each load and again before each reschedule, so setting it ends the loop after
     * the round already running.
     */
    private boolean stopped = false;

    private ArrayList<ApplicationInfo> monitorApps;

    private boolean forceCloseAllApps = false;

    /**
     * Milliseconds of the last posted notification, shared by all four send methods; zero lets the
     * first one through at once.
     */
    private long lastTimeNotification = 0;

    private Activity appActivity;

    public AppCheckerThread(Activity appActivity)
    {
        this.appActivity = appActivity;
    }

    @Override
    protected Void doInBackground(Void[] params)
    {
        // Starts only the first load; later rounds come from the timer set in onAppsLoaded.
        checkAppStatus();

        return null;
    }

    private void checkAppStatus()
    {
        if (!stopped)
        {
            new AsyncLoadInstalledApps(this, appActivity).execute();
        }
    }

    public void stopThread()
    {
        stopped = true;
    }

    public boolean isStopped()
    {
        return stopped;
    }

    @Override
    public void onAppsLoaded(ArrayList<ApplicationInfo> apps, HashMap<String, Integer> appSeconds)
    {
        if(!stopped)
        {
            int totalLostTime = 0;

            // Stored before forceCloseAllApps runs, because isAppInMonitorList reads this list to
            // choose which processes to kill.
            monitorApps = apps;

            for (ApplicationInfo app : apps)
            {
                // The loader stores zero seconds for apps whose category is not killable, so those
                // apps never count toward the limit.
                totalLostTime += appSeconds.get(app.packageName);
            }

            // A setting of 2 hours gives 2 * 60 * 60 = 7200 seconds.
            int secondsMaxHours = (new PreferencesManager(appActivity)).getMaxAppHours() * 60 * 60;

            // Only the first matching branch acts. With a 7200 second limit, 7000 seconds leaves
            // 200, which is at most 300, so the five-minute warning goes out. 6500 leaves 700 but
            // reaches 0.9 * 7200 = 6480, so the near-closure warning goes out. 3600 reaches half
            // and sends the fifty-percent notice, and anything below 3600 sends nothing.
            if(totalLostTime >= secondsMaxHours)
            {
                forceCloseAllApps = true;

                forceCloseAllApps();
            }
            else if(secondsMaxHours - totalLostTime <= 5*60)
            {
                sendFiveNotification();
            }
            else if(totalLostTime >= 0.9*secondsMaxHours)
            {
                sendClosureNotification();
            }
            else if(totalLostTime >= 0.5*secondsMaxHours)
            {
                sendFiftyNotification();
            }

            // Checked again because stopThread may have been called while this round ran.
            if(!stopped)
            {
                Timer timer = new Timer();

                // poll again in 5 seconds; the timer's thread ends after this one run
                timer.schedule(new TimerTask() {
                    @Override
                    public void run()
                    {
                        timer.cancel();
                        checkAppStatus();
                    }
                }, AppConfiguration.APP_CHECKER_DELAY);
            }
        }
    }

    private void sendFiveNotification()
    {
        long actualTime = System.currentTimeMillis();

        // Measured since any of the four notifications, not only this kind; a skipped call posts
        // nothing and leaves the timestamp as it was.
        if(actualTime - lastTimeNotification >= 60000)
        {
            lastTimeNotification = actualTime;

            (new NotificationsManager(appActivity)).sendFiveMinutesNotification();
        }
    }

    private void sendFiftyNotification()
    {
        long actualTime = System.currentTimeMillis();

        if(actualTime - lastTimeNotification >= 60000)
        {
            lastTimeNotification = actualTime;

            (new NotificationsManager(appActivity)).sendFiftyClosureNotification();
        }
    }

    private void sendClosureNotification()
    {
        long actualTime = System.currentTimeMillis();

        if(actualTime - lastTimeNotification >= 60000)
        {
            lastTimeNotification = actualTime;

            (new NotificationsManager(appActivity)).sendNearClosureNotification();
        }
    }

    private void sendLimitReachedNotification()
    {
        long actualTime = System.currentTimeMillis();

        if(actualTime - lastTimeNotification >= 60000)
        {
            lastTimeNotification = actualTime;

            (new NotificationsManager(appActivity)).sendLimitReachedNotification();
        }
    }

    private void forceCloseAllApps()
    {
        sendLimitReachedNotification();

        ActivityManager am = (ActivityManager) appActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Element 0 of the returned list is treated as the task in front.
        List<RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);

        PreferencesManager prefMngr = new PreferencesManager(appActivity);
        ArrayList<HashMap<String, Object>> categories = prefMngr.getCategories();
        HashMap<String, String> applications = prefMngr.getApplications();

        if(taskList.size() > 0)
        {
            // When this app's own task is in front, nothing is sent home.
            if(taskList.get(0).baseActivity.getPackageName().equalsIgnoreCase(appActivity.getPackageName()))
            {
                // non fare niente: la main activity e' in primo piano
            }
            else
            {
                String category = "1";

                if(applications.containsKey(taskList.get(0).baseActivity.getPackageName()))
                {
                    category = applications.get(taskList.get(0).baseActivity.getPackageName());
                }

                boolean killable = true;

                // A category missing from the list leaves killable true; if several entries share
                // the id, the last one decides.
                for(HashMap<String, Object> cat : categories)
                {
                    if(String.valueOf(cat.get("id")).equals(category))
                    {
                        killable = (Boolean)cat.get("killable");
                    }
                }

                if(killable)
                {
                    // Launching the home screen as a new task moves the foreground app to the
                    // background rather than ending it.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appActivity.startActivity(startMain);
                }
            }
        }

        List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for(Iterator<RunningAppProcessInfo> iterator = procInfos.iterator(); iterator.hasNext();)
        {
            RunningAppProcessInfo procInfo = iterator.next();

            // Process names are compared case-insensitively with monitored package names, so only
            // processes named exactly after a monitored package are considered.
            if(isAppInMonitorList(procInfo.processName))
            {
                String category = "1";

                if(applications.containsKey(procInfo.processName))
                {
                    category = applications.get(procInfo.processName);
                }

                boolean killable = true;

                for(HashMap<String, Object> cat : categories)
                {
                    if(String.valueOf(cat.get("id")).equals(category))
                    {
                        killable = (Boolean)cat.get("killable");
                    }
                }

                if(killable)
                {
                    android.os.Process.killProcess(procInfo.pid);
                    am.killBackgroundProcesses(procInfo.processName);
                }
            }
        }
    }

    private boolean isAppInMonitorList(String packageName)
    {
        for(ApplicationInfo app : monitorApps)
        {
            if(app.packageName.equalsIgnoreCase(packageName))
            {
                return true;
            }
        }

        return false;
    }
}

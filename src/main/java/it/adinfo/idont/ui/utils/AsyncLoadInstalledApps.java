/*
 * Builds, off the main thread, the list of installed apps that have a launch intent, leaving out
 * this app itself. It pairs that list with a map from package name to seconds of use read through
 * DBAdapter. Seconds are read only for apps whose category is killable; the others get zero.
 * onPostExecute hands both collections to the AppsLoaderCallback.
 */
package it.adinfo.idont.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

import it.adinfo.idont.db.DBAdapter;
import it.adinfo.idont.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AsyncLoadInstalledApps extends AsyncTask<View, Void, Void>
{
    private PackageManager pm;

    private AppsLoaderCallback listener;

    private Activity activity;

    private ArrayList<ApplicationInfo> installedApps;

    private HashMap<String, Integer> appsSeconds;

    public AsyncLoadInstalledApps(AppsLoaderCallback listener, Activity activity)
    {
        this.listener = listener;
        this.activity = activity;

        this.pm = activity.getPackageManager();
    }

    @Override
    protected Void doInBackground(View... params)
    {
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        // Any exception in the loop is swallowed, and onPostExecute still passes whatever was
        // gathered up to that point.
        try
        {
            appsSeconds = new HashMap<String, Integer>();
            installedApps = new ArrayList<ApplicationInfo>();

            DBAdapter db = new DBAdapter(activity);
            db.open();

            PreferencesManager prefMngr = new PreferencesManager(activity);
            ArrayList<HashMap<String, Object>> categories = prefMngr.getCategories();
            HashMap<String, String> applications = prefMngr.getApplications();

            for (ApplicationInfo packageInfo : packages)
            {
                Intent launchIntent = pm.getLaunchIntentForPackage(packageInfo.packageName);

                // Apps without a launch intent appear in neither collection.
                if(launchIntent != null)
                {
                    if(!packageInfo.packageName.equalsIgnoreCase(activity.getPackageName()))
                    {
                        installedApps.add(packageInfo);

                        // Packages with no stored category use category 1, the same default
                        // AppCheckerThread uses.
                        String category = "1";

                        if(applications.containsKey(packageInfo.packageName))
                        {
                            category = applications.get(packageInfo.packageName);
                        }

                        boolean killable = true;

                        // The last matching category wins; no match keeps killable true.
                        for(HashMap<String, Object> cat : categories)
                        {
                            if(String.valueOf(cat.get("id")).equals(category))
                            {
                                killable = (Boolean)cat.get("killable");
                            }
                        }

                        int seconds = 0;

                        if(killable)
                        {
                            seconds = db.getNumSecondsForApp(packageInfo.packageName);
                        }

                        appsSeconds.put(packageInfo.packageName, seconds);
                    }
                }
            }

            db.close();
        }
        catch (Exception ex)
        {

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);

        // Runs on the main thread after doInBackground; for AppCheckerThread this callback
        // schedules the next load.
        listener.onAppsLoaded(installedApps, appsSeconds);
    }

    public static interface AppsLoaderCallback
    {
        public void onAppsLoaded(ArrayList<ApplicationInfo> apps, HashMap<String, Integer> appSeconds);
    }
}

/*
 * Shows the installed apps grouped into the user's categories, each with its usage time, and
 * refreshes the list every few seconds. onCreateView shows a loading dialog, reads the categories
 * and the package-to-category map from preferences, indexes category ids by list position and
 * starts an AsyncLoadInstalledApps task. The onAppsLoaded callback stores the apps and their
 * seconds, rebuilds the child lists in fillList, then schedules another load 5000 ms later. Loads
 * keep repeating until onDetach sets stopped and cancels the timer.
 */
package it.adinfo.idont.fragments;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import it.adinfo.idont.R;
import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.preferences.PreferencesManager;
import it.adinfo.idont.ui.utils.AppsListAdapter;
import it.adinfo.idont.ui.utils.AsyncLoadInstalledApps;
import it.adinfo.idont.ui.utils.DialogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// Fragment con la lista delle app installate divise per categoria
public class AppsFragment extends ParentFragment implements View.OnClickListener, AsyncLoadInstalledApps.AppsLoaderCallback, ExpandableListView.OnChildClickListener{

	private ExpandableListView appListView;
	private DialogManager dialogManager;
	private PackageManager pm;
	private List<ApplicationInfo> installedApps;
	/**
	 * Usage seconds keyed by package name, replaced on each load; fillList unboxes each lookup
	 * into an int, so every installed package needs an entry.
	 */
	private HashMap<String, Integer> appSeconds;
	private boolean stopped = false;
	private Timer appsListTimer;
	private ArrayList<HashMap<String, Object>> categories;
	private HashMap<String, String> applications;
	private HashMap<String, Integer> categoryIndexes;
	/**
	 * One child list per category, in the same order as categories, so a position taken from
	 * categoryIndexes picks the right list.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> maps;
	
	@Override	
	public View onCreateView(  
			LayoutInflater inflater,   
			ViewGroup container,  
			Bundle savedInstanceState  
			)   
	{    
		
		View view = inflater.inflate(R.layout.fragment_apps, container, false);
		appListView = (ExpandableListView) view.findViewById(R.id.my_apps);
		
		dialogManager = new DialogManager(getActivity()); 
		dialogManager.showLoadingDialog(R.string.loading_text);
		
		pm = getActivity().getPackageManager();	
		appsListTimer = new Timer();

		PreferencesManager prefs = new PreferencesManager(getActivity());
		categories = prefs.getCategories();
		applications = prefs.getApplications();
		
		categoryIndexes = new HashMap<String, Integer>();
		
		// Maps each category id to its position, with the id as a string to match the values of
		// applications; ids 3 and 1 in that order give {"3":0, "1":1}.
		int index = 0;
		for(HashMap<String, Object> map : categories){
			
			int id = (Integer) map.get("id");
			
			categoryIndexes.put(""+id, index);
			index++;
		}

		new AsyncLoadInstalledApps(this, getActivity()).execute();
		
		return view;   

	}
	
	@Override
	public void onClick(View v) {
		

	}
	
	/**
	 * Integer division gives whole minutes: 0 s gives an empty string, 119 s is 1 min and gives "<
	 * 1min", 300 s gives "< 5min", 9000 s is 150 min and gives "2h" because the hours are
	 * truncated, and 400 s gives "6 minuti e 40 secondi".
	 */
	private String formatAppSeconds(int seconds){
		String result = "";
		
		if(seconds == 0){
			// se l'app non è stata usata...
			
		}else{
			int minutesInt = (int) Math.floor(seconds/60);
			
			if(minutesInt <= 1){
				result = "< 1min";
			}else{
				if(minutesInt <= 5){
					// da 60 secondi a 5 minuti
					result = "< 5min";
				}else{
					if(minutesInt >= 60){
						// minuti maggiori di un'ora
						int hours = Math.round(minutesInt/60);
						result = ""+hours + "h";
		
						
					}else{
						// intervallo minuti standard
						result = ""+minutesInt + " minuti e ";
						minutesInt = seconds%60;
						result += ""+ minutesInt + (minutesInt==1?" secondo":" secondi");
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Clearing the existing list instead of replacing it keeps the object the adapter already
	 * holds, so notifyDataSetChanged shows the refilled data.
	 */
	private void fillList(){
		
		// pulisco la lista
		if(maps != null)
			maps.clear();
		else
			maps = new ArrayList<ArrayList<HashMap<String, Object>>>();

		
		// Skipped once the fragment has no activity, since a timer-driven load can arrive after it
		// has been detached.
		if(getActivity() != null){
					
			for(@SuppressWarnings("unused") HashMap<String, Object> map: categories){
				maps.add(new ArrayList<HashMap<String, Object>>());
			}
			
			for (ApplicationInfo app : installedApps) {
				
	    	    String packageName = app.packageName;
	    	    String label = pm.getApplicationLabel(app).toString();
	    	    Drawable icon = pm.getApplicationIcon(app);
	    	    
	    	    HashMap<String, Object> map = new HashMap<String, Object>();
	    	    map.put("title", label);
	    	    map.put("usage", formatAppSeconds(appSeconds.get(app.packageName)));
	    	    map.put("icon", icon);
	    	    map.put("show_watch", appSeconds.get(app.packageName));
	    	    	    	    
	    	    // Unmapped packages fall into category "1", and a category id missing from
	    	    // categoryIndexes falls back to the first group.
	    	    String category = "1";
	    	    
	    	    if(applications.containsKey(packageName))
	    	    	category = applications.get(packageName);
	    	    
	    	    int catIndex = 0;
	    	    if(categoryIndexes.containsKey(category))
	    	    	catIndex = categoryIndexes.get(category);
					    	    
	    	    maps.get(catIndex).add(map);
	    	    
				// Re-sorts the group after every insert, ordering titles case-insensitively
				// through MapComparator.
				Collections.sort(maps.get(catIndex), new MapComparator("title")); 

			}
			
			// The adapter is built only on the first fill; later fills refill the same maps list
			// it was given.
			if(appListView.getAdapter() == null){
				AppsListAdapter adapter = new AppsListAdapter(
						getActivity(),
						categories,
						R.layout.view_app_category,
						R.layout.view_app_category,
						new String[]{"name", "icon"},
						new int[]{R.id.category_name,R.id.category_icon},
						maps,
						R.layout.view_app_item,
						R.layout.view_app_item,
						new String[]{"title", "usage", "icon", "show_watch"},
						new int[]{R.id.app_title, R.id.app_usage, R.id.app_icon, R.id.app_usage_watch}
						);
				
				appListView.setGroupIndicator(null);
				this.appListView.setAdapter(adapter);		
				appListView.setOnChildClickListener(this);
			} else {
				// The refilled maps are redrawn with the new usage.
				((AppsListAdapter) appListView.getExpandableListAdapter()).notifyDataSetChanged();
			}

			
			dialogManager.hideLoadingDialog();
		}
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		// Checked by startTimer, so no further reload is scheduled after detaching.
		stopped = true;
		
		if (appsListTimer != null)
			appsListTimer.cancel();
	}


	@Override
	public void onAppsLoaded(ArrayList<ApplicationInfo> apps, HashMap<String, Integer> appSeconds) {
		
		installedApps = apps;
		this.appSeconds = appSeconds;
		
		fillList();
		// ricarico la lista tra 5 secondi
		startTimer();
			
	}
	
	
	class MapComparator implements Comparator<Map<String, Object>>{

	    private final String key;

	    public MapComparator(String key)
	    {
	        this.key = key;
	    }

	    public int compare(Map<String, Object> first, Map<String, Object> second)
	    {
	        // TODO: Null checking, both for maps and values
	        String firstValue = (String) first.get(key);
	        String secondValue = (String) second.get(key);
	        return firstValue.toUpperCase().compareTo(secondValue.toUpperCase());
	    }
	}
	
	/**
	 * Schedules one load 5000 ms ahead; that load calls onAppsLoaded and so startTimer again,
	 * which makes the reloads a loop.
	 */
	private void startTimer(){
		if(!stopped){
		    appsListTimer.schedule(new TimerTask() {
		        @Override
		        public void run() {

		        	new AsyncLoadInstalledApps(AppsFragment.this, getActivity()).execute();
		        }
		    }, 5000);
		}

	}

	/**
	 * Every child tap shows the premium alert; returning true marks the click as handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		
		AppConfiguration.showPremiumAlert(getActivity(), true );
		
		return true;
	}
}

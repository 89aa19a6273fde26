package it.adinfo.idont.fragments;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.adinfo.idont.R;
import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.dialogs.BirthDateDialog;
import it.adinfo.idont.dialogs.HoursDialog;
import it.adinfo.idont.dialogs.LocationDialog;
import it.adinfo.idont.dialogs.PasswordDialog;
import it.adinfo.idont.dialogs.callback.DialogFragmentListener;
import it.adinfo.idont.preferences.PreferencesManager;
import it.adinfo.idont.ui.utils.AsyncLoadInstalledApps;

import java.util.ArrayList;
import java.util.HashMap;

// Fragment del profilo: ore massime, tempo usato oggi, app piu' usate e dati dell'utente
public class ProfileFragment extends ParentFragment implements View.OnClickListener, DialogFragmentListener, AsyncLoadInstalledApps.AppsLoaderCallback {

	private View blockHoursButton;
	private View passwordButton;
	private View locationRow;
	private View birthDateRow;
	private TextView settedMaxHours;
	private TextView userLocation;
	private TextView birthDate;
	private TextView totalHours;
	private ProgressBar oreSprecateBar;
	private ProgressBar highUseLoader;
	private TextView highUseNoResults;
	private LinearLayout highUseAppList;
	
	// Seconds used today, kept so the bar can be redrawn when the max hours change.
	private int totalSeconds = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		
		blockHoursButton = view.findViewById(R.id.block_hours_button);
		passwordButton = view.findViewById(R.id.password_button);
		locationRow = view.findViewById(R.id.location_row);
		birthDateRow = view.findViewById(R.id.birth_date_row);
		blockHoursButton.setOnClickListener(this);
		passwordButton.setOnClickListener(this);
		locationRow.setOnClickListener(this);
		birthDateRow.setOnClickListener(this);
		
		settedMaxHours = (TextView) view.findViewById(R.id.setted_max_hours);
		userLocation = (TextView) view.findViewById(R.id.profile_user_location);
		birthDate = (TextView) view.findViewById(R.id.nascita_label);
		totalHours = (TextView) view.findViewById(R.id.total_hours);
		oreSprecateBar = (ProgressBar) view.findViewById(R.id.ore_sprecate_bar);
		highUseLoader = (ProgressBar) view.findViewById(R.id.high_use_loader);
		highUseNoResults = (TextView) view.findViewById(R.id.high_use_no_results);
		highUseAppList = (LinearLayout) view.findViewById(R.id.high_use_app_list);
		
		settedMaxHours.setTypeface(AppConfiguration.getAppPosterBodoniFont(getActivity()));
		userLocation.setTypeface(AppConfiguration.getAppUbuntuRegularFont(getActivity()));
		birthDate.setTypeface(AppConfiguration.getAppUbuntuRegularFont(getActivity()));
		totalHours.setTypeface(AppConfiguration.getAppUbuntuMediumFont(getActivity()));
		highUseNoResults.setTypeface(AppConfiguration.getAppUbuntuLightFont(getActivity()));
		
		fillUserData();
		
		// il tempo di oggi arriva dal caricamento delle app, come per AppCheckerThread
		new AsyncLoadInstalledApps(this, getActivity()).execute();
		
		return view;
	}
	
	// Texts that come from the preferences; run again when a dialog is done.
	private void fillUserData() {
		PreferencesManager prefs = new PreferencesManager(getActivity());
		
		settedMaxHours.setText(""+prefs.getMaxAppHours());
		
		String location = prefs.getUserLocation();
		userLocation.setText(location != null ? location : getString(R.string.select));
		
		String date = prefs.getUserBirthDate();
		birthDate.setText(date != null ? date : getString(R.string.data_nascita));
		
		// la barra confronta il tempo usato oggi con le ore massime
		oreSprecateBar.setMax(prefs.getMaxAppHours() * 60 * 60);
		oreSprecateBar.setProgress(totalSeconds);
	}
	
	// e.g. 4500 seconds give "1h 15min"
	private String formatSeconds(int seconds) {
		return (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "min";
	}
	
	@Override
	public void onClick(View v) {
		
		if(v == blockHoursButton)
			new HoursDialog().show(getFragmentManager(), "hours");
		else if(v == passwordButton)
			new PasswordDialog().show(getFragmentManager(), "password");
		else if(v == locationRow)
			new LocationDialog().show(getFragmentManager(), "location");
		else if(v == birthDateRow)
			new BirthDateDialog().show(getFragmentManager(), "birth_date");
	}
	
	@Override
	public void onDismiss(DialogFragment dialog) {
		if(getActivity() != null)
			fillUserData();
	}
	
	@Override
	public void onAppsLoaded(ArrayList<ApplicationInfo> apps, HashMap<String, Integer> appSeconds) {
		
		// The load can finish after the fragment is detached; then there is nothing to show.
		if(getActivity() == null)
			return;
		
		PackageManager pm = getActivity().getPackageManager();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		totalSeconds = 0;
		highUseAppList.removeAllViews();
		
		for (ApplicationInfo app : apps) {
			int seconds = appSeconds.get(app.packageName);
			totalSeconds += seconds;
			
			// app con uso elevato
			if(seconds >= AppConfiguration.HIGH_USE_APP_LIMIT) {
				View row = inflater.inflate(R.layout.view_app_usage, highUseAppList, false);
				((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(pm.getApplicationIcon(app));
				TextView title = (TextView) row.findViewById(R.id.app_title);
				title.setTypeface(AppConfiguration.getAppHelveticaBoldFont(getActivity()));
				title.setText(pm.getApplicationLabel(app));
				TextView usage = (TextView) row.findViewById(R.id.app_usage);
				usage.setTypeface(AppConfiguration.getAppHelveticaFont(getActivity()));
				usage.setText(formatSeconds(seconds));
				highUseAppList.addView(row);
			}
		}
		
		totalHours.setText(formatSeconds(totalSeconds));
		oreSprecateBar.setProgress(totalSeconds);
		
		highUseLoader.setVisibility(View.GONE);
		highUseNoResults.setVisibility(highUseAppList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}
}

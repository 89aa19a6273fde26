/*
 * Shows the questionnaire result. It reads the Response saved in preferences and fills the title,
 * description and hour count, then colours the result area by the number of hours. The hours are
 * also stored with setMaxAppHours. Categories and applications are read from preferences as well.
 * The continue button moves on to AppsFragment.
 */
package it.adinfo.idont.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.adinfo.idont.R;
import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.fragments.manager.FragmentSelector;
import it.adinfo.idont.preferences.PreferencesManager;
import it.adinfo.idont.ws.models.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

/**
 * Fragment that display answers about questions
 *
 */
public class QuestionsResponseFragment extends ParentFragment implements View.OnClickListener {

	/**
	 * Stays null when nothing could be parsed from preferences.
	 */
	private Response response;
	/**
	 * Set only at the end of onCreateView, and only when a Response exists.
	 */
	private PackageManager pm;
	private HashMap<String, String> applications;
	private ArrayList<HashMap<String, Object>> categories;
	private HashMap<String, Integer> categoryIndexes;
	private ArrayList<ArrayList<HashMap<String, Object>>> maps;
	private ExpandableListView appListView;
	private TextView continueButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_questions_response, container, false);

		appListView = (ExpandableListView) view.findViewById(R.id.my_apps);
		
		// The Response comes from what QuestionsFragment saved before loading this fragment. If
		// parsing fails, response stays null and the result fields keep the layout's defaults.
		try {
			response = new PreferencesManager(getActivity()).getSavedResponse();
		} catch(JSONException e) {
		}
		
		// A fresh PreferencesManager reads the category list and the application map.
		PreferencesManager prefs = new PreferencesManager(getActivity());
		categories = prefs.getCategories();
		applications = prefs.getApplications();
		
		TextView responseTitlePre = (TextView) view.findViewById(R.id.response_title_pre);
		TextView responseTitle = (TextView) view.findViewById(R.id.response_title);
		TextView responseDesc = (TextView) view.findViewById(R.id.response_description);
		TextView legalWarning = (TextView) view.findViewById(R.id.legal_warning);
		continueButton = (TextView) view.findViewById(R.id.continue_button);
		continueButton.setTypeface((AppConfiguration.getAppUbuntuLightFont(getActivity())));
		continueButton.setOnClickListener(this);
		ImageView resultsIcon = (ImageView) view.findViewById(R.id.results_smile);
		LinearLayout resultBackground = (LinearLayout) view.findViewById(R.id.result_background);
		
		responseTitle.setTypeface(AppConfiguration.getAppUbuntuBoldFont(getActivity()));
		responseDesc.setTypeface(AppConfiguration.getAppUbuntuRegularFont(getActivity()));
		legalWarning.setTypeface(AppConfiguration.getAppUbuntuLightFont(getActivity()));
		responseTitlePre.setTypeface(AppConfiguration.getAppUbuntuMediumFont(getActivity()));
		
		// An early return skips the hours, colours, setMaxAppHours and the PackageManager lookup.
		if(response == null)
			return view;
		
		responseTitle.setText(response.title.toUpperCase(Locale.getDefault()));
		responseDesc.setText(response.description);
		
		TextView numOre = (TextView) view.findViewById(R.id.num_ore);
		numOre.setTypeface(AppConfiguration.getAppPosterBodoniFont(getActivity()));
		// Hours are shown as a bare number; 2 displays "2".
		numOre.setText(""+response.hours);
		
		TextView numOrePre = (TextView) view.findViewById(R.id.svago_num_ore);
		numOrePre.setTypeface(AppConfiguration.getAppUbuntuMediumFont(getActivity()));
		
		// Persists the hours received from the server.
		new PreferencesManager(getActivity()).setMaxAppHours(response.hours);
		
		// 3 hours is green, 2 is yellow and 1 is red; any other value keeps the layout's default
		// icon and background.
		if(response.hours == 3) {
			resultsIcon.setImageResource(R.drawable.results_icon_green);
			resultBackground.setBackgroundColor(getResources().getColor(R.color.result_green));
		} else if(response.hours == 2) {
			resultsIcon.setImageResource(R.drawable.results_icon_yellow);
			resultBackground.setBackgroundColor(getResources().getColor(R.color.result_yellow));
		} else if(response.hours == 1) {
			resultsIcon.setImageResource(R.drawable.results_icon);
			resultBackground.setBackgroundColor(getResources().getColor(R.color.result_red));
		}
		
		pm = getActivity().getPackageManager();
		
		return view;
	}

	@Override
	public void onClick(View v) {
		
		// Only the continue button is registered, so only it leads to AppsFragment.
		if(v == continueButton) {
			FragmentSelector.getInstance().loadFragment(new AppsFragment());
		}
	}
}

/*
 * Inflates the home layout, applies the regular app font to the welcome title and text, and wires
 * the questions button. A tap on that button asks the shared FragmentSelector to load a new
 * QuestionsFragment.
 */
package it.adinfo.idont.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import it.adinfo.idont.R;
import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.fragments.manager.FragmentSelector;

// Fragment home
public class HomeFragment extends ParentFragment implements View.OnClickListener{
	
	/**
	 * Kept as a field so onClick can tell which view was clicked.
	 */
	private ImageButton goQuestions;

	@Override	
	public View onCreateView(  
			LayoutInflater inflater,   
			ViewGroup container,  
			Bundle savedInstanceState  
			)   
	{    
		
		View view = inflater.inflate(R.layout.fragment_home, container, false);  
		
		// Imposto la view iniziale
		goQuestions = (ImageButton) view.findViewById(R.id.button_go_questions);
		goQuestions.setOnClickListener(this);
		
		// set customized fonts
		TextView welcomeTitle = (TextView) view.findViewById(R.id.welcome_title_id);
		TextView welcomeText = (TextView) view.findViewById(R.id.welcome_text_id);
		welcomeTitle.setTypeface(AppConfiguration.getAppRegularFont(getActivity()));
		welcomeText.setTypeface(AppConfiguration.getAppRegularFont(getActivity()));		
		
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		
		// Compares by identity against the stored button, so only that view triggers navigation
		// and any other view is ignored.
		if(v == goQuestions)
			FragmentSelector.getInstance().loadFragment(new QuestionsFragment());
	}

	
}

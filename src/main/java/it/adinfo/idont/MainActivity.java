package it.adinfo.idont;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.fragments.AppsFragment;
import it.adinfo.idont.fragments.ProfileFragment;
import it.adinfo.idont.fragments.QuestionsFragment;
import it.adinfo.idont.fragments.manager.FragmentSelector;
import it.adinfo.idont.preferences.PreferencesManager;
import it.adinfo.idont.services.AppsMonitorService;
import it.adinfo.idont.ui.utils.AppCheckerThread;

public class MainActivity extends FragmentActivity {

	private LinearLayout profileButtonBackground;
	private LinearLayout appsButtonBackground;
	
	/**
	 * Static so the checker outlives this activity; a new instance of the activity reuses a
	 * running checker and starts one only when none exists or the old one has stopped.
	 */
	private static AppCheckerThread appChecker;
	
	private FragmentSelector fragmentSelector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);		
		
		//avvio il servizio 
		Intent intent = new Intent(this, AppsMonitorService.class);
        // Started on every onCreate; Android keeps a single instance of a running service, so
        // repeated starts reach the same service.
        startService(intent);
        
        profileButtonBackground = (LinearLayout) findViewById(R.id.profile_button_background);
        appsButtonBackground = (LinearLayout) findViewById(R.id.apps_button_background);
        
        // Must run before any fragment is loaded, since changeMenuSelection reaches the selector
        // through FragmentSelector.getInstance().
        fragmentSelector = FragmentSelector.createInstance(this, getSupportFragmentManager());
        
        // se mi accorgo di non avere il questionario parto
        if(!new PreferencesManager(this).isQuestionarioSetted()){
        	// Without a saved questionnaire the questions come first; otherwise the profile is
        	// shown.
        	fragmentSelector.setInitialFragment(new QuestionsFragment());
        } else {
        	//parto col profilo
            fragmentSelector.setInitialFragment(new ProfileFragment());
        }

        //avvio il thread per il check delle app
        if(appChecker == null || appChecker.isStopped()) { 
			appChecker = new AppCheckerThread(this);
			appChecker.execute();
        }
        
        TextView ripetiTestText = (TextView) findViewById(R.id.ripeti_test_text);
        ripetiTestText.setTypeface(AppConfiguration.getAppUbuntuMediumFont(this));
        
        TextView profLabel = (TextView) findViewById(R.id.profile_button_label);
        profLabel.setTypeface(AppConfiguration.getAppUbuntuMediumFont(this));
        
        TextView appsLabel = (TextView) findViewById(R.id.apps_button_label);
        appsLabel.setTypeface(AppConfiguration.getAppUbuntuMediumFont(this));
        
	}
	
	/**
	 * Ignored until the questionnaire is saved, so the user cannot leave the questions unfinished.
	 */
	public void goApps(View v) {
		// se ho il questionario mando in apps
		if(new PreferencesManager(this).isQuestionarioSetted()){
			fragmentSelector.loadFragment(new AppsFragment());
		}
			
	}
	
	/**
	 * Asks for confirmation before reloading the questions; answering no only closes the dialog.
	 */
	public void startTest(View v) {
		
		AlertDialog.Builder alertBuiler = new AlertDialog.Builder(this);
		alertBuiler.setTitle(getString(R.string.ripeti_test));
		alertBuiler.setMessage(getString(R.string.ripeti_question));
		
		alertBuiler.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				fragmentSelector.loadFragment(new QuestionsFragment());
				
			}
		});
		
		alertBuiler.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		alertBuiler.create().show();
		
	}
	
	public void goProfile(View v) {
		// se ho il questionario mando in profile
		if(new PreferencesManager(this).isQuestionarioSetted())
			fragmentSelector.loadFragment(new ProfileFragment());
	}
	
	public void changeMenuSelection() {
		// Both buttons use the same colour; 0x99 in the alpha byte (153 of 255, about 60%) marks
		// the button matching the current fragment.
		if(FragmentSelector.getInstance().getActualFragment() instanceof AppsFragment){
			profileButtonBackground.setBackgroundColor(Color.parseColor("#384C57"));
			appsButtonBackground.setBackgroundColor(Color.parseColor("#99384C57"));
		} else {
			profileButtonBackground.setBackgroundColor(Color.parseColor("#99384C57"));
			appsButtonBackground.setBackgroundColor(Color.parseColor("#384C57"));
		}	
	}
	
	
	
}

package it.adinfo.idont.fragments.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import it.adinfo.idont.MainActivity;
import it.adinfo.idont.R;

/**
 * Puts the fragments into R.id.fragments_container of the main activity. One instance, created by
 * MainActivity and reached by the fragments and dialogs through getInstance().
 */
public class FragmentSelector {
	
	private static FragmentSelector instance;
	
	private FragmentActivity activity;
	private FragmentManager fragmentManager;
	private Fragment actualFragment;
	
	private FragmentSelector(FragmentActivity activity, FragmentManager fragmentManager) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
	}
	
	// A new activity replaces the instance, so the fragments always go into the live one.
	public static FragmentSelector createInstance(FragmentActivity activity, FragmentManager fragmentManager) {
		instance = new FragmentSelector(activity, fragmentManager);
		return instance;
	}
	
	public static FragmentSelector getInstance() {
		return instance;
	}
	
	public Fragment getActualFragment() {
		return actualFragment;
	}
	
	//primo fragment mostrato dall'activity
	public void setInitialFragment(Fragment fragment) {
		loadFragment(fragment);
	}
	
	//sostituisce il fragment attuale e aggiorna il menu in basso
	public void loadFragment(Fragment fragment) {
		actualFragment = fragment;
		fragmentManager.beginTransaction().replace(R.id.fragments_container, fragment).commit();
		
		if(activity instanceof MainActivity)
			((MainActivity) activity).changeMenuSelection();
	}
}

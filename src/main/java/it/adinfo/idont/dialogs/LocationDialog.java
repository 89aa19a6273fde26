package it.adinfo.idont.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import it.adinfo.idont.R;
import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.dialogs.callback.DialogFragmentListener;
import it.adinfo.idont.fragments.manager.FragmentSelector;
import it.adinfo.idont.preferences.PreferencesManager;

/**
 * Classe per gestire il dialog della location, estende un dialog di tipo Dialog Fragment e implementa
 * DialogInterface.OnClickListener
 */
public class LocationDialog extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Callback per far comunicare il dialog con il fragment di partenza
	 */
    private DialogFragmentListener mListener;
    /**
     * Preferenze
     */
    private PreferencesManager _prefs;
    /**
     * Attuale location
     */
    private String actualLocation;
	/**
	 * Location view
	 */
    private EditText location;
    /**
     * Dialog View
     */
    private View dialogView;
 
 
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());    	
      	// recupero il fragment prescelto
      	mListener = (DialogFragmentListener) FragmentSelector.getInstance().getActualFragment();
    	// recupero l'editText dal layout
    	dialogView = getActivity().getLayoutInflater().inflate(R.layout.location_dialog, null);
    	location = (EditText) dialogView.findViewById(R.id.location_edit_text);
    	location.setTypeface(AppConfiguration.getAppHelveticaFont(getActivity()));
    	// preferenze
    	_prefs = new PreferencesManager(getActivity());
    	// setto il text con la location attuale
    	actualLocation = _prefs.getUserLocation();
    	// The field is prefilled with the saved location so the user edits the current value.
    	location.setText(actualLocation);
    	
    	builder.setView(dialogView);
        // The button label reuses the set_hours string.
        builder.setPositiveButton(getString(R.string.set_hours), this);     
             
        return builder.create();
    }



	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Leading and trailing spaces are dropped. A blank entry keeps the old location, but the
		// listener is still told the dialog finished.
		String newLocation = location.getText().toString().trim();
		
		// se la nuova location non è vuota
		if(newLocation.length() > 0)
			_prefs.setUserLocation(newLocation);
		
    	mListener.onDismiss(this); 
		
	}

}

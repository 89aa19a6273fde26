package it.adinfo.idont.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import it.adinfo.idont.dialogs.callback.DialogFragmentListener;
import it.adinfo.idont.fragments.manager.FragmentSelector;
import it.adinfo.idont.preferences.PreferencesManager;

import java.util.Calendar;

/**
 * Classe per gestire il dialog del compleanno, estende un dialog di tipo Dialog Fragment e implementa
 * OnDateSetListener
 */
public class BirthDateDialog  extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	/**
	 * Callback per far comunicare il dialog con il fragment di partenza
	 */
    private DialogFragmentListener mListener;
    /**
     * Preferenze
     */
    private PreferencesManager _prefs;
    /**
     * Data attuale
     */
    private String actualDate;
    /**
     * Dialog View
     */
    private View dialogView;
    /**
     * Location attuale
     */
    @SuppressWarnings("unused")
	private String actualLocation;
    
    /**
     * Location
     */
    @SuppressWarnings("unused")
	private EditText location;
	
 
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// recupero il fragment prescelto
    	mListener = (DialogFragmentListener) FragmentSelector.getInstance().getActualFragment();
    	// preferenze
    	_prefs = new PreferencesManager(getActivity());
    	// data attuale
    	actualDate = _prefs.getUserBirthDate();
    	
    	int day;
    	int month;
    	int year;
    	
    // controllo sullo status della data dell'utente
    	if(actualDate != null){
    		
    		// recupero la data salvata
    		String[] splittedDate = actualDate.split("/");
    		// The stored date is day/month/year as written by onDateSet; Calendar months count
    		// from zero, so the stored month is shifted down by one.
    		day = Integer.parseInt(splittedDate[0]);
    		month = Integer.parseInt(splittedDate[1]) - 1;
    		year = Integer.parseInt(splittedDate[2]);	
    	
    	}else{
    		
    		// se non è ancora stata impostata la data di nascita dell'utente...
    		Calendar c = Calendar.getInstance();
    		// With no saved date the picker opens on today's day and month, five years back.
    		year = c.get(Calendar.YEAR) - 5;
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
    	}
             
         return new DatePickerDialog(getActivity(), this, year, month, day);
    	
    }



	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Day and month are zero-padded and the month shifted back to one-based, e.g. 5 March 2010
		// (monthOfYear 2) becomes "05/03/2010", which the split in onCreateDialog reads back.
		String newBirthDate = String.format("%02d",dayOfMonth) + "/" + String.format("%02d",monthOfYear + 1) + "/" + year;
        
		_prefs.setUserBirthDate(newBirthDate);
		// The listener is the fragment that was current when the dialog was created.
		mListener.onDismiss(this);
        
        
	}

}

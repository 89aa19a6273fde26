package it.adinfo.idont.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import it.adinfo.idont.R;
import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.dialogs.callback.DialogFragmentListener;
import it.adinfo.idont.fragments.manager.FragmentSelector;
import it.adinfo.idont.preferences.PreferencesManager;

/**
 * Classe per gestire il dialog del numero di ore, estende un dialog di tipo Dialog Fragment e implementa
 * DialogInterface.OnClickListener, OnSeekBarChangeListener
 */
public class HoursDialog extends DialogFragment implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Callback per far comunicare il dialog con il fragment di partenza
	 */
    private DialogFragmentListener mListener;
    /**
     * Preferenze
     */
    private PreferencesManager _prefs;
    /**
     * Numero di ore attuali
     */
    private int actualHours;
    /**
     * Barra di selezione
     */
    private SeekBar maxHoursSeekBar;
    /**
     * Pogresso attuale
     */
    private int actualProgress;
    /**
     * Dialog View
     */
    private View dialogView;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());    	
      	// recupero il fragment prescelto
      	mListener = (DialogFragmentListener) FragmentSelector.getInstance().getActualFragment();
    	// recupero la vista e le relative impostazioni
    	dialogView = getActivity().getLayoutInflater().inflate(R.layout.hours_dialog, null);
    	TextView intro = (TextView) dialogView.findViewById(R.id.hours_dialog_intro_text);
    	intro.setTypeface(AppConfiguration.getAppHelveticaFont(getActivity()));
    	TextView labelHours = (TextView) dialogView.findViewById(R.id.selected_hours);
    	labelHours.setTypeface(AppConfiguration.getAppHelveticaFont(getActivity()));
    	// preferenze
    	_prefs = new PreferencesManager(getActivity());
    	// ore massime attuali
    	actualHours = _prefs.getMaxAppHours();
    	maxHoursSeekBar = (SeekBar) dialogView.findViewById(R.id.hours_seek_bar);
    	// A max of 23 gives the positions 0 to 23, which onProgressChanged saves as 1 to 24 hours.
    	maxHoursSeekBar.setMax(23);
    	maxHoursSeekBar.setProgress(actualHours - 1);
    	// The listener is attached after setProgress, so restoring the saved value does not run
    	// onProgressChanged.
    	maxHoursSeekBar.setOnSeekBarChangeListener(this);
    	
    	// Until the slider moves, the positive button saves the stored value unchanged.
    	actualProgress = actualHours;
    	
    	labelHours.setText(""+ actualHours + "/" + AppConfiguration.DETOX_MAX_VALUE_FOR_HOURS);
    	
    	builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.set_hours), this);     
        return builder.create();
    }



	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Imposto quante ore non si deve può usare il telefono per ogni app
		_prefs.setMaxAppHours(actualProgress);
    	// Tells the fragment that opened the dialog that it has finished.
    	mListener.onDismiss(this); 		
	}


    
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label is looked up again on each change; dialogView is set in onCreateDialog, which
		// always runs first.
		TextView labelHours = (TextView) dialogView.findViewById(R.id.selected_hours);
		// Progress is shifted up by one, e.g. the leftmost position stores 1 and the rightmost
		// stores 24.
		actualProgress = progress + 1;
    	labelHours.setText(""+ actualProgress + "/" + AppConfiguration.DETOX_MAX_VALUE_FOR_HOURS);	
	}



	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}



	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}

package it.adinfo.idont.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.adinfo.idont.R;
import it.adinfo.idont.configuration.AppConfiguration;
import it.adinfo.idont.dialogs.callback.DialogFragmentListener;
import it.adinfo.idont.fragments.manager.FragmentSelector;
import it.adinfo.idont.preferences.PreferencesManager;

/**
 * Classe per gestire il dialog della password, estende un dialog di tipo Dialog Fragment 
 */
public class PasswordDialog extends DialogFragment  {
	/**
	 * Callback per far comunicare il dialog con il fragment di partenza
	 */
    private DialogFragmentListener mListener;
    /**
     * Preferenze
     */
    private PreferencesManager _prefs;
    /**
     * Nuova password
     */
    private EditText newPassword;
    /**
     * Vecchia password
     */
    private EditText oldPassword;
    /**
     * Ripeti password
     */
    private EditText newPasswordRepeat;
    /**
     * Password attuale
     */
    private String actualPassword;
    /**
     * Dialog view
     */
    private View dialogView;
 

    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());    	
      	// recupero il fragment prescelto
      	mListener = (DialogFragmentListener) FragmentSelector.getInstance().getActualFragment();
    	// recupero la vista e le relative impostazioni
    	dialogView = getActivity().getLayoutInflater().inflate(R.layout.password_dialog, null);
    	TextView intro = (TextView) dialogView.findViewById(R.id.password_change_intro_text);
    	intro.setTypeface(AppConfiguration.getAppHelveticaFont(getActivity()));    	
    	oldPassword = (EditText) dialogView.findViewById(R.id.old_password);
    	newPassword = (EditText) dialogView.findViewById(R.id.new_password);
    	newPasswordRepeat = (EditText) dialogView.findViewById(R.id.repeat_password);
    	oldPassword.setTypeface(AppConfiguration.getAppHelveticaFont(getActivity()));
    	newPassword.setTypeface(AppConfiguration.getAppHelveticaFont(getActivity()));
    	newPasswordRepeat.setTypeface(AppConfiguration.getAppHelveticaFont(getActivity()));
    	// preferenze
    	_prefs = new PreferencesManager(getActivity());
    	// vecchia password attuale
    	actualPassword = _prefs.getPassword();
    	
    	// mostro il campo della vecchia password solo se ne esiste una
    	if(actualPassword == null)
    		oldPassword.setVisibility(View.GONE);
    	else
    		oldPassword.setVisibility(View.VISIBLE);
    	
    	builder.setView(dialogView);
        // A null listener here only creates the button. The click handler set in onStart replaces
        // the default one, which would otherwise dismiss the dialog on every click.
        builder.setPositiveButton(getString(R.string.set_hours), null);
        builder.setNegativeButton(getString(R.string.cancel), null);
        return builder.create();
    }
    
    
    @Override
    public void onStart() {
        super.onStart();
        
        // il listener viene impostato qui per non chiudere il dialog in caso di errore
        AlertDialog d = (AlertDialog) getDialog();
        if(d != null)
        {
            // This runs after super.onStart, which shows the dialog; the button is only available
            // once the dialog has been shown.
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	onClickPositiveButton();
                    }
                });

        }
    }
    
    
    /**
     * Checks run in order: required fields, the old password match, then the new and repeated
     * entries being equal. Each failure shows a toast and returns with the dialog still open.
     */
    private void onClickPositiveButton(){
    	
    	// Every field is trimmed, so surrounding spaces never count and the saved password is the
    	// trimmed text.
    	String oldPasswordText = oldPassword.getText().toString().trim();
    	String newPasswordText =  newPassword.getText().toString().trim();
    	String newPasswordRepeatText =  newPasswordRepeat.getText().toString().trim();
    	    	
    	// With no saved password the old field is hidden and ignored, and only the two new fields
    	// are required.
    	if(actualPassword == null){
    		// se la nuova password (e la sua ripetizione) sono state passate...
    		
    		if(newPasswordRepeatText.length() == 0 || newPasswordText.length() == 0){
    			Toast.makeText(getActivity(), getString(R.string.setting_password_error_new), Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    	}else{
    		// tutti i campi devono essere compilati
    		if(oldPasswordText.length() == 0 || newPasswordRepeatText.length() == 0 || newPasswordText.length() == 0){
    			Toast.makeText(getActivity(), getString(R.string.setting_password_error_new), Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		// controllo corrispondenza password
    		if(!oldPasswordText.equals(actualPassword)){
    			Toast.makeText(getActivity(), getString(R.string.setting_password_error_old), Toast.LENGTH_SHORT).show();
        		return;
    		}
    	}
    	
    	// se le password nuove non corrispondono...
    	if(!newPasswordText.equals(newPasswordRepeatText)){
    		Toast.makeText(getActivity(), getString(R.string.setting_password_error_repeat), Toast.LENGTH_SHORT).show();
    		return;
    	}else{
    		// imposto la nuova password
    		_prefs.setPassword(newPasswordText);
    		Toast.makeText(getActivity(), getString(R.string.setting_password_success), Toast.LENGTH_SHORT).show();
    		// The dialog is dismissed by hand because the button no longer closes it by itself.
    		dismiss();
        	mListener.onDismiss(this); 
    	}
    }
	
}

package it.adinfo.idont.dialogs.callback;

import android.support.v4.app.DialogFragment;

/**
 * Interfaccia per la comunicazione tra i vari Dialog Fragment
 */
public interface DialogFragmentListener {

	/**
	 * Called by each dialog once its confirming action has run.
	 */
	void onDismiss(DialogFragment dialog);
	
}

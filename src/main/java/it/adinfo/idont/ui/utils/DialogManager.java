/*
 * Wraps a single untitled ProgressDialog, shown with a text or a string resource and dismissed on
 * request.
 */
package it.adinfo.idont.ui.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogManager
{
    private Context context;

    private ProgressDialog loadingDialog;

    public DialogManager(Context context)
    {
        this.context = context;
    }

    public void showLoadingDialog(String text)
    {
        // Replaces the stored reference, so hideLoadingDialog acts only on the dialog from the
        // latest call.
        loadingDialog = ProgressDialog.show(context, null, text);
    }

    public void showLoadingDialog(int text_resource_id)
    {
        showLoadingDialog(context.getString(text_resource_id));
    }

    public void hideLoadingDialog()
    {
        // Does nothing when no dialog was shown or it is already dismissed.
        if(loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }
}

/*
 * Dialog button handler that only cancels the dialog it was clicked in; the stored activity is not
 * used by onClick.
 */
package visu.suni.picinvert;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{   
    final InvertActivity activity;
    
    CancelClickListener(InvertActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}

/*
 * Dialog button handler that closes the main activity; it is the No choice of that activity's exit
 * dialog.
 */
package visu.suni.picinvert;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener
{   
    final MainActivity activity;
    
    ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}

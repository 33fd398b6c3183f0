/*
 * Handles a dialog's positive button by viewing MainActivity.moreAppsUrl, started for a result
 * rather than plainly so that the start screen learns when the user comes back. Any exception from
 * starting it is caught and ignored.
 */
package visu.suni.picinvert;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Yes" in the exit dialog opens the store search for result 48, which finishes the start screen.
 */
class MoreClickListener implements DialogInterface.OnClickListener
{   
    final MainActivity activity;
    
    MoreClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            Intent playStore = new Intent(Intent.ACTION_VIEW);
            playStore.setData(Uri.parse(MainActivity.moreAppsUrl));
            activity.startActivityForResult(playStore, 48);
        }
        catch (Exception ex) {
        }
    }
}

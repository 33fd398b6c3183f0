/*
 * Handler for the Save button of the confirm dialog: captures the relview frame through its
 * drawing cache, saves it as a PNG named by a random UUID so each save gets its own file, then
 * reports the outcome in a toast.
 */
package visu.suni.picinvert;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import java.util.UUID;

class SaveClickListener implements DialogInterface.OnClickListener
{   
    final InvertActivity activity;
    
    SaveClickListener(InvertActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // relview is the outer frame sized to the picture in onCreate, while sharing captures the
        // inner layout instead.
        final View rootView = activity.findViewById(R.id.relview);
        rootView.setDrawingCacheEnabled(true);
        activity.shareBitmap = rootView.getDrawingCache();
        final String filename = UUID.randomUUID().toString();
        final boolean isSaved = activity.saveBitmap(filename, activity.shareBitmap);
        if (isSaved) {
            Toast.makeText(activity.getApplicationContext(), "Saved successfully!",  Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(activity.getApplicationContext(), "Failed to save!",  Toast.LENGTH_SHORT).show();
        }

        // The cache is dropped after saving so the next capture reflects later edits.
        activity.shareBitmap = null;
        rootView.destroyDrawingCache();
        System.gc();
    }
}

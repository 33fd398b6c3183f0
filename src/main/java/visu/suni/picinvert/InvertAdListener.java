/*
 * Ad listener for the editing screen; its c() callback finishes the activity.
 */
package visu.suni.picinvert;

import com.google.android.gms.ads.AdListener;

class InvertAdListener extends AdListener
{   
    final InvertActivity activity;
    
    InvertAdListener(InvertActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void c() {
        activity.finish();
    }
}

/*
 * Ad listener whose c() callback starts loading the next interstitial and then opens the editor
 * with the chosen picture.
 */
package visu.suni.picinvert;

import com.google.android.gms.ads.AdListener;

class MainAdListener extends AdListener
{   
    final MainActivity activity;
    
    MainAdListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void c() {
        activity.loadAdAsync();
        activity.openInvertActivity();
    }
}

/*
 * Runnable posted by InvertActivity.loadAdAsync that replaces the activity's adRequest with a
 * fresh one and loads the interstitial with it.
 */
package visu.suni.picinvert;

import com.google.android.gms.ads.AdRequest;

class InvertAdLoader implements Runnable
{   
    final InvertActivity activity;
    
    InvertAdLoader(InvertActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.adRequest = new AdRequest.Builder().a();
        activity.interstitialAd.loadAd(activity.adRequest);
    }
}

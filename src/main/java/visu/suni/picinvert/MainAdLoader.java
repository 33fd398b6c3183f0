/*
 * Runnable posted by MainActivity.loadAdAsync that replaces adRequest with a fresh one and loads
 * the interstitial with it.
 */
package visu.suni.picinvert;

import com.google.android.gms.ads.AdRequest;

class MainAdLoader implements Runnable
{   
    final MainActivity activity;
    
    MainAdLoader(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.adRequest = new AdRequest.Builder().a();
        activity.interstitialAd.loadAd(activity.adRequest);
    }
}

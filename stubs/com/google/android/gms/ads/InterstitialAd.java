// Stand-in for the ad SDK's InterstitialAd: no network. An ad is ready once loadAd has run, and
// showing it closes it at once, calling the listener's c().
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is dropped in this stub, whereas the SDK's InterstitialAd needs one set before
     * loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    /** Whether an ad is ready to show. */
    public boolean a() {
        return loaded;
    }

    /** Shows the ad, which closes at once. */
    public void b() {
        loaded = false;
        if (adListener != null) {
            adListener.c();
        }
    }
}

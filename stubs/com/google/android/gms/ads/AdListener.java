// Stand-in for the ad SDK's AdListener: c() is called when the interstitial closes.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void c() {
    }
}

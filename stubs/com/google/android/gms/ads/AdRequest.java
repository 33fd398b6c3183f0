// Stand-in for the ad SDK's AdRequest: no network, only the members this app calls.
package com.google.android.gms.ads;

public class AdRequest
{
    public static class Builder
    {
        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}

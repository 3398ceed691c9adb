// Stand-in for the ads SDK (not served here, and an ad service is not rebuilt): the load callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad was loaded. The stand-in never loads one. */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

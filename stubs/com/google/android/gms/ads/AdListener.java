/*
 * Stand-in for Google's ads SDK (com.google.android.gms:play-services-ads), which no registry
 * reachable here serves. It holds only what the app calls; no ad is ever served.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }
}

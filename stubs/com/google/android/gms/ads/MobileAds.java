/*
 * Stand-in for Google's ads SDK (com.google.android.gms:play-services-ads), which no registry
 * reachable here serves. It holds only what the app calls; no ad is ever served.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Initialization has nothing to set up, so it reports completion at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}

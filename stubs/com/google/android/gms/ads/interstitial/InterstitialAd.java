/*
 * Stand-in for Google's ads SDK (com.google.android.gms:play-services-ads), which no registry
 * reachable here serves. It holds only what the app calls; no ad is ever served.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError("no ad served")));
    }

    public abstract void show(Activity activity);
}

/*
 * Wraps the Mobile Ads SDK for the app's screens: the constructor starts SDK initialization,
 * BannerAd puts a banner into a caller's RelativeLayout and shows or hides that layout by load
 * result, and FullscreenAd loads an interstitial behind a loading dialog and shows it once it
 * arrives. The loadingDialog field is shared between Ad_Popup and the interstitial callbacks, so
 * FullscreenAd calls Ad_Popup first to make sure the callbacks find a dialog to dismiss.
 */
package com.welvoto.assistivetouch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdAdmob {
    String bannerAdUnitId="YOUR_BANNER_AD_UNIT_ID";
    String interstitialAdUnitId="YOUR_INTERSTITIAL_AD_UNIT_ID";
    ProgressDialog loadingDialog;
    /**
     * The completion listener does nothing, so ad requests made right after construction do not
     * wait for initialization to finish.
     */
    public  AdAdmob(Activity activity){
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }
    /**
     * ProgressDialog.show already displays the dialog. The transparent window background leaves
     * only the spinner and message visible, and setting it cancelable lets the user close it with
     * back while waiting. Each call replaces loadingDialog.
     */
    private void Ad_Popup(Context context) {
        loadingDialog = ProgressDialog.show(context, "", "Ad Loading . . .", true);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }
    public void BannerAd(RelativeLayout relativeLayout, Activity activity){
        AdView  adView=new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerAdUnitId);
        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        relativeLayout.addView(adView);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // The container is revealed only after an ad has actually arrived.
                relativeLayout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
                Log.e("ddddd","dddd");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On failure the view is destroyed and its container collapsed to GONE, so no
                // empty banner space stays on screen.
                adView.destroy();
                relativeLayout.setVisibility(View.GONE);
                Log.e("ddddd2","dddd"+loadAdError.getMessage());

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                relativeLayout.setVisibility(View.GONE);
                Log.e("ddddd1","dddd");
            }
        });

    }
    public void FullscreenAd(Activity activity){
        Ad_Popup(activity);
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity,interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        interstitialAd.show(activity);
                        // The dialog is dismissed here on success and below on failure, so it does
                        // not outlive the request in either case.
                        loadingDialog.dismiss();
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        loadingDialog.dismiss();

                    }
                });

    }
}

/*
 * Stand-in for Google's ads SDK (com.google.android.gms:play-services-ads), which no registry
 * reachable here serves. It holds only what the app calls; no ad is ever served.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

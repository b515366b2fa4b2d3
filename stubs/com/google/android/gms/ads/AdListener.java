package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener of an ad's loading.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}

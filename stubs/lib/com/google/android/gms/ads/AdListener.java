// Stand-in for the ad SDK (outside code that no registry serves): it shows nothing paid.
package com.google.android.gms.ads;

/**
 * Ad events. Every callback is empty; screens override the ones they need.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}

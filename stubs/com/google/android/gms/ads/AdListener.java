// Stand-in for Google Mobile Ads (an ad service no registry serves): the listener class the app
// extends; each callback does nothing unless overridden.
package com.google.android.gms.ads;

/**
 * Concrete here, unlike the library's abstract AdListener.
 */
public class AdListener {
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

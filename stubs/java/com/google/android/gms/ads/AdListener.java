// Stand-in for the ad service's AdListener: the ad service is not rebuilt here.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when the user dismisses an interstitial. */
    public void onAdClosed() {
    }
}

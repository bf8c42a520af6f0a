// Stand-in for the ad SDK's listener (an ad service is not rebuilt here).
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}

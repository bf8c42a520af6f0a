// Stand-in for the ad SDK's full-screen ad (an ad service is not rebuilt here): it never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}

package com.alvovan.lib.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The base of the app's screens: the hooks a screen answers (its root view, the main activity,
 * news and full-screen ads) and the interstitial ad it may show.
 */
public abstract class NewsActivity extends FragmentActivity {

    protected InterstitialAd mInterstitialAd;
    protected Typeface boldTypeface;

    public abstract ViewGroup parentView();

    protected abstract Class<? extends BaseMainActivity> getMainActivityClass();

    protected abstract boolean shouldShowNews();

    protected abstract boolean shouldShowFullScreenAds();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boldTypeface = Typeface.DEFAULT_BOLD;
    }

    /**
     * Loads an interstitial when the screen shows full-screen ads.
     */
    protected void setInterstitialAd() {
        if (shouldShowFullScreenAds()) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}

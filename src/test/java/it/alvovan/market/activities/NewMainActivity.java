package it.alvovan.market.activities;

import android.app.Activity;

/**
 * Test stand-in for the market app's main activity that DeepLinkTypeEnum names, so that a deep link
 * has an activity to open.
 */
public class NewMainActivity extends Activity {
}

package com.alvovan.lib.activities;

import android.support.v4.app.FragmentActivity;

/**
 * The base of an app's main (start) screen.
 */
public abstract class BaseMainActivity extends FragmentActivity {
}

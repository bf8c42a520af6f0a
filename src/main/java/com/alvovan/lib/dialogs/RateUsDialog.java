package com.alvovan.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.RatingBar;

import com.alvovan.lib.R;
import com.alvovan.lib.enums.AnalyticsEvent;
import com.alvovan.lib.enums.sharedPrefKey;
import com.alvovan.lib.managers.AnalyticsManager;
import com.alvovan.lib.managers.SharedPrefManager;

/**
 * Asks the user to rate the app with stars. Submitting reports the rating and marks the app as
 * rated, so it is not asked again; "later" leaves it to be asked another time.
 */
public class RateUsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AnalyticsManager.getInstance().sendScreenEvent(AnalyticsEvent.RATE_US_DIALOG);
        final RatingBar ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rateUs)
                .setMessage(R.string.rateUsDescription)
                .setView(ratingBar)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsManager.getInstance().sendEventWithValue(AnalyticsEvent.RATE_APP_PRESSED, (int) ratingBar.getRating());
                        SharedPrefManager.getInstance().putBoolean(sharedPrefKey.RATED_THE_APP_ALREADY.getValue(), true);
                    }
                })
                .setNegativeButton(R.string.later, null)
                .create();
    }
}

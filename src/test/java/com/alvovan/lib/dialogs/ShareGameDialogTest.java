/*
 * Tests which buttons ShareGameDialog shows and what each does: with telephony and a logged-in
 * user all three show and each tap tells the listener and dismisses the dialog; with neither sms
 * nor update it shares at once; one built without a listener closes itself.
 */
package com.alvovan.lib.dialogs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alvovan.lib.R;
import com.alvovan.lib.ServerTestCase;
import com.alvovan.lib.listeners.ShareInnerListener;
import com.alvovan.lib.managers.AnalyticsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareGameDialogTest extends ServerTestCase {

    /**
     * Names of the listener calls, in the order they came.
     */
    private final List<String> told = new ArrayList<>();
    private final ShareInnerListener listener = new ShareInnerListener() {
        @Override
        public void onSystemShare() {
            told.add("share");
        }

        @Override
        public void onUpdate() {
            told.add("update");
        }

        @Override
        public void onInviteBySms() {
            told.add("sms");
        }
    };

    @Before
    public void setUp() {
        AnalyticsManager.init(RuntimeEnvironment.getApplication(), "UA-1-1", "x_");
    }

    private ShareGameDialog show(Activity activity, boolean showUpdate, boolean showInviteBySms) {
        ShareGameDialog dialog = new ShareGameDialog(listener, showUpdate, showInviteBySms);
        dialog.show(activity.getFragmentManager(), "ShareGameDialog");
        // Idling the main looper runs the fragment transaction, so the dialog exists on return.
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void eachButtonTellsTheListenerAndCloses() {
        // This test turns on telephony and logs in, the case in which both extra buttons show.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        FragmentActivity activity = logIn("ann@example.com", "Ann");

        // A new dialog for each button, since each tap dismisses the one it is in; the taps run
        // sms, update, share, the order the list must show.
        for (int button : new int[] {R.id.inviteBySmsBtn, R.id.updateBtn, R.id.shareBtn}) {
            ShareGameDialog dialog = show(activity, true, true);
            View view = dialog.getDialog().findViewById(button);
            assertEquals(View.VISIBLE, view.getVisibility());
            view.performClick();
            shadowOf(getMainLooper()).idle();
            // Not added means the dialog was dismissed after the tap.
            assertFalse(dialog.isAdded());
        }

        assertEquals(List.of("sms", "update", "share"), told);
    }

    @Test
    public void withNeitherSmsNorUpdateItGoesStraightToTheSystemShare() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Logged out and without telephony, only the share button shows.
        ShareGameDialog offered = show(activity, true, true);
        assertEquals(View.GONE, offered.getDialog().findViewById(R.id.inviteBySmsBtn).getVisibility());
        assertEquals(View.GONE, offered.getDialog().findViewById(R.id.updateBtn).getVisibility());
        assertTrue(told.isEmpty());

        // With showUpdate false and no telephony only share is left, so the dialog calls
        // onSystemShare and removes itself without a tap.
        ShareGameDialog skipped = show(activity, false, true);

        assertEquals(List.of("share"), told);
        assertFalse(skipped.isAdded());
    }

    @Test
    public void aDialogRecreatedWithoutItsListenerCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareGameDialog recreated = new ShareGameDialog(); // as the framework restores it
        recreated.show(activity.getFragmentManager(), "ShareGameDialog");
        shadowOf(getMainLooper()).idle();

        // With no listener to report to, the dialog dismisses itself once shown.
        assertFalse(recreated.isAdded());
    }
}

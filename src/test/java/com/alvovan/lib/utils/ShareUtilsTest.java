/*
 * Tests ShareUtils.shareGame's branches through a ShareListener that records each callback, with
 * the server from ServerTestCase. A game with no store id only asks for an upload. Once
 * SaveGameDialog has saved it, sharing starts the description fetch and ends in a system share
 * chooser whose text names the game, the author and a link. A logged-out user is asked to log in.
 * A description the server refuses still reports finished, shows the share-error toast and leaves
 * no ShareGameDialog.
 */
package com.alvovan.lib.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.alvovan.lib.R;
import com.alvovan.lib.ServerTestCase;
import com.alvovan.lib.dialogs.SaveGameDialog;
import com.alvovan.lib.listeners.ShareListener;
import com.alvovan.lib.managers.AnalyticsManager;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.mutable.MutableGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest extends ServerTestCase {

    /**
     * Callback names in arrival order; the tests compare them with exact lists, so a missing,
     * extra or repeated callback fails the test.
     */
    private final List<String> told = new ArrayList<>();
    private final ShareListener listener = new ShareListener() {
        @Override
        public void onLoginNeeded() {
            told.add("login");
        }

        @Override
        public void onUploadToServerNeeded() {
            told.add("upload");
        }

        @Override
        public void onGetDescriptionStart() {
            told.add("start");
        }

        @Override
        public void onGetDescriptionFinished() {
            told.add("finished");
        }
    };
    private Game game;

    @Before
    public void setUp() throws Exception {
        AnalyticsManager.init(RuntimeEnvironment.getApplication(), "UA-1-1", "x_");
        // The first test relies on this installed game not yet having a store id, which is what
        // sends it down the upload branch.
        game = installGames(1).get(0);
    }

    /** Saves the game through SaveGameDialog, as the share flow's upload branch does. */
    private void save(FragmentActivity activity) {
        SaveGameDialog.newInstance(MutableGame.gameWithGame(game)).show(activity.getSupportFragmentManager(), "SaveGameDialog");
        // Idling lets the dialog fragment commit and its AlertDialog appear before the positive
        // button is pressed.
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save completes in the background: the test waits until the repository's copy has a
        // store id, then rereads that copy so the field is not stale.
        await(() -> Repository.getInstance().getItem(game.getPath()).metaInfo.storePk != null);
        game = Repository.getInstance().getItem(game.getPath());
    }

    @Test
    public void aGameNeverUploadedNeedsTheUploadThenSharesItsDescription() {
        FragmentActivity activity = logIn("ann@example.com", "Ann");
        ShareUtils.shareGame(activity, game, listener, true);
        // Logged in but with no store id, the only callback is the upload request, and sharing
        // stops there.
        assertEquals(List.of("upload"), told);

        save(activity);
        ShareUtils.shareGame(activity, game, listener, true);
        assertEquals(List.of("upload", "start"), told);
        // The description arrives asynchronously, so the test waits for the third callback and
        // then idles the looper so the chooser can start.
        await(() -> told.size() == 3);
        shadowOf(getMainLooper()).idle();

        // Neither SMS (no telephony) nor update (not editable): straight to the system share.
        assertEquals("finished", told.get(2));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Game 1 by Ann Doe http://" + server.address().substring(7) + "/games/" + game.metaInfo.storePk + "/",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aLoggedOutUserNeedsLogin() {
        // Setting a store id skips the upload branch, and an activity built without logIn has no
        // user, so login is the only callback.
        game.metaInfo.storePk = "1001";
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        ShareUtils.shareGame(activity, game, listener, true);

        assertEquals(List.of("login"), told);
    }

    @Test
    public void aDescriptionTheServerRefusesStillFinishes() {
        FragmentActivity activity = logIn("ann@example.com", "Ann");
        // A store id whose description the server refuses: the flow still runs start then finished
        // and ends with the error toast.
        game.metaInfo.storePk = "999";

        ShareUtils.shareGame(activity, game, listener, true);
        await(() -> told.size() == 2);
        shadowOf(getMainLooper()).idle();

        assertEquals(List.of("start", "finished"), told);
        assertNull(activity.getFragmentManager().findFragmentByTag("ShareGameDialog"));
        assertEquals(activity.getString(R.string.shareError), ShadowToast.getTextOfLatestToast());
    }
}

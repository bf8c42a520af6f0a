/*
 * Exercises the play screen's controls on bundled games started through the launcher. The controls
 * covered are the page drawer, the next-slide button and swipe, replay, music, and pausing on
 * screen-off and lifecycle pause. Also covered are exit with play reporting, the launcher's move
 * to the next game, replay from the end popup, the editor button and the ad banner. Most steps act
 * on a view and then advance the main looper, so posted work and animations run before the
 * player's state is read.
 */
package com.dorviren.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.PlayGameActivity;
import com.alvovan.lib.activities.gamecreator.GameCreatorActivity;
import com.alvovan.lib.dialogs.WebViewDialog;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The play screen's controls, through the launcher and PlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest extends AppTestCase {

    /**
     * The first repository item, which playGame(0) opens through the launcher's Play button.
     */
    private static Game regularGame() {
        return Repository.getInstance().getItems().get(0);
    }

    /** The toolbar's button; the end popup has its own replayBtn. */
    private View toolbar(int id) {
        // The search is limited to back_button's parent, so it finds the toolbar's replayBtn and
        // not the end popup's.
        return ((View) view(R.id.back_button).getParent()).findViewById(id);
    }

    private static int drawableOf(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** DrawerLayout slides on draw, which the host doesn't run: its scroll is computed as a frame would. */
    private void settleDrawer() {
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        // Twenty 50 ms steps cover one second, each followed by computeScroll to move the drawer
        // as one frame would.
        for (int t = 0; t < 1000; t += 50) {
            idle(50);
            drawer.computeScroll();
        }
    }

    @Test
    public void theDrawerMarksTheCurrentPageAndPlayResumesAtThePickedOne() {
        playGame(0);
        player().goToPhoto(1);
        idle(1500);
        view(R.id.openDrawerBtn).performClick();
        settleDrawer();
        // Opening the drawer pauses the game.
        assertTrue(player().isGamePaused());

        ListView pages = (ListView) view(R.id.drawerList);
        // Page 1, the current one, is bold, and the other rows use the default face.
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) pages.getChildAt(1)).getTypeface());
        assertEquals(Typeface.DEFAULT, ((TextView) pages.getChildAt(0)).getTypeface());
        // Clicks a row built by the adapter for page 2; once the drawer has closed, play has
        // resumed on that page.
        pages.getAdapter().getView(2, null, pages).performClick();
        settleDrawer();
        assertFalse(player().isGamePaused());
        assertEquals(2, player().getCurrentPhotoIndex());
    }

    @Test
    public void theNextSlideButtonAndASwipeOverItGoToTheNextPage() {
        playGame(0); // the first of the page's two questions
        View next = view(R.id.next_slide_button);
        next.performClick();
        idle(1500);
        assertEquals(1, player().getCurrentPhotoIndex());

        long now = SystemClock.uptimeMillis();
        // Leaving the button before the finger lifts: no click, only the swipe.
        for (float[] touch : new float[][]{{MotionEvent.ACTION_DOWN, 40}, {MotionEvent.ACTION_MOVE, -40}, {MotionEvent.ACTION_UP, -40}}) {
            // Each pair is an action and an x coordinate at y=10: DOWN at x 40, then MOVE and UP
            // at −40, which is outside the button to its left.
            next.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) touch[0], touch[1], 10, 0));
        }
        idle(1000);
        assertEquals(2, player().getCurrentPhotoIndex());
    }

    @Test
    public void theReplayButtonAsksTheQuestionAgain() {
        playGame(0);
        idle(500);
        List<DataSource> played = new ArrayList<>();
        // Replacing the media provider after start records only the sources prepared from now on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0);
        });
        toolbar(R.id.replayBtn).performClick();
        // Replay prepares exactly one source, the current action's intro recording.
        assertEquals(List.of(DataSource.toDataSource(player().getCurrentAction().getIntroRecordingPath())), played);
    }

    @Test
    public void theMusicButtonSwitchesTheMusicAndItsIcon() {
        playGame(0);
        ImageButton music = (ImageButton) view(R.id.switch_music_button);
        music.performClick();
        assertEquals(R.drawable.bg_btn_music_off, drawableOf(music));
        music.performClick();
        assertEquals(R.drawable.bg_btn_music_on, drawableOf(music));
    }

    @Test
    public void screenOffPausesAndScreenOnAsksBeforeResuming() {
        playGame(0);
        // One looper step lets the broadcast reach the activity.
        play.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        assertTrue(player().isGamePaused());

        play.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Screen-on does not resume play by itself; resuming waits for the dialog's positive
        // button.
        assertEquals("Game paused", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertTrue(player().isWaitingForAnswer());

        // Leaving the screen pauses too; coming back resumes.
        controller.pause();
        // Pausing the activity through the controller pauses the game at once, with no looper time
        // needed.
        assertTrue(player().isGamePaused());
        controller.resume();
        assertTrue(play.getWindow().isActive()); // the base post-resume step ran
        idle(1000);
        assertTrue(player().isWaitingForAnswer());
    }

    @Test
    public void exitClosesAndReportsThePlayOfAStoreGame() {
        Game game = regularGame();
        game.metaInfo.storePk = "4242";
        Repository.getInstance().updateGame(game);
        playGame(0);
        tap(200, 250);
        // The score is read before exit so it can be compared with the reported one.
        String score = player().getScoreString();

        view(R.id.back_button).performClick();
        assertTrue(play.isFinishing());
        // The report reaches the server after the screen finishes, so the test polls; the report
        // carries the store id, the game's content string and the score.
        await(() -> server.plays().size() == 1);
        assertEquals(Map.of("pk", "4242", "content", game.getContentString(), "score", score), server.plays().get(0));
    }

    @Test
    public void theLauncherOpensTheNextGame() {
        playGame(0);
        play.onGameNext(); // as the end popup's next button (hidden in this app) does
        assertTrue(play.isFinishing());

        // Hands PlayActivity's result back to the launcher, as happens when it finishes; the
        // launcher then starts PlayActivity for repository item 1.
        shadowOf(main).receiveResult(play.getIntent(), shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Repository.getInstance().getItems().get(1).getPath(), next.getStringExtra(PlayGameActivity.GAME_PATH));
    }

    @Test
    public void replayFromTheEndPopupStartsTheGameAgain() {
        playGame(0);
        tap(200, 250); // the first question, answered
        idle(300);
        player().goToPhoto(3);
        idle(1000);
        // Page 3 is the last one, and waiting for its fragment makes sure it is there before next
        // is pressed to end the game.
        await(() -> play.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        view(R.id.next_slide_button).performClick(); // the last page: the game ends
        idle(1500);
        View popup = view(R.id.popup);
        assertEquals(View.VISIBLE, popup.getVisibility());

        PlayActivity ended = play;
        popup.findViewById(R.id.replayBtn).performClick();
        idle(50);
        // Replay recreates the activity inside the controller, so play is read again from it and
        // must be a new instance.
        play = controller.get();
        assertNotSame(ended, play);
        idle(1500);
        // Asked again, as in a new play.
        assertTrue(player().isWaitingForAnswer());
        assertEquals(0, player().getCurrentPhotoIndex());
        assertEquals(View.GONE, view(R.id.popup).getVisibility());
    }

    @Test
    public void onlyAnEditableGameOpensTheEditor() {
        playGame(0);
        // The flag is set on the repository's item after the game has opened, and the edit
        // button's answer follows its current value.
        regularGame().metaInfo.editable = false;
        view(R.id.editBtn).performClick();
        assertEquals(play.getString(R.string.editingDisabled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(play.isFinishing());

        regularGame().metaInfo.editable = true;
        view(R.id.editBtn).performClick();
        Intent editor = shadowOf(play).getNextStartedActivity();
        assertEquals(GameCreatorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(regularGame().getPath(), editor.getStringExtra(GameCreatorActivity.GAME_TO_EDIT));
        // Opening the editor passes the game's path and finishes the play screen.
        assertTrue(play.isFinishing());
    }

    @Test
    public void theBannerShowsItsRemoveAdsPageAndGoesWhenAdsAreRemoved() {
        playGame(0);
        idle(1000);
        assertEquals(View.VISIBLE, view(R.id.admobSmallAdView).getVisibility());
        View removeAds = view(R.id.removeAdsBtn);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        idle(50);
        WebViewDialog purchase = (WebViewDialog) play.getFragmentManager().findFragmentByTag("webviewDialog");
        // The dialog's urlAddress argument must equal the in-app purchase URL.
        assertEquals(ConnectionManager.getInAppPurchaseURL(), purchase.getArguments().getString("urlAddress"));

        // Billing answers unpaid: the banner stays until a purchase is reported.
        assertEquals(View.VISIBLE, view(R.id.admobSmallAdViewContainer).getVisibility());
        // Calling the purchase callback directly hides the banner container.
        play.onRemoveAdPurchased();
        assertEquals(View.GONE, view(R.id.admobSmallAdViewContainer).getVisibility());
    }
}

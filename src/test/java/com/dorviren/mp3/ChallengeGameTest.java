/*
 * Plays the second bundled game, a challenge, through the app's screens and reads its info panel,
 * timer and end popup. One run answers four of five steps right and checks the score, the bonuses,
 * the total, the high-score page and the flipper. Another makes three mistakes, which ends the
 * game with every bonus at zero and lives held at zero. A third checks that pausing freezes the
 * timer and that running out of time ends the challenge.
 */
package com.dorviren.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvovan.lib.R;
import com.alvovan.lib.player.challenge.GamePlayerForChallengeMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sample challenge (60 s and 3 lives for the whole game): two questions, then a puzzle of three
 * pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeGameTest extends AppTestCase {

    /**
     * In challenge mode the activity's GamePlayer is this subclass, which exposes the timer, the
     * time left and the lives; the cast depends on that.
     */
    private GamePlayerForChallengeMode challenge() {
        return (GamePlayerForChallengeMode) player();
    }

    /** The panel's seconds (child 0) or lives (child 2). */
    private String panel(int child) {
        // Child 1 of the panel is never read here.
        return ((TextView) ((ViewGroup) view(R.id.challenge_info_panel)).getChildAt(child)).getText().toString();
    }

    /** The score, time bonus and lives bonus rows of the end popup, then its total. */
    private String results() {
        View popup = view(R.id.challenge_finished_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        ListView list = popup.findViewById(R.id.results_list);
        StringBuilder text = new StringBuilder();
        // Rows are built through the adapter's getView rather than taken from the list's children,
        // so the result does not depend on the list being laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            text.append(((TextView) row.findViewById(R.id.label)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.value)).getText()).append(", ");
        }
        return text.append(((TextView) popup.findViewById(R.id.total_score_value)).getText()).toString();
    }

    private void startChallenge() {
        // Index 1 is the challenge: playGame opens it directly by its repository path, not through
        // the Play button.
        playGame(1);
        // The test polls until the timer runs instead of waiting a fixed time.
        playUntil(() -> challenge().isTimerRunning());
        assertEquals(View.VISIBLE, view(R.id.challenge_info_panel).getVisibility());
        assertEquals("60", panel(0));
        assertEquals("3", panel(2));
    }

    @Test
    public void theSampleChallengePlaysToItsEndAndReportsItsScore() {
        startChallenge();
        tap(200, 200); // the yellow square: right
        idle(1500);
        // The life is lost at the wrong tap itself: the panel reads 2 before any idling.
        tap(20, 20); // wrong: a life is lost and the next page comes
        assertEquals("2", panel(2));
        idle(2000);
        assertEquals(1, player().getCurrentPhotoIndex());

        playUntil(() -> player().isWaitingForAnswer());
        float[] places = {160, 400, 640};
        for (int i = 0; i < places.length; i++) {
            // Pieces start along y=510 at x 200, 400 and 600 (800·(i+1)/4) and are dropped on
            // y=280 at 160, 400 and 640.
            drag(800 * (i + 1) / 4f, 510, places[i], 280);
        }
        idle(1000);

        // 4 of 5 right, 54 s of 60 and 2 lives of 3 left: 80 + 90 + 66.7.
        assertEquals(54, challenge().getTimeLeft());
        // Each part is a fraction of 100: 4/5 gives 80, 54/60 gives 90, and 2/3 gives 66.7, shown
        // as 66; the total 236.7 likewise shows as 236.
        assertEquals("Score 80, Time bonus 90, Lives bonus 66, 236", results());

        View popup = view(R.id.challenge_finished_popup);
        WebView scores = popup.findViewById(R.id.hi_score_results_list);
        // The high-score page loads only after the server answers, so the test polls, then looks
        // for the new total as a list item.
        playUntil(() -> shadowOf(scores).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(scores).getLastLoadDataWithBaseURL().data.contains("<li>236</li>"));
        ViewFlipper flipper = popup.findViewById(R.id.flipper);
        assertEquals(0, flipper.getDisplayedChild());
        // Ten more seconds move the flipper from its first child to its second.
        idle(10000);
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void threeWrongAnswersEndTheChallengeWithoutBonusesAndLivesStayAtZero() {
        startChallenge();
        tap(20, 20);
        idle(1500);
        tap(20, 20);
        idle(2000);
        playUntil(() -> player().isWaitingForAnswer());
        // This third wrong move uses up the last life, so the panel shows 0 at once and the end
        // popup follows.
        drag(200, 510, 200, 400); // not onto its place
        assertEquals("0", panel(2));
        idle(1000);
        assertEquals("Score 0, Time bonus 0, Lives bonus 0, 0", results());

        // A further wrong drop after the end leaves lives at zero rather than taking them below
        // it.
        drag(400, 510, 400, 400);
        assertEquals(0, challenge().getLivesLeft());
        assertEquals("0", panel(2));
    }

    @Test
    public void theTimerHoldsWhilePausedAndRunningOutEndsTheChallenge() {
        startChallenge();
        idle(2000);
        long left = challenge().getTimeLeft();
        player().pause();
        idle(5000);
        // Five seconds while paused leave the time unchanged; one second after resume(-1) it is
        // one lower.
        assertEquals(left, challenge().getTimeLeft());
        player().resume(-1);
        idle(1000);
        assertEquals(left - 1, challenge().getTimeLeft());

        // Sixty more seconds exceed what remains, so the panel reaches 0 and the end popup shows
        // only zeros.
        idle(60000);
        assertEquals("0", panel(0));
        assertEquals("Score 0, Time bonus 0, Lives bonus 0, 0", results());
    }
}

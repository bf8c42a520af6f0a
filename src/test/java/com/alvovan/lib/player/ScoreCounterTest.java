/*
 * Tests ScoreCounter on the bundled "01_regular" game, whose first page has two questions, the
 * second a puzzle, the third a soundboard and the fourth a video question. Each test first names
 * the action being scored with setCurrentAction and then calls the scoring methods. The tests
 * cover stars lost per mistake, puzzle drop penalties, the stored best score, the per-action score
 * string and the rule that total time needs a started game.
 */
package com.alvovan.lib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import com.alvovan.lib.repository.model.Action;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.GameTest;
import com.alvovan.lib.repository.model.Photo;
import com.alvovan.lib.repository.model.ShapeState;
import com.alvovan.lib.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoreCounterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Game game;
    private ScoreCounter counter;
    private Action question1;
    private Action question2;
    private Action puzzle;
    private Action soundboard;

    @Before
    public void setUp() throws Exception {
        game = GameTest.bundledGame("01_regular");
        counter = new ScoreCounter(game, context);
        List<? extends Photo> pages = game.getAlbum().getReadyPhotos();
        question1 = pages.get(0).getActions().get(0);
        question2 = pages.get(0).getActions().get(1);
        puzzle = pages.get(1).getActions().get(0);
        soundboard = pages.get(2).getActions().get(0);
    }

    @Test
    public void eachQuestionStartsAtThreeStarsAndMistakesCostOneDownToOne() {
        // Four scored actions at three stars each: 4 * 3 = 12.
        assertEquals(12, counter.perfectResult());

        counter.setCurrentAction(question1);
        // True while a star is lost (3 to 2, then 2 to 1); false once the floor of 1 is reached.
        assertTrue(counter.decreaceResult());
        assertTrue(counter.decreaceResult());
        assertFalse(counter.decreaceResult());
        assertEquals(1, counter.currentResult());
        counter.answerCurrentQuestion();
        counter.setCurrentAction(question2);
        counter.answerCurrentQuestion();
        counter.setCurrentAction(soundboard);
        // The soundboard does not count score, so a mistake there costs nothing.
        assertFalse(counter.decreaceResult());

        // Question one at 1 star plus question two at 3 gives 4; true marks a new best.
        assertEquals(Pair.create(4, true), counter.calculateResults());
    }

    @Test
    public void wrongPuzzleDropCountsFirstThenOncePerHalfOfThePieces() {
        counter.setCurrentAction(puzzle); // 4 pieces: half is 2

        // Wrong drops return true, false, true: the first costs a star, the next is free until
        // half of the four pieces is reached, and a right drop costs nothing, leaving 3 - 2 = 1.
        assertTrue(counter.puzzleReleased(false));
        assertFalse(counter.puzzleReleased(false));
        assertTrue(counter.puzzleReleased(false));
        assertFalse(counter.puzzleReleased(true));
        assertEquals(1, counter.currentResult());
    }

    @Test
    public void bestResultChangesOnlyOnAStrictlyHigherScoreAndIsStored() {
        counter.setCurrentAction(question1);
        counter.answerCurrentQuestion();

        assertEquals(Pair.create(3, true), counter.calculateResults());
        // The same score a second time is not strictly higher, so it is not a new best.
        assertEquals(Pair.create(3, false), counter.calculateResults());
        assertEquals(3, Utils.bestResultForGame(context, game.getPath()));
        // The best score is stored under the game's path, so a new counter reads it back.
        assertEquals(3, new ScoreCounter(game, context).bestResult());
    }

    @Test
    public void scoreStringHasMistakesOrTappedShapesAndSecondsPerAction() {
        counter.setCurrentAction(question1);
        counter.decreaceResult();
        counter.answerCurrentQuestion();
        counter.shapeTapped(new ShapeState(puzzle.getReadyShapes().get(2)));

        String score = counter.getScoreString();
        // Each action gives a letter, its mistakes or tapped shapes and then ':' with seconds;
        // actions on one page are joined by ',' and pages by '.', as in the content string
        // Q2.P1.S1.Q1. Unanswered actions read 0.0.
        assertTrue(score, score.matches("Q1:\\d+\\.\\d+,Q0:0\\.0\\.P1:0\\.0\\.S0:0\\.0\\.Q0:0\\.0"));
    }

    @Test
    public void totalTimeNeedsTheGameStarted() {
        // Asking before gameStarted() throws IllegalStateException.
        assertThrows(IllegalStateException.class, counter::getTotalTimeSpent);

        counter.gameStarted();
        assertTrue(counter.getTotalTimeSpent() >= 0);
    }
}

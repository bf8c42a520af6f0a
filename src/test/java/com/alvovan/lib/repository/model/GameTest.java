/*
 * Reads the bundled sample games straight from the source assets folder with xmlwise Plist, and
 * checks what Game and its album, photos, actions and shapes expose: aspect-fit rectangles,
 * content strings, question counts, challenge limits, video settings, and that every file a game
 * names exists. bundledGame is public and static so other tests, such as ScoreCounterTest, can
 * load the same games.
 */
package com.alvovan.lib.repository.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xmlwise.Plist;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * A sample game read straight from src/main/assets/games.
     */
    public static Game bundledGame(String folder) throws Exception {
        // The relative path is resolved against the working directory, so the tests must run from
        // the module folder.
        String path = new File("src/main/assets/games", folder).getAbsolutePath();
        return new Game(path, Plist.load(new File(path, "game.plist")));
    }

    @Test
    public void aspectFitCentresTheGameInWideAndTallWindows() throws Exception {
        Game game = bundledGame("01_regular"); // 800 x 600

        // A 1280 x 600 window is limited by height: the 800 x 600 game keeps scale 1 and is
        // centred, 100 + (1280 - 800) / 2 = 340. A 400 x 900 window is limited by width: scale 0.5
        // gives 400 x 300, and (900 - 300) / 2 = 300 from the top.
        assertEquals(new Rect(340, 50, 1140, 650), game.gameAspectFit(new Rect(100, 50, 1380, 650)));
        assertEquals(new Rect(0, 300, 400, 600), game.gameAspectFit(new Rect(0, 0, 400, 900)));
    }

    @Test
    public void sampleGamesCarryWhatTheJobsPlay() throws Exception {
        Game regular = bundledGame("01_regular");
        List<? extends Photo> pages = regular.getAlbum().getReadyPhotos();
        // One letter per action type with its count on each page, pages joined by '.': two
        // questions, a puzzle, a soundboard and a video question.
        assertEquals("Q2.P1.S1.Q1", regular.getContentString());
        assertFalse(regular.getAlbum().isQuizModeEnabled());
        assertTrue(regular.metaInfo.editable);
        assertNull(regular.metaInfo.storePk);
        // Two questions, the puzzle and the video question count; the soundboard does not.
        assertEquals(5, regular.getQuestionsCount());
        assertEquals(4, regular.getScoredQuestionsCount());
        Question first = (Question) pages.get(0).getActions().get(0);
        Question second = (Question) pages.get(0).getActions().get(1);
        // The first question's shape is a rectangle given as four x, y pairs; the second has three
        // pairs.
        assertArrayEquals(new float[] {100, 150, 300, 150, 300, 350, 100, 350}, first.getShape().getPoints(), 0);
        assertEquals(6, second.getShape().getPoints().length);
        // The puzzle has four pieces, the number ScoreCounterTest halves to two.
        assertEquals(4, pages.get(1).getActions().get(0).getReadyShapes().size());
        assertFalse(pages.get(2).getActions().get(0).shouldCountScore());
        Photo video = pages.get(3);
        assertEquals("SampleClip1", video.getYoutubeId());
        // The second value of the timeframe is 4 seconds.
        assertEquals(4f, video.getVideoTimeframe().second, 0);
        assertEquals(6, video.getVideoTransform().length);
        Bitmap image = (Bitmap) video.getImage(400, 400).first;
        assertEquals(400, image.getWidth());
        // A 400 x 400 request gives a 400 x 300 bitmap, so the image keeps its own 4:3 shape.
        assertEquals(300, image.getHeight());

        Game challenge = bundledGame("02_challenge");
        assertEquals("Q2.P1", challenge.getContentString());
        assertTrue(challenge.getAlbum().isQuizModeEnabled());
        assertEquals(60f, challenge.getAlbum().getGlobalTimeLimit(), 0);
        assertEquals(3, challenge.getAlbum().getGlobalLivesLimit());
        assertEquals(0f, challenge.getAlbum().getActivityTimeLimit(), 0);
        // The challenge sets global limits of 60 seconds and 3 lives, and zero for each
        // per-activity limit.
        assertEquals(0, challenge.getAlbum().getActivityLivesLimit());
        // The store id is kept as a string and compared as a number here.
        assertEquals(4242.0, Double.parseDouble(challenge.metaInfo.storePk), 0);
        assertEquals("77", challenge.metaInfo.albumId);
        // Two questions and three puzzle pieces.
        assertEquals(5, challenge.getMaximumTotalScoreForChallengeGame());

        // Every file the games name is there.
        for (Game game : new Game[] {regular, challenge}) {
            List<String> files = new ArrayList<>();
            for (Photo photo : game.getAlbum().getReadyPhotos()) {
                files.add(photo.getImagePath());
                files.add(photo.getThumbImagePath());
                for (Action action : photo.getActions()) {
                    // The folder and intro recording of each action must exist too.
                    files.add(action.getFolderPath());
                    files.add(action.getIntroRecordingPath());
                    List<Shape> shapes = new ArrayList<>(action.getReadyShapes());
                    if (action instanceof Question) {
                        Question question = (Question) action;
                        files.add(question.getAudioRightAnswerPath());
                        files.add(question.getAudioWrongAnswerPath());
                        // The question's own shape is added so its thumbnail and first recording
                        // are checked along with the pieces.
                        shapes.add(question.getShape());
                    }
                    for (Shape shape : shapes) {
                        files.add(shape.getFilePathThumb());
                        files.add(shape.getFilePathFirstRecording());
                    }
                }
            }
            for (String file : files) {
                // The path is the failure message, so a missing file is named.
                assertTrue(file, new File(file).exists());
            }
        }
    }
}

/*
 * Serializes a finished challenge into a JSON string. It takes the result from
 * calculateChallengeResults, adds summary fields, and builds a slides map keyed by each photo's
 * image path relative to the game folder. Within the slides map, each activity lists either
 * per-shape states for puzzle mode or a single counter entry for a question. Gson then converts
 * the nested maps to JSON.
 */
package com.alvovan.lib.player.challenge;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.alvovan.lib.player.ScoreCounter;
import com.alvovan.lib.repository.model.Action;
import com.alvovan.lib.repository.model.Photo;
import com.alvovan.lib.repository.model.Question;
import com.alvovan.lib.repository.model.Shape;
import com.alvovan.lib.repository.model.ShapeState;
import com.alvovan.lib.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import xmlwise.Plist;

public class ChallengeUtils {

    public static String createScoreResultsString(ChallengeScoreCounter scoreCounter, Context context) {

        if (scoreCounter == null) {
            throw new IllegalArgumentException("Score counter cannot be null");
        }

        // Results are computed once and every score field below reads from this one object.
        ChallengeScoreCounter.ResultEntity gameResult = scoreCounter.calculateChallengeResults();
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("version", scoreCounter.getGame().getVersionString());
        resultMap.put("albumStoreId", getAlbumId(scoreCounter));
        // Stored as the text a plist date element would contain, not as a Date object.
        resultMap.put("date", getPlistFormatDate());

        resultMap.put("totalUserTime", gameResult.mTotalUserTime);
        resultMap.put("totalUserLives", gameResult.mTotalUserLives);
        resultMap.put("totalMaxTime", gameResult.mTotalMaxTime);
        resultMap.put("totalMaxLives", gameResult.mTotalMaxLives);
        resultMap.put("totalScore", gameResult.mTotalScore);
        // "score" receives the percentage while "correctAnswers" receives the raw correct count.
        resultMap.put("score", gameResult.mUserScore);

        resultMap.put("totalTimeSpent", scoreCounter.getTotalTimeSpent());
        resultMap.put("correctAnswers", gameResult.mTotalUserScore);
        resultMap.put("totalQuestions", scoreCounter.getGame().getScoreQuestionsCount());

        resultMap.put("slides", createSlidesMap(scoreCounter, context));

        Gson gson = new Gson();
        String result = gson.toJson(resultMap);

        Log.i("ChallengeUtils", "Score result string: " + result);

        return result;
    }

    private static HashMap<String, Object> createSlidesMap(ChallengeScoreCounter counter, Context context) {

        // This prefix is cut from every path below so keys and thumbnails are relative, e.g. base
        // "/g/" turns "/g/a/b.png" into "a/b.png".
        String basePath = counter.getGame().getPath();
        HashMap<String, Object> resultMap = new HashMap<>();
        for (Photo photo : counter.getGame().getAlbum().getReadyPhotos()) {

            HashMap<String, Object> photoMap = new HashMap<>();
            photoMap.put("engineType", photo.getEngineType().getEngineTypeMarker());

            String thumb = photo.getThumbImagePath().replace(basePath, "");
            photoMap.put("filePathThumb", thumb);

            HashMap<String, Object> activitiesMap = new HashMap<>();
            for (Action action : photo.getActions()) {

                HashMap<String, Object> actionMap = new HashMap<>();

                // The relative folder path is also the key in activitiesMap, so two actions with
                // the same folder would keep only the last.
                String activityKey = action.getFolderPath().replace(basePath, "");
                actionMap.put("folderPath", activityKey);
                actionMap.put("duration", Utils.getSoundDuration(context, action.getIntroRecordingPath()));
                actionMap.put("timeSpent", counter.getScondsByAction(action));

                ArrayList<HashMap<String, Object>> shapes = new ArrayList<>();
                // Starts from the action's own flag; the puzzle and question branches may override
                // it.
                boolean completed = action.isActionCompleted();

                       /*
                 * Check that activity is puzzle mode or trivia mode
                 */
                if (action.isPuzzleMode()) {
                       /*
                     * Puzzle Mode
                     * Get ready shapes
                     */
                    if (action.getReadyShapes() != null) {
                        // Starts true and is ANDed per shape, so an empty ready-shape list leaves
                        // it true.
                        boolean allShapesTapped = true;
                        for (Shape shape : action.getReadyShapes()) {

                            ShapeState shapeState = getShapeStateForShape(counter, shape);

                            // A shape with no recorded state gets a fresh state, so it reports
                            // that state's defaults rather than being skipped.
                            if (shapeState == null) {
                                shapeState = new ShapeState(shape);
                            }

                            HashMap<String, Object> shapeMap = new HashMap<>();
                            shapeMap.put("filePathThumb", shape.getFilePathThumb().replace(basePath, ""));

                            shapeMap.put("duration1", shapeState.calculateSound1Duration(context));
                            shapeMap.put("duration2", shapeState.calculateSound2Duration(context));

                            shapeMap.put("tapped", shapeState.isAnswered());
                            shapeMap.put("correct", shapeState.isAnsweredRight());
                            shapeMap.put("mistakes", shapeState.getMistakesCount());

                            allShapesTapped = allShapesTapped && shapeState.isAnswered();

                            shapes.add(shapeMap);
                        }

                        // Soundboard photos also count as completed once every ready shape has
                        // been tapped.
                        if (photo.getEngineType() == Photo.EngineType.SOUNDBOARD_ENGINE && allShapesTapped) {
                            completed = true;
                        }
                    }

                } else if (action instanceof Question) {
                       /*Activity is trivia mode
                        * Just Question Mode
                        */
                    Question question = (Question) action;
                    // A question yields one entry whose tapped, correct and mistakes values are
                    // counters rather than the booleans used for shapes.
                    HashMap<String, Object> shapeMap = new HashMap<>();
                    shapeMap.put("filePathThumb", question.getShapeImagePath().replace(basePath, ""));

                    shapeMap.put("duration1", Utils.getSoundDuration(context, question.getAudioRightAnswerPath()));
                    shapeMap.put("duration2", Utils.getSoundDuration(context, question.getAudioWrongAnswerPath()));

                    shapeMap.put("tapped", question.getTapsCounter());
                    shapeMap.put("correct", question.getAnswersCounter());
                    shapeMap.put("mistakes", question.getMistakesCounter());

                    // For questions, the question's own completion flag replaces the action flag.
                    completed = question.isCompleted();

                    shapes.add(shapeMap);
                }

                actionMap.put("completed", completed);
                actionMap.put("shapes", shapes);

                activitiesMap.put(activityKey, actionMap);
            }

            photoMap.put("activities", activitiesMap);

            String photoKey = photo.getImagePath().replace(basePath, "");
            resultMap.put(photoKey, photoMap);

        }
        return resultMap;
    }

    private static String getPlistFormatDate() {

        // Plist.toPlist wraps the date in plist XML; the text between the first date tags is
        // returned.
        String datePlist = Plist.toPlist(new Date());

        final String startTag = "<date>";
        final String finishTag = "</date>";

        return datePlist.substring(datePlist.indexOf(startTag) + startTag.length(), datePlist.indexOf(finishTag));
    }

    private static long getAlbumId(ChallengeScoreCounter counter){
        // The id text is parsed as a double and rounded, e.g. "42.0" gives 42; non-numeric text
        // makes Double.parseDouble throw.
        return Math.round(Double.parseDouble(counter.getAlbumStoreId()));
    }

    /**
     * Linear search comparing shape keys without regard to case; returns the first matching state,
     * or null when none matches.
     */
    protected static ShapeState getShapeStateForShape(ChallengeScoreCounter scoreCounter, Shape shape) {
        String key = ScoreCounter.keyForShape(shape);
        for (ShapeState state : scoreCounter.getShapeStates()) {
            if (key.equalsIgnoreCase(ScoreCounter.keyForShape(state.getShape()))) {
                return state;
            }
        }
        return null;
    }
}

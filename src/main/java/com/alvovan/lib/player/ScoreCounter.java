package com.alvovan.lib.player;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.alvovan.lib.repository.model.Action;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.Photo;
import com.alvovan.lib.repository.model.Shape;
import com.alvovan.lib.repository.model.ShapeState;
import com.alvovan.lib.utils.Utils;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * This class is responsible for calculating the game score based on user activity on the screen
 *
 * it calculates score in the following way:
 * every question starts with 3 stars and it's the highest result possible for that question
 * 1) every mistake made by the user decreases the result of the current question by one point, down to 1
 * 2) results are kept separately for every question; the game result is the sum of the answered questions' results
 * 3) a wrong puzzle drop counts as a mistake the first time; after that a mistake is counted only
 *     once the wrong drops reach half of the puzzle's shapes
 */

public class ScoreCounter 
{
    protected final Game game;
    protected final Context context;
    
    protected boolean[] questionsAnswers;
    protected int[] mistakesByQuestion;
    protected double[] secondsByQuestion;

    protected Action currentAction;
    protected Date currentActionDate;

    protected int currentResult;
    protected int currentPuzzleCounter;
    
    protected HashSet<ShapeState> shapesSet;
    protected Date gameStartDate;
    
    private int bestResult;
    
    protected final static int MIN_SCORE = 1;
    protected final static int MAX_SCORE = 3;
    
    public ScoreCounter(Game game, Context context)
    {
        this.game = game;
        this.context = context;

        bestResult = Utils.bestResultForGame(this.context, game.getPath());
        this.resetScore();
    }
    
    public int bestResult()
    {
        return bestResult;
    }
    
    public int perfectResult()
    {
        // Three stars per scored question. For example, 4 scored questions give a perfect result
        // of 12.
        return game.getScoredQuestionsCount() * MAX_SCORE;
    }

    public Pair<Integer, Boolean> calculateResults() 
    {
        int result = 0;

        for (int i = 0; i < questionsAnswers.length; i++) 
        {
            Log.d("ScoreCounter", "questionsAnswers   " + i + " " + questionsAnswers[i]);
            Log.d("ScoreCounter", "mistakesByQuestion " + i + " " + mistakesByQuestion[i]);

            if (questionsAnswers[i]) 
            {
                // Mistakes are capped at 2 by decreaceResult, so each answered question adds 1 to
                // 3. One mistake adds 2.
                result += MAX_SCORE - mistakesByQuestion[i];
            }
        }

        // Only a strictly higher result replaces and stores the best. A tie returns false.
        Boolean theBestResultNow = result > bestResult;

        if(theBestResultNow)
        {
            bestResult = result;
            Utils.setBestResultForGame(this.context, game.getPath(), bestResult);
        }

        return new Pair<>(result, theBestResultNow);
    }

    public void resetScore() 
    {
        // Every per-question array is indexed by game.getIndexOfAction, so those indexes must stay
        // below this count. Only this method clears shapesSet.
        final int questionsCount = this.game.getQuestionsCount();

        questionsAnswers = new boolean[questionsCount];
        mistakesByQuestion = new int[questionsCount];
        secondsByQuestion = new double[questionsCount];
        shapesSet = new HashSet<>();

        for (int i = 0; i < questionsAnswers.length; i++) 
        {
            questionsAnswers[i] = false;
            mistakesByQuestion[i] = 0;
            secondsByQuestion[i] = 0;
        }
    }

    // called when new question/puzzle need to be solved
    public void resetResult() 
    {
        // mistakesByQuestion is not cleared here, so returning to a question keeps its earlier
        // mistakes.
        currentResult = MAX_SCORE;
        currentPuzzleCounter = 0;
        currentActionDate =  new Date();
    }

    // returns true if result decreased
    public boolean decreaceResult() 
    {
        // setCurrentAction must have been called first. Actions that don't count score never lose
        // points.
        final boolean shouldCount = this.currentAction.shouldCountScore();
        if (!shouldCount) 
            return false;

        final int i = this.game.getIndexOfAction(this.currentAction);
        final int oldMistakesCount = this.mistakesByQuestion[i];
        final int oldCurrentResult = this.currentResult;

        // The wrong-drop counter restarts after each counted mistake, so the next one needs
        // another half of the shapes.
        currentPuzzleCounter = 0;
        this.currentResult--;
        this.currentResult = this.currentResult > MIN_SCORE ? this.currentResult : MIN_SCORE;

        // This only increments while the old count is 0 or 1. Once at 2, the call still returns
        // true if currentResult dropped. For example, revisiting a question with 2 mistakes moves
        // currentResult from 3 to 2 and returns true.
        if ((MAX_SCORE - oldMistakesCount) > MIN_SCORE) 
        {
            mistakesByQuestion[i]++; // mistakes stop counting once the question is down to the minimum score
        }
        else if (oldCurrentResult == this.currentResult) 
        {
            return false;
        }

        return true;
    }

    public int currentResult() 
    {
        return currentResult;
    }

    public void answerCurrentQuestion()
    {
        int i = this.game.getIndexOfAction(this.currentAction);
        // Adds the time since setCurrentAction. For example, 7720 ms adds 7.72 seconds. Each call
        // adds again.
        this.secondsByQuestion[i] += ((new Date().getTime() - currentActionDate.getTime()) / 1000.0);

        if(this.currentAction.shouldCountScore()) 
        {
            // Non-scored questions collect time but are never marked answered.
            questionsAnswers[i] = true;
        }
    }

    public void setCurrentAction(Action question) 
    {
        currentAction = question;
        resetResult();
    }

    public int answeredQuestionsCount(List<? extends Action> questions)
    {
        int counter = 0;
        for (Action question : questions)
        {
            if(question.shouldCountScore())
            {
                int i = this.game.getIndexOfAction(question);
                counter += questionsAnswers[i] ? 1 : 0;
            }
        }
        return counter;
    }

    // return true if mistake is made, false if not
    public boolean puzzleReleased(boolean correctResult) 
    {
        boolean mistake = false;

        if (!correctResult) 
        {
            // The first wrong drop at full score always counts as a mistake.
            if (this.currentResult == MAX_SCORE) 
            {
                mistake = this.decreaceResult();
            }
            else 
            {
                // Integer half: 5 shapes give 2. With 1 shape the half is 0, so every wrong drop
                // counts. getReadyShapes must not be null here.
                final int puzzleCountHalf = this.currentAction.getReadyShapes().size() / 2;

                this.currentPuzzleCounter++;
                if (this.currentPuzzleCounter >= puzzleCountHalf) 
                {
                    mistake = this.decreaceResult();
                }
            }
        }

        return mistake;
    }

    public void shapeTapped(ShapeState shapeState) 
    {
        shapesSet.add(shapeState);
    }

    public static String keyForShape(Shape shape) 
    {
        return shape.getFilePathFirstRecording();
    }

    public String getScoreString() 
    {
        String result = "";

        List<? extends Photo> photos = this.game.getAlbum().getReadyPhotos();

        for (Photo photo : photos) 
        {
            result += photoScoreSummaryString(photo);
            // Photos are joined with ".", for example "Q1:7.72,Q0:7.2.Q2:3.1".
            if (photos.indexOf(photo) < photos.size() - 1) 
            {
                result += ".";
            }
        }
        return result;
    }

    /**
     * Generates the score string result for a single photo
     * @param photo the photo whose actions are summarized
     * @return the score string - comma delimited entries, each made of the engine marker ("Q" if empty),
     * the tapped shapes count (puzzle) or the mistakes count, a colon and the seconds spent
     * Example:
     * Q1:7.72,Q0:7.2
     */

    private String photoScoreSummaryString(Photo photo) 
    {
        String marker = photo.getEngineType().getEngineTypeMarker();
        // An empty engine marker falls back to "Q".
        if (marker.isEmpty())
        {
            marker = "Q";
        }

        String answersString = "";
        List<? extends Action> actions = photo.getActions();

        for(Action action : actions)
        {
            if (answersString.length() > 0) 
            {
                answersString += ",";
            }
            answersString += marker;

            final int index = this.game.getIndexOfAction(action);

            // if puzzle question
            if (action.getReadyShapes()!=null && action.getReadyShapes().size() != 0) 
            {
                int shapesTappedCount = 0;
                for (Shape shape : action.getReadyShapes()) 
                {
                    if (isShapeTapped(shape)) 
                    {
                        shapesTappedCount++;
                    }
                }

                // example - Q2:7.45
                answersString += shapesTappedCount +":"+ secondsByQuestion[index]; 
            }
            else
            {
                // example - Q1:10.45
                answersString += mistakesByQuestion[index] +":"+ secondsByQuestion[index];
            }
        }

        return answersString;
    }


    public boolean isShapeTapped(Shape shape) 
    {
        // Shapes match on their first recording path, ignoring case. Each call scans every tapped
        // state.
        String key = keyForShape(shape);

        for (ShapeState shapeState : shapesSet)
        {
            if (key.equalsIgnoreCase(keyForShape(shapeState.getShape())))
            {
                return true;
            }
        }
        return false;
    }

    public double getTotalTimeSpent() 
    {
        if (gameStartDate == null) 
        {
            // gameStarted must be called first.
            throw new IllegalStateException("getTotalTimeSpent called before gameStarted");
        }
        // Milliseconds are converted to seconds, so 90500 ms gives 90.5.
        return  (new Date().getTime() - gameStartDate.getTime()) / 1000.0;
    }

    public double getScondsByAction(Action action) 
    {
        final int i = this.game.getIndexOfAction(action);
        return secondsByQuestion[i];
    }

    public void gameStarted() 
    {
        this.gameStartDate = new Date();
    }
}

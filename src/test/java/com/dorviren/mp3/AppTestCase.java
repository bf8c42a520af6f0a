package com.dorviren.mp3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvovan.lib.R;
import com.alvovan.lib.ServerTestCase;
import com.alvovan.lib.activities.PlayGameActivity;
import com.alvovan.lib.newdrawing.player.PlayGameView;
import com.alvovan.lib.player.GamePlayer;
import com.alvovan.lib.repository.Repository;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Runs the app as its users do: the launcher, Play, then the game in PlayActivity, with the
 * stand-in server. Recordings last 200 ms; music and the raw clips last an hour, since the host
 * multiplies the events of a looping player at each loop.
 */
public abstract class AppTestCase extends ServerTestCase {

    protected static final int SOUND_MS = 200;

    protected MainActivity main;
    protected ActivityController<PlayActivity> controller;
    protected PlayActivity play;

    @Before
    public void setMediaLengths() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            String source = source(dataSource);
            boolean recording = source.startsWith("/") && !source.endsWith("music.wav");
            return new ShadowMediaPlayer.MediaInfo(recording ? SOUND_MS : 3600000, 0);
        });
    }

    private static String source(DataSource dataSource) {
        return field(DataSource.class, dataSource, "dataSource");
    }

    /** The value of a private field that the class declares. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Class<?> declaring, Object owner, String name) {
        try {
            Field field = declaring.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher, then Play; the game (the n-th bundled one) starts after the first layout. */
    protected PlayActivity playGame(int index) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent;
        if (index == 0) {
            main.findViewById(com.dorviren.mp3.R.id.play_right_button).performClick();
            intent = shadowOf(main).getNextStartedActivity();
        } else {
            intent = new Intent(main, PlayActivity.class)
                    .putExtra(PlayGameActivity.GAME_PATH, Repository.getInstance().getItems().get(index).getPath());
        }
        controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        play = controller.get();
        idle(GamePlayer.TRANSITION_DURATION + 500);
        return play;
    }

    protected static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets play go on, in steps of 50 ms, until done: network answers come in meanwhile. */
    protected static void playUntil(java.util.function.BooleanSupplier done) {
        for (int step = 0; !done.getAsBoolean(); step++) {
            org.junit.Assert.assertTrue("timed out", step < 600);
            idle(50);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected GamePlayer player() {
        return field(PlayGameActivity.class, play, "mGamePlayer");
    }

    protected PlayGameView gameView() {
        return play.findViewById(R.id.background_player_layout);
    }

    private void touch(int action, float gameX, float gameY) {
        float scale = gameView().getPathScale();
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, gameX * scale, gameY * scale, 0);
        gameView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap at a point of the game (its own coordinates). */
    protected void tap(float gameX, float gameY) {
        touch(MotionEvent.ACTION_DOWN, gameX, gameY);
        touch(MotionEvent.ACTION_UP, gameX, gameY);
    }

    /** Drags from one point of the game to another. */
    protected void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    protected View view(int id) {
        return play.findViewById(id);
    }
}

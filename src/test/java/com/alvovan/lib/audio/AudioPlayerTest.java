/*
 * Checks with Robolectric's media player shadow that AudioPlayer reports a failed start, and calls
 * its completion listener, with itself, only for a sound played to its end.
 */
package com.alvovan.lib.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * The listener adds each player it is told about, so the list counts completions.
     */
    private final List<AudioPlayer> finished = new ArrayList<>();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tellsTheListenerOnlyWhenASoundPlaysToItsEnd() {
        // Every source reports a 500 ms length and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Setting this source throws, so playSound must return false.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/games/missing.mp3"), new FileNotFoundException());
        AudioPlayer player = new AudioPlayer(RuntimeEnvironment.getApplication(), finished::add);

        assertFalse(player.playSound("/games/missing.mp3"));
        assertFalse(player.isPlaying());

        assertTrue(player.playSound("/games/question.mp3"));
        player.stop();
        // Well past the 500 ms length, a stopped sound still gives no completion.
        idle(1000);
        assertTrue(finished.isEmpty());

        assertTrue(player.playSound("/games/question.mp3"));
        assertTrue(player.isPlaying());
        idle(400);
        assertTrue(finished.isEmpty());
        // 400 ms is short of 500 and 600 ms past it, so exactly one completion arrives between the
        // two idles.
        idle(200);
        assertEquals(1, finished.size());
        assertSame(player, finished.get(0));
        assertFalse(player.isPlaying());
    }
}

/*
 * Jumps the first game to page index 3, a video page, and checks three things: its VideoFragment
 * streams the medium clip, the fragment is removed once the clip reaches 4 s, and the page's
 * question then opens the result popup.
 */
package com.dorviren.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.PlayGameActivity;
import com.alvovan.lib.fragments.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPageTest extends AppTestCase {

    @Test
    public void theVideoPagePlaysItsClipThenAsksItsQuestion() {
        playGame(0);
        player().goToPhoto(3);
        idle(1000);
        await(() -> play.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        Fragment video = play.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(video instanceof VideoFragment);
        Uri stream = Uri.parse(video.getArguments().getString(PlayGameActivity.VIDEO_ID_PARAMETER_KEY));
        // Only the path is compared, so the server's host and port do not matter; the path has the
        // shape that StandInServer's videoInfo gives for the medium stream.
        assertEquals("/videos/SampleClip1/medium.mp4", stream.getPath());
        assertFalse(player().isWaitingForAnswer());

        // The clip runs from 1 s to 4 s: it is stopped at 4 s of its time, then the page's question is asked.
        MediaPlayer clip = field(VideoFragment.class, video, "mMediaPlayer");
        playUntil(() -> play.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null);
        assertEquals(4000, shadowOf(clip).getCurrentPositionRaw(), 50); // where release() stopped it
        playUntil(() -> player().isWaitingForAnswer());
        tap(400, 300);
        idle(2000);
        assertEquals(android.view.View.VISIBLE, view(R.id.popup).getVisibility());
    }
}

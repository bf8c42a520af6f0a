package com.dorviren.mp3;

import com.alvovan.lib.activities.PlayGameActivity;
import com.alvovan.lib.activities.gamecreator.GameCreatorActivity;

/**
 * The app's play screen.
 */
public class PlayActivity extends PlayGameActivity {

    @Override
    protected Class<? extends GameCreatorActivity> getGameCreatorActivity() {
        return GameCreatorActivity.class;
    }

    /**
     * The in-game banner shows; interstitials stay off.
     */
    @Override
    protected boolean shouldShowInGameAd() {
        return true;
    }

    /**
     * The game starts again from its first page.
     */
    @Override
    public void onReplayGame() {
        recreate();
    }
}

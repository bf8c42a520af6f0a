/*
 * Picks the player for a game: the challenge-mode player when its album has quiz mode enabled,
 * otherwise the plain GamePlayer. Both are built from the same game and activity.
 */
package com.alvovan.lib.player;

import com.alvovan.lib.activities.PlayGameActivity;
import com.alvovan.lib.player.challenge.GamePlayerForChallengeMode;
import com.alvovan.lib.repository.model.Game;

public class GamePlayerFactory 
{
    public static GamePlayer buildGamePlayer(Game game, PlayGameActivity context)
    {
        final boolean isChallengeModeActivated = game.getAlbum().isQuizModeEnabled();
        GamePlayer gamePlayer;
        if (isChallengeModeActivated) 
        {
            gamePlayer = new GamePlayerForChallengeMode(game, context);
        } 
        else 
        {
            gamePlayer = new GamePlayer(game, context);
        }

        return gamePlayer;
    }
}

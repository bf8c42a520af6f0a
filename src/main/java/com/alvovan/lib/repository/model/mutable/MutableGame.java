package com.alvovan.lib.repository.model.mutable;

import com.alvovan.lib.repository.model.Game;

/**
 * An editable copy of a game, with its own meta info.
 */
public class MutableGame extends Game {

    private MutableGame(Game game) {
        super(game);
    }

    public static MutableGame gameWithGame(Game game) {
        return new MutableGame(game);
    }
}

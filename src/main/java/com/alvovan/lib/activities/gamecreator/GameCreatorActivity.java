package com.alvovan.lib.activities.gamecreator;

import android.app.Activity;

/**
 * The game editor. It is started with the path of the game to edit under GAME_TO_EDIT.
 */
public class GameCreatorActivity extends Activity {

    public static final String GAME_TO_EDIT = "GAME_TO_EDIT";
}

// Stand-in for the game editor, which this code does not hold. It edits nothing: it only shows the
// name of the game it was handed under GAME_TO_EDIT, so the user sees which game the editor was given.
package com.alvovan.lib.activities.gamecreator;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alvovan.lib.repository.Repository;

public class GameCreatorActivity extends Activity {

    public static final String GAME_TO_EDIT = "GAME_TO_EDIT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(Repository.getInstance().getItem(getIntent().getStringExtra(GAME_TO_EDIT)).getName());
        setContentView(name);
    }
}

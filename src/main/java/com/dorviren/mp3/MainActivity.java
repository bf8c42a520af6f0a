/*
 * Start screen that opens the play screen for a game path and waits for its result; a play screen
 * finishing with RESULT_OK and a path in its data starts the play screen again for that path, so
 * games chain one after another.
 */
package com.dorviren.mp3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvovan.lib.activities.BaseMainActivity;
import com.alvovan.lib.activities.PlayGameActivity;
import com.alvovan.lib.enums.AnalyticsEvent;
import com.alvovan.lib.listeners.PlayGameListener;
import com.alvovan.lib.managers.AnalyticsManager;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.repository.Repository;

/**
 * The start screen: Play opens the first game; when a game ends with "next", the next one opens.
 */
public class MainActivity extends BaseMainActivity implements PlayGameListener {

    /**
     * Request code that ties the result in onActivityResult to a game started here.
     */
    private static final int PLAY_GAME_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.play_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().sendButtonPressedEvent(AnalyticsEvent.SA_PLAY_STARTED);
                // Play always opens the repository's first item.
                onPlayGame(Repository.getInstance().getItems().get(0).getPath());
            }
        });
        AnalyticsManager.getInstance().sendScreenEvent(AnalyticsEvent.MAIN_ACTIVITY);
        ContentManager.getInstance().askForRating(this);
        ContentManager.getInstance().askForLogin(this);
    }

    @Override
    public void onPlayGame(String filePath) {
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra(PlayGameActivity.GAME_PATH, filePath);
        startActivityForResult(intent, PLAY_GAME_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLAY_GAME_REQUEST && resultCode == RESULT_OK && data != null) {
            // The path comes from the finished play screen's result, not the repository; a
            // cancelled result or one without data leaves this screen showing.
            onPlayGame(data.getStringExtra(PlayGameActivity.GAME_PATH));
        }
    }
}

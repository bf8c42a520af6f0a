package com.alvovan.lib.managers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.alvovan.lib.dialogs.SaveGameDialog;
import com.alvovan.lib.dialogs.WebViewDialog;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.mutable.MutableGame;

/**
 * Dialogs that several screens open.
 */
public class UiManager {

    private static UiManager msInstance;

    public static UiManager getInstance() {
        if (msInstance == null) {
            msInstance = new UiManager();
        }
        return msInstance;
    }

    /**
     * Shows the page at url in a WebViewDialog.
     */
    public void openWebviewDialog(FragmentActivity activity, String url) {
        WebViewDialog dialog = new WebViewDialog();
        Bundle args = new Bundle();
        args.putString("urlAddress", url);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "webviewDialog");
    }

    /**
     * Offers to save (upload) the game in a SaveGameDialog, over the screen whatever parentView is.
     */
    public void showSaveGamePopup(FragmentActivity activity, ViewGroup parentView, Game game) {
        SaveGameDialog.newInstance(MutableGame.gameWithGame(game)).show(activity.getSupportFragmentManager(), "SaveGameDialog");
    }
}

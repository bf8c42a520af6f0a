package com.alvovan.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.alvovan.lib.R;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.managers.RequestsManager;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.mutable.MutableGame;
import com.alvovan.lib.server.listeners.RequestListener;
import com.android.volley.VolleyError;

/**
 * Offers to save a game on the server. Saving uploads it and stores the store id the server gives
 * it; the game then replaces the one at its path in the Repository. Logged out, saving asks for
 * login first.
 */
public class SaveGameDialog extends DialogFragment {

    private MutableGame mGame;

    public static SaveGameDialog newInstance(MutableGame game) {
        SaveGameDialog dialog = new SaveGameDialog();
        dialog.mGame = game;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.save_game)
                .setMessage(R.string.keep_your_games_safe_on_cloud)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (LoginManager.getInstance().isLoggedIn()) {
                            upload(getActivity().getApplicationContext());
                        } else {
                            LoginManager.getInstance().showLoginDialog(getActivity());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void upload(final Context context) {
        RequestsManager.getInstance().uploadGameRequest(new RequestListener() {
            @Override
            public void onRequestSucceed(Object storePk) {
                mGame.metaInfo.storePk = (String) storePk;
                Repository.getInstance().updateGame(mGame);
                Toast.makeText(context, R.string.uploadSuccessful, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestFailed(String reason) {
                Toast.makeText(context, R.string.serverError, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestGetsVolleyError(VolleyError error) {
                Toast.makeText(context, R.string.serverError, Toast.LENGTH_LONG).show();
            }
        }, mGame);
    }
}

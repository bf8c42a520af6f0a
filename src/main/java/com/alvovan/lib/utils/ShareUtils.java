/*
 * Runs the sharing of a game. It first checks that the game has been uploaded and that the user is
 * logged in, then fetches the share description through RequestsManager and opens ShareGameDialog.
 * The dialog's callbacks start the system share chooser, an SMS intent to the invite list, or
 * SaveGameDialog on a MutableGame copy. The listener gets onGetDescriptionStart before the fetch
 * and onGetDescriptionFinished on both success and failure.
 */
package com.alvovan.lib.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvovan.lib.R;
import com.alvovan.lib.dialogs.SaveGameDialog;
import com.alvovan.lib.dialogs.ShareGameDialog;
import com.alvovan.lib.listeners.ShareInnerListener;
import com.alvovan.lib.listeners.ShareListener;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.managers.RequestsManager;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.mutable.MutableGame;
import com.alvovan.lib.server.DescriptionResponse;
import com.alvovan.lib.server.listeners.RequestListener;
import com.android.volley.VolleyError;

public class ShareUtils {

    /**
     * Shares a game. One that was never uploaded needs the upload, a logged-out user needs login;
     * otherwise the share text comes from the server and ShareGameDialog offers the SMS invite, the
     * system share and, for an editable game, the update.
     */
    public static void shareGame(final FragmentActivity activity, final Game game, final ShareListener listener, final boolean showInviteBySms) {
        // The upload check comes first, so a logged-out user with an unuploaded game is asked to
        // upload, not to log in. A null or an empty store id both count as not uploaded.
        if (TextUtils.isEmpty(game.metaInfo.storePk)) {
            listener.onUploadToServerNeeded();
        } else if (!LoginManager.getInstance().isLoggedIn()) {
            listener.onLoginNeeded();
        } else {
            listener.onGetDescriptionStart();
            RequestsManager.getInstance().getShareDescriptionRequest(new RequestListener() {
                @Override
                public void onRequestSucceed(Object result) {
                    listener.onGetDescriptionFinished();
                    // The request result is cast to DescriptionResponse, and its data is passed on
                    // to build the share text.
                    showShareDialog(activity, game, ((DescriptionResponse) result).data, showInviteBySms);
                }

                @Override
                public void onRequestFailed(String reason) {
                    listener.onGetDescriptionFinished();
                    Toast.makeText(activity, R.string.shareError, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onRequestGetsVolleyError(VolleyError error) {
                    // Volley errors go through onRequestFailed, so they also end the progress and
                    // show the share error toast.
                    onRequestFailed(error.toString());
                }
            }, game.metaInfo.storePk);
        }
    }

    private static void showShareDialog(final FragmentActivity activity, final Game game, DescriptionResponse.Data description, boolean showInviteBySms) {
        // A description "Play my game" and a link "L" give "Play my game L".
        final String text = description.description + " " + description.link;
        new ShareGameDialog(new ShareInnerListener() {
            @Override
            public void onSystemShare() {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The game's name goes in as the subject, and the chooser's title comes from the
                // share_game string.
                share.putExtra(Intent.EXTRA_SUBJECT, game.getName());
                share.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_game)));
            }

            @Override
            public void onUpdate() {
                // The dialog gets a MutableGame copy of the game, not the game itself.
                SaveGameDialog.newInstance(MutableGame.gameWithGame(game)).show(activity.getSupportFragmentManager(), "SaveGameDialog");
            }

            @Override
            public void onInviteBySms() {
                // To the contacts on the invite list; with none, the messaging app asks for them.
                String phones = TextUtils.join(";", ContentManager.getInstance().getInviteBySmsMap().values());
                // Numbers are joined with ";", so two contacts "111" and "222" give
                // "smsto:111;222".
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phones));
                sms.putExtra("sms_body", text);
                activity.startActivity(sms);
            }
        }, game.metaInfo.editable, showInviteBySms).show(activity.getFragmentManager(), "ShareGameDialog");
    }
}

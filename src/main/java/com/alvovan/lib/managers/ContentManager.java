/*
 * Keeps app-wide content state in one lazily created singleton: a cached sticker pack list, the
 * user profile, the selected sticker pack index, a shared game-colors map, follow listeners and a
 * contact-to-phone map for SMS invites. Server work is passed straight to RequestsManager, and
 * follow and unfollow add a success hook that tells every registered FollowListener. init must run
 * once before getInstance returns anything but null. The rating and login prompts check the
 * Repository game count and login state at call time, then post the dialog on a Handler after a
 * delay.
 */
package com.alvovan.lib.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.gamecreator.GameCreatorActivity;
import com.alvovan.lib.common.DeviceDataUtils;
import com.alvovan.lib.common.GameColors;
import com.alvovan.lib.dialogs.NoteDialog;
import com.alvovan.lib.dialogs.RateUsDialog;
import com.alvovan.lib.enums.sharedPrefKey;
import com.alvovan.lib.listeners.FollowListener;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.entities.Profile;
import com.alvovan.lib.server.entities.StickerPack;
import com.alvovan.lib.server.listeners.RequestListener;
import com.alvovan.lib.server.listeners.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class manages all content state data
 * It should handle both server and SP data
 * every Activity that use content data should "talk" to this class
 */
public class ContentManager {

    /**
     * Null until init runs; getInstance then hands back this one object.
     */
    private static ContentManager msInstance;
    private Context mContext;
    private ArrayList<StickerPack> mStickerPackList;
    private Profile mProfile;
    /**
     * -1 means no pack has been selected yet.
     */
    private int mSelectedStickerPack = -1;
    /**
     * Handed out by reference through getGameColorsHashMap, so callers read and change this same
     * map.
     */
    private HashMap<String, GameColors> mGameColorsHashMap = new HashMap<String, GameColors>();
    /**
     * Duplicates are allowed: a listener registered twice is told twice, and one unregister
     * removes only one entry.
     */
    private ArrayList<FollowListener> mFollowAuthorListeners = new ArrayList<>();

    //hashmap that maps a contact uri to its phone number
    private HashMap<Uri, String> mInviteBySmsMap = new HashMap<Uri, String>();

    /**
     * constructor
     * prevent direct instantiation
     *
     * @param context
     */
    private ContentManager(Context context) {
        mContext = context;
    }

    /**
     * initialize singleton
     *
     * @param context
     * @return
     */
    public static ContentManager init(Context context) {
        // Later calls ignore their context and return the first instance.
        if (msInstance == null) {
            msInstance = new ContentManager(context);
        }
        return msInstance;
    }

    /**
     * get instance
     *
     * @return
     */
    public static ContentManager getInstance() {
        return msInstance;
    }

    /**
     * @param stickerPacksList
     */
    public void setStickerPackList(ArrayList<StickerPack> stickerPacksList) {
        // Sets the cache that getStickerPackList serves from; that method does not itself store
        // what the server returns.
        mStickerPackList = stickerPacksList;
    }

    /**
     * @param requestListener
     */
    public void getStickerPackList(final RequestListener requestListener) {
        // Serves the cached list synchronously through onRequestSucceed when it holds at least one
        // pack; a null or empty list goes to the server on every call.
        if (mStickerPackList != null && mStickerPackList.size() > 0) {
            requestListener.onRequestSucceed(mStickerPackList);
        } else {
            RequestsManager.getInstance().getStickersPackRequest(requestListener);
        }
    }

    /**
     * @param profile
     */
    public void setProfile(Profile profile) {
        mProfile = profile;
    }

    /**
     * @return
     */
    public Profile getProfile() {
        return mProfile;
    }

    /**
     * facebookConnect
     *
     * @param email
     * @param fbUserId
     * @param accessToken
     * @param firstName
     * @param lastName
     * @param gender
     * @param birthDate
     * @param networkResultListener
     */
    public void facebookConnect(String email, String fbUserId, String accessToken, String firstName, String lastName, String gender, String birthDate, RequestListener networkResultListener) {
        RequestsManager.getInstance().facebookConnectRequest(email, fbUserId, accessToken, firstName, lastName, gender, birthDate, networkResultListener);
    }

    /**
     * @param requestListener
     */
    public void getProfileFromServer(RequestListener requestListener) {
        RequestsManager.getInstance().getProfileRequest(requestListener);
    }

    /**
     * @param requestListener
     */
    public void getUserGameDataFromServer(RequestListener requestListener, String albumId) {
        RequestsManager.getInstance().getUserGameDataRequest(requestListener, albumId);
    }

    /**
     * @param requestListener
     */
    public void getAuthorOfAGameFromServer(RequestListener requestListener, String albumId) {
        RequestsManager.getInstance().getAuthorOfAGameRequest(requestListener, albumId);
    }

    /**
     * @return
     */
    public String getUserAgent() {
        // Built from the context given to init on every call; nothing is cached.
        return DeviceDataUtils.getUserAgent(mContext);
    }

    /**
     * @return
     */
    public int getSelectedStickerPack() {
        return mSelectedStickerPack;
    }

    /**
     * @param selectedStickerPack
     */
    public void setSelectedStickerPack(int selectedStickerPack) {
        mSelectedStickerPack = selectedStickerPack;

    }

    public HashMap<String, GameColors> getGameColorsHashMap() {
        return mGameColorsHashMap;
    }


    private void notifyFollowAuthorListeners() {
        // The list must not be changed from inside onFollowStatusChanged, since the for-each
        // iterator over an ArrayList would then throw ConcurrentModificationException.
        for (FollowListener listener : mFollowAuthorListeners) {
            listener.onFollowStatusChanged();
        }
    }

    /******************* Likes *****************/
    public void likeAlbum(RequestListener requestListener, String albumPublicKey) {
        RequestsManager.getInstance().likeAlbumRequest(requestListener, albumPublicKey);
    }

    public void unlikeAlbum(RequestListener requestListener, String albumPublicKey) {
        RequestsManager.getInstance().unlikeAlbumRequest(requestListener, albumPublicKey);
    }

    // follow - get an authorId and notify update author follow state
    public void followAuthor(RequestListener requestListener, String authorId) {
        // The ResultListener tells the FollowListeners only on success, while requestListener is
        // passed on for the caller's own handling of the request.
        RequestsManager.getInstance().followRequest(new ResultListener() {
            @Override
            public void onSuccessResult() {
                notifyFollowAuthorListeners();
            }
        }, requestListener, authorId);
    }

    public void unfollowAuthor(RequestListener requestListener, String authorId) {
        RequestsManager.getInstance().unfollowRequest(new ResultListener() {
            @Override
            public void onSuccessResult() {
                notifyFollowAuthorListeners();
            }
        }, requestListener, authorId);
    }

    /**
     * after 2 seconds, ask for rating if there are enough games and the app was not rated yet
     *
     * @param context
     */
    public void askForRating(final FragmentActivity context) {
        // Counts the games in Repository now; with 7 or more and the rated flag not set, a
        // RateUsDialog is shown 2000 ms later, while 6 games shows nothing.
        final List<Game> items = Repository.getInstance().getItems();


        //rating dialog
        if (items.size() >= 7 && !SharedPrefManager.getInstance().getBoolean(sharedPrefKey.RATED_THE_APP_ALREADY.getValue())) {
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RateUsDialog dialog = new RateUsDialog();
                        // Shown through the framework FragmentManager; an IllegalStateException
                        // from show is dropped, so the prompt is just skipped.
                        dialog.show(context.getFragmentManager(), "RateUsDialog");
                    } catch (IllegalStateException e) {
                        //Fragment already attached
                    }

                }
            }, 2000);
        }

    }

    /**
     * after 10 seconds, ask for login if conditions fit
     *
     * @param context
     */
    public void askForLogin(final FragmentActivity context) {
        // All three conditions are checked only now: 5 or more games, not logged in, and online.
        // They are not checked again when the dialog opens 10 seconds later.
        final List<Game> items = Repository.getInstance().getItems();

        //login dialog
        if (items.size() >= 5
                && !LoginManager.getInstance().isLoggedIn()
                && ConnectionManager.isConnectedToInternet(context)) {
            //open login dialog

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        LoginManager.getInstance().showLoginDialog(context);
                    } catch (IllegalStateException e) {
                        //Fragment already attached
                    }

                }
            }, 10 * 1000);
        }
    }

    /**
     * register follow author listener
     *
     * @param followListener
     */
    public void registerFollowAuthorListener(FollowListener followListener) {
        mFollowAuthorListeners.add(followListener);
    }

    /**
     * unregister follow author listener
     *
     * @param followListener
     */
    public void unRegisterFollowAuthorListener(FollowListener followListener) {
        mFollowAuthorListeners.remove(followListener);
    }

    /**
     * edit game (in artist)
     *
     * @param activityContext
     * @param gameToEdit
     */
    public void editGame(FragmentActivity activityContext, Class<? extends GameCreatorActivity> gameCreatorActivity, Game gameToEdit) {
        // A null game does nothing. Below Ice Cream Sandwich the creator is not opened; instead a
        // NoteDialog with the title and note strings is shown through the support FragmentManager.
        if (gameToEdit != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                NoteDialog dialog = new NoteDialog();
                Bundle bundle = new Bundle();
                bundle.putString("title", activityContext.getString(R.string.note));
                bundle.putString("note", activityContext.getString(R.string.openArtistError));
                dialog.setArguments(bundle);
                dialog.show(activityContext.getSupportFragmentManager(), "NoteDialog");
            } else {
                // Opens the creator subclass given by the caller, passing only the game's path
                // under GAME_TO_EDIT, not the Game object.
                Intent artistIntent = new Intent(activityContext, gameCreatorActivity);
                artistIntent.putExtra(GameCreatorActivity.GAME_TO_EDIT, gameToEdit.getPath());

                activityContext.startActivity(artistIntent);
            }
        }
    }


    /**
     * add contacs to the invite list
     *
     * @param uri
     */
    public void addContactsToInviteList(Uri uri, String phone) {
        if (mInviteBySmsMap != null) {
            // Keyed by contact URI, so adding the same contact again replaces its phone number
            // rather than adding a second entry.
            mInviteBySmsMap.put(uri, phone);
        }
    }

    /**
     * remove a contact from the invite list
     *
     * @param uri
     */
    public void removeContactsFromInviteList(Uri uri) {
        if (mInviteBySmsMap != null) {
            mInviteBySmsMap.remove(uri);
        }
    }

    /**
     * is this contact in invite list
     *
     * @param uri
     * @return
     */
    public boolean isContactInInviteList(Uri uri) {
        // Checks by contact URI only; the stored phone number plays no part.
        return mInviteBySmsMap != null ? mInviteBySmsMap.containsKey(uri) : false;
    }

    /**
     * clear the invite list map
     */
    public void clearInviteList() {
        if (mInviteBySmsMap != null) {
            mInviteBySmsMap.clear();
        }
    }

    /**
     * get invite sms list
     *
     * @return
     */
    public HashMap<Uri, String> getInviteBySmsMap() {
        // Returns the live map, not a copy, so the caller's changes show up in the invite list,
        // and clearInviteList empties what the caller holds.
        return mInviteBySmsMap;
    }

    /**
     * The context passed to the first init call.
     */
    public Context getContext() {
        return mContext;
    }
}

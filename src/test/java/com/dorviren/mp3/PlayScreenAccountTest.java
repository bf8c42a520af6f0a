/*
 * Covers the play screen's account controls against the test server: the drawer's like heart, the
 * author panel and its photo link, following the author, and sharing. Helpers give the first
 * bundled game a store id, either directly or by uploading it as a second user. Users log in
 * either through ServerTestCase's logIn or by pressing Login in the dialog the screen opens. Each
 * test then plays that game and polls until both the screen and the server-side state show the
 * expected change.
 */
package com.dorviren.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvovan.lib.R;
import com.alvovan.lib.dialogs.ShareGameDialog;
import com.alvovan.lib.dialogs.WebViewDialog;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.managers.RequestsManager;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.entities.UserGameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import signin.SignInProvider;

/** The play screen's likes, follows, author and share, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenAccountTest extends AppTestCase {

    /** Gives the first bundled game this store id before the launcher opens it. */
    private static Game storeGame(String storePk) {
        // The repository's game is changed and saved back with updateGame, so the activity started
        // afterwards sees this store id.
        Game game = Repository.getInstance().getItems().get(0);
        game.metaInfo.storePk = storePk;
        Repository.getInstance().updateGame(game);
        return game;
    }

    /** Bob uploads the first bundled game; it gets its store id. */
    private static Game bobsGame() {
        logIn("bob@example.com", "Bob");
        Outcome upload = new Outcome();
        // Outcome receives the upload's asynchronous result, and await blocks until it arrives;
        // the result is the new store id as a String.
        RequestsManager.getInstance().uploadGameRequest(upload, Repository.getInstance().getItems().get(0));
        return storeGame((String) upload.await().result);
    }

    /** Presses Login in the play screen's login dialog, with the sign-in stand-in's account for this e-mail. */
    private static void logInThroughTheDialog(String email, String firstName) {
        // The account is built from the given e-mail and name plus fixed profile fields, and it is
        // set before Login is pressed.
        SignInProvider.setAccount(new SignInProvider.Account(email, "id-" + email, "provider-token", firstName, "Doe", "female", "2000-01-01"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Login completes asynchronously, so the helper returns only once LoginManager reports a
        // logged-in user.
        await(() -> LoginManager.getInstance().isLoggedIn());
    }

    private static int drawableOf(ImageButton button) {
        // Identifies the button's current icon by the resource id it was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theDrawerHeartFollowsTheProfileAndLikesAndUnlikes() {
        logIn("ann@example.com", "Ann");
        // The double-brace subclass passes itself to likeAlbum and then waits, so album 4242 is
        // already liked when the screen opens and the heart starts marked.
        new Outcome() {{ ContentManager.getInstance().likeAlbum(this, "4242"); }}.await();
        storeGame("4242");
        playGame(0);
        ImageButton heart = (ImageButton) view(R.id.likeBtn);
        playUntil(() -> heart.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.bg_btn_heart_marked, drawableOf(heart));

        heart.performClick();
        // The icon and the profile are polled separately, since each can change at a different
        // moment.
        playUntil(() -> drawableOf(heart) == R.drawable.bg_btn_heart);
        playUntil(() -> !ContentManager.getInstance().getProfile().isAlbumLiked("4242"));
        heart.performClick();
        playUntil(() -> drawableOf(heart) == R.drawable.bg_btn_heart_marked);
        playUntil(() -> ContentManager.getInstance().getProfile().isAlbumLiked("4242"));
    }

    @Test
    public void loggedOutTheHeartAsksForLoginThenLikes() {
        storeGame("4242");
        playGame(0);
        ImageButton heart = (ImageButton) view(R.id.likeBtn);
        heart.performClick();
        // One looper step lets the login dialog appear before its button is pressed.
        idle(50);
        logInThroughTheDialog("ann@example.com", "Ann");
        // The first click only asked for login; this second click performs the like.
        heart.performClick();
        playUntil(() -> drawableOf(heart) == R.drawable.bg_btn_heart_marked);
        playUntil(() -> ContentManager.getInstance().getProfile().isAlbumLiked("4242"));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void theAuthorIsFetchedStoredAndItsPhotoOpensItsPage() throws IOException {
        Game game = bobsGame();
        playGame(0);
        TextView name = (TextView) view(R.id.authorName);
        playUntil(() -> name.getText().toString().equals("Bob Doe"));
        assertEquals(View.VISIBLE, view(R.id.drawerAuthorLayout).getVisibility());
        // The author fetched from the server is stored with the game in the repository, and the
        // uploading user has pk 1.
        assertEquals(Long.valueOf(1), Repository.getInstance().getItem(game.getPath()).metaInfo.getAuthor().getUserPk());

        long now = SystemClock.uptimeMillis();
        // The property is cleared only for the touch, so the URL is built from the app's own
        // address, which the assertion below checks; it is restored at once so later requests
        // reach the test server.
        System.clearProperty(ConnectionManager.SERVER_PROPERTY); // the address as the app names it
        view(R.id.authorPhoto).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        System.setProperty(ConnectionManager.SERVER_PROPERTY, server.address());
        idle(50);
        WebViewDialog page = (WebViewDialog) play.getFragmentManager().findFragmentByTag("webviewDialog");
        WebView web = (WebView) ((ViewGroup) page.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.games-host.example/games/profile/1?token="));
        // routeURL turns the app's address into one the test server answers, so the page itself is
        // fetched and checked for the author's name and game.
        String answer = new String(new URL(ConnectionManager.routeURL(url)).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(answer, answer.contains("<h1>Bob Doe</h1>") && answer.contains("<li>" + game.getName() + "</li>"));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void followAndUnfollowTheAuthor() {
        Game game = bobsGame();
        logIn("ann@example.com", "Ann");
        playGame(0);
        Button follow = (Button) view(R.id.followBtn);
        playUntil(() -> view(R.id.drawerAuthorLayout).getVisibility() == View.VISIBLE);

        // The button text changes first; the follow is then confirmed from the server through
        // getUserGameDataFromServer.
        follow.performClick();
        playUntil(() -> follow.getText().toString().equals(play.getString(R.string.unfollow)));
        Outcome data = new Outcome();
        ContentManager.getInstance().getUserGameDataFromServer(data, game.metaInfo.storePk);
        assertTrue(((UserGameData) data.await().result).isAuthorFollowed());
        follow.performClick();
        playUntil(() -> follow.getText().toString().equals(play.getString(R.string.follow)));
        // Unfollowing also updates the author stored with the game in the repository.
        assertFalse(Repository.getInstance().getItem(game.getPath()).metaInfo.getAuthor().isFollowed());
    }

    @Test
    public void shareWaitsForLoginThenOffersTheShareDialog() {
        bobsGame();
        // The upload left its user logged in, so logging out makes share ask for login first.
        LoginManager.getInstance().logout();
        playGame(0);
        view(R.id.shareBtn).performClick();
        idle(50);
        logInThroughTheDialog("bob@example.com", "Bob");
        // instanceof is false for null, so the poll ends only once a ShareGameDialog is present.
        playUntil(() -> play.getFragmentManager().findFragmentByTag("ShareGameDialog") instanceof ShareGameDialog);
    }
}

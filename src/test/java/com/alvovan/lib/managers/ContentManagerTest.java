/*
 * Exercises the ContentManager singleton against the test server that ServerTestCase provides:
 * album likes, profile fetches, game authors, follows, sticker packs, the delayed rating and login
 * prompts, and opening the game editor. Requests report back through Outcome objects, and each
 * test calls await() before reading result or error, so the steps run strictly one after another.
 * Several tests upload a game as one user through RequestsManager and then log in as another, so
 * the game's author is not the current user. Timed prompts are checked by advancing the
 * Robolectric main looper to just before and just after the delay.
 */
package com.alvovan.lib.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.alvovan.lib.ServerTestCase;
import com.alvovan.lib.activities.gamecreator.GameCreatorActivity;
import com.alvovan.lib.dialogs.RateUsDialog;
import com.alvovan.lib.enums.sharedPrefKey;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.entities.Profile;
import com.alvovan.lib.server.entities.StickerPack;
import com.alvovan.lib.server.entities.User;
import com.alvovan.lib.server.entities.UserGameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest extends ServerTestCase {

    /**
     * Fetches the shared instance on every call, so state set by one step is still there for the
     * next step of the same test.
     */
    private ContentManager content() {
        return ContentManager.getInstance();
    }

    /** Uploads a new game as the logged-in user and returns its store id. */
    private static String uploadGame(String name) {
        // Map.of gives an immutable map, so it is wrapped in a HashMap to give Game a map that can
        // be changed; only the "name" key is set.
        Map<String, Object> plist = new HashMap<>(Map.of("name", name));
        Outcome upload = new Outcome();
        // The game path is built from the name, so "Zoo" gives "/games/Zoo".
        RequestsManager.getInstance().uploadGameRequest(upload, new Game("/games/" + name, plist));
        // Blocks until the upload reports back; the result is the store id that the author and
        // user-game-data lookups take.
        return (String) upload.await().result;
    }

    @Test
    public void likeThenUnlikeIsSeenInTheProfile() {
        logIn("ann@example.com", "Ann");

        Outcome like = new Outcome();
        content().likeAlbum(like, "1001");
        // Waiting here makes sure the like has been applied before the profile is read back.
        like.await();
        Outcome liked = new Outcome();
        content().getProfileFromServer(liked);
        assertTrue(((Profile) liked.await().result).isAlbumLiked("1001"));

        Outcome unlike = new Outcome();
        content().unlikeAlbum(unlike, "1001");
        unlike.await();
        Outcome unliked = new Outcome();
        content().getProfileFromServer(unliked);
        assertFalse(((Profile) unliked.await().result).isAlbumLiked("1001"));
    }

    @Test
    public void profileIsStoredBeforeTheSuccessCallback() {
        logIn("ann@example.com", "Ann");
        // The double-brace initializer sends the request with this Outcome as its callback, and
        // await() runs on the same object: create, request and wait in one expression. The like
        // gives the fetched profile something to check.
        new Outcome() {{ content().likeAlbum(this, "7"); }}.await();
        // Clearing the stored profile means a non-null value seen in the callback can only come
        // from the fetch below.
        content().setProfile(null);
        final Profile[] storedAtCallback = new Profile[1];
        Outcome outcome = new Outcome() {
            @Override
            public void onRequestSucceed(Object result) {
                // Reads the manager's stored profile at the moment success is reported, before
                // super records the result.
                storedAtCallback[0] = content().getProfile();
                super.onRequestSucceed(result);
            }
        };

        content().getProfileFromServer(outcome);

        // assertSame shows the manager stores the very object it hands to the callback, and stores
        // it before calling back.
        assertSame(outcome.await().result, storedAtCallback[0]);
        assertTrue(storedAtCallback[0].isAlbumLiked("7"));
    }

    @Test
    public void authorAndUserGameDataFollowTheFollow() {
        logIn("bob@example.com", "Bob");
        String storePk = uploadGame("Zoo");
        // Switching to Ann makes Bob, the uploader, a different user whom she can follow.
        logIn("ann@example.com", "Ann");

        User author = (User) new Outcome() {{ content().getAuthorOfAGameFromServer(this, storePk); }}.await().result;
        assertEquals("Bob", author.getFirstName());
        Outcome before = new Outcome();
        content().getUserGameDataFromServer(before, storePk);
        assertFalse(((UserGameData) before.await().result).isAuthorFollowed());

        new Outcome() {{ content().followAuthor(this, String.valueOf(author.getUserPk())); }}.await();
        Outcome after = new Outcome();
        content().getUserGameDataFromServer(after, storePk);
        assertTrue(((UserGameData) after.await().result).isAuthorFollowed());

        Outcome unknown = new Outcome();
        // An id the server has no game for is reported through error, not result.
        content().getAuthorOfAGameFromServer(unknown, "404");
        assertNotNull(unknown.await().error);
    }

    @Test
    public void followListenersAreToldOnSuccessOnly() {
        logIn("bob@example.com", "Bob");
        String storePk = uploadGame("Zoo");
        logIn("ann@example.com", "Ann");
        User author = (User) new Outcome() {{ content().getAuthorOfAGameFromServer(this, storePk); }}.await().result;
        final int[] told = new int[1];
        // The listener takes no arguments, so the counter only shows how many times it was told.
        content().registerFollowAuthorListener(() -> told[0]++);

        Outcome missing = new Outcome();
        // Following an unknown user fails, and the count staying at 0 shows a failure tells no
        // listener.
        content().followAuthor(missing, "999");
        assertNotNull(missing.await().error);
        assertEquals(0, told[0]);

        Outcome follow = new Outcome();
        content().followAuthor(follow, String.valueOf(author.getUserPk()));
        assertNotNull(follow.await().result);
        assertEquals(1, told[0]);

        Outcome unfollow = new Outcome();
        content().unfollowAuthor(unfollow, String.valueOf(author.getUserPk()));
        assertNotNull(unfollow.await().result);
        // Unfollowing tells the same listeners as following, so the count goes 0, 1, 2.
        assertEquals(2, told[0]);
    }

    @Test
    public void stickerPacksComeFromTheCacheWhenItHasSomeElseFromTheServer() {
        server.addStickerPack("Animals", List.of("cat.png", "dog.png"));
        ArrayList<StickerPack> cached = new ArrayList<>(List.of(new StickerPack()));
        content().setStickerPackList(cached);
        Outcome fromCache = new Outcome();
        content().getStickerPackList(fromCache);
        // The result is read without await(): a non-empty cache answers at once, with the same
        // list instance.
        assertSame(cached, fromCache.result);

        // An empty list counts as no cache.
        content().setStickerPackList(new ArrayList<StickerPack>());
        Outcome fromServer = new Outcome();
        content().getStickerPackList(fromServer);
        // The result is still null before await(), so the server path answers later; it brings
        // back the one pack added above.
        assertNull(fromServer.result);
        assertEquals(1, ((List<?>) fromServer.await().result).size());
    }

    @Test
    public void ratingIsAskedTwoSecondsLaterWithSevenGamesUntilRated() throws Exception {
        AnalyticsManager.init(RuntimeEnvironment.getApplication(), "UA-1-1", "x_");
        installGames(7);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        content().askForRating(activity);
        // 1900 ms is just short of the two-second delay, and 200 more (2100 in all) passes it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(activity.getFragmentManager().findFragmentByTag("RateUsDialog"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // The rating dialog is looked up in the framework fragment manager, while the login dialog
        // below is in the support one.
        AlertDialog dialog = (AlertDialog) ((RateUsDialog) activity.getFragmentManager().findFragmentByTag("RateUsDialog")).getDialog();
        // Clicking the positive button and then idling the looper stores RATED_THE_APP_ALREADY.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(SharedPrefManager.getInstance().getBoolean(sharedPrefKey.RATED_THE_APP_ALREADY.getValue()));

        FragmentActivity later = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        content().askForRating(later);
        // With the flag stored, no dialog appears even 3 seconds later, well past the delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(later.getFragmentManager().findFragmentByTag("RateUsDialog"));
    }

    @Test
    public void loginIsAskedTenSecondsLaterWithFiveGamesWhenLoggedOut() throws Exception {
        installGames(5);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        content().askForLogin(activity);
        // 9900 ms and then 200 more bracket the ten-second delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoginDialog"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LoginDialog"));

        // logIn returns the activity it used, which is then already logged in.
        FragmentActivity loggedIn = logIn("ann@example.com", "Ann");
        content().askForLogin(loggedIn);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        // After 11 seconds, past the delay, the logged-in activity still has one fragment, so no
        // login dialog was added.
        assertEquals(1, loggedIn.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void editGameStartsTheEditorWithTheGamePath() throws Exception {
        Game game = installGames(1).get(0);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        content().editGame(activity, GameCreatorActivity.class, game);

        // The shadow holds the intent the activity asked to start, so nothing really launches.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameCreatorActivity.class.getName(), editor.getComponent().getClassName());
        // The game travels to the editor only as its path, in the GAME_TO_EDIT string extra.
        assertEquals(game.getPath(), editor.getStringExtra(GameCreatorActivity.GAME_TO_EDIT));
    }
}

/*
 * Base for tests against a local server: each test gets a fresh StandInServer whose address is set
 * as the ConnectionManager server property, and helpers run the main looper until async work ends,
 * install game folders into a new Repository, log a user in through the real login dialog and
 * capture a request's callbacks.
 */
package com.alvovan.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.listeners.RequestListener;
import com.android.volley.VolleyError;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;
import signin.SignInProvider;
import xmlwise.Plist;

/**
 * Starts the stand-in server for each test and points the alvovan.server setting at it. The test's
 * application (TestApp) has given it fresh singletons.
 */
public abstract class ServerTestCase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so tests don't clash over a fixed one.
        server = new StandInServer(0).start();
        System.setProperty(ConnectionManager.SERVER_PROPERTY, server.address());
    }

    @After
    public void stopServer() {
        // Clearing the property and the sign-in account keeps one test's server and login from
        // reaching the next.
        System.clearProperty(ConnectionManager.SERVER_PROPERTY);
        SignInProvider.setAccount(null);
        server.stop();
    }

    /** Runs the main looper, where Volley answers, until done or 10 s have passed. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The deadline is checked before each pass, so a condition that never holds fails the
            // test after about 10 s instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives work on other threads time to post results before the
                // looper is idled again.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Writes games named "Game 1".."Game n" into the app's games folder, beside the bundled ones,
     * opens the Repository on them and returns these n.
     */
    public static List<Game> installGames(int count) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        List<File> folders = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            File folder = new File(app.getFilesDir(), "games/game" + i);
            folder.mkdirs();
            Plist.store(Map.<String, Object>of("name", "Game " + i), new File(folder, "game.plist"));
            folders.add(folder);
        }
        // The Repository is reset and re-created, so a new instance is built over the folders just
        // written.
        TestSingletons.reset(Repository.class);
        Repository repository = Repository.init(app);
        List<Game> games = new ArrayList<>();
        for (File folder : folders) {
            // Each game is looked up by its folder's absolute path, so the list is in the order
            // written, Game 1 first.
            games.add(repository.getItem(folder.getAbsolutePath()));
        }
        return games;
    }

    /** Logs in with the sign-in stand-in's account for this e-mail, through the login dialog. */
    public static FragmentActivity logIn(String email, String firstName) {
        SignInProvider.setAccount(new SignInProvider.Account(email, "id-" + email, "provider-token", firstName, "Doe", "female", "2000-01-01"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The earlier token is kept so the wait below needs a new one; a token left from a
        // previous login would otherwise end it at once.
        final String oldToken = LoginManager.getInstance().getToken();
        LoginManager.getInstance().showLoginDialog(activity);
        // Idling lets the dialog appear before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> LoginManager.getInstance().isLoggedIn() && !LoginManager.getInstance().getToken().equals(oldToken));
        return activity;
    }

    /** Records a request's outcome. */
    public static class Outcome implements RequestListener {
        public Object result;
        public String failure;
        public VolleyError error;

        public Outcome await() {
            // Whichever callback comes first ends the wait; the other fields stay null.
            ServerTestCase.await(() -> result != null || failure != null || error != null);
            return this;
        }

        @Override
        public void onRequestSucceed(Object result) {
            this.result = result;
        }

        @Override
        public void onRequestFailed(String reason) {
            failure = reason;
        }

        @Override
        public void onRequestGetsVolleyError(VolleyError error) {
            this.error = error;
        }
    }
}

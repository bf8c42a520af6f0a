/*
 * Checks which LoginManager events reach a registered listener and the session state that follows,
 * once through the ServerTestCase logIn helper and once through the login dialog with no provider
 * account. The listener adds one word per callback to a StringBuilder, so the order and number of
 * events can be compared as a single string.
 */
package com.alvovan.lib.managers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.alvovan.lib.R;
import com.alvovan.lib.ServerTestCase;
import com.alvovan.lib.listeners.LoginStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest extends ServerTestCase {

    /**
     * Empty means the listener was never told; each callback adds "login " or "logout ".
     */
    private final StringBuilder told = new StringBuilder();
    private final LoginStatusListener listener = new LoginStatusListener() {
        @Override
        public void onLogin() {
            told.append("login ");
        }

        @Override
        public void onLogout() {
            told.append("logout ");
        }
    };

    @Test
    public void loginThroughTheDialogTellsListenersAndKeepsTheSession() {
        LoginManager.getInstance().registerListener(listener);

        logIn("ann@example.com", "Ann");

        assertEquals("login ", told.toString());
        assertTrue(ContentManager.getInstance().getProfile() != null);
        // The listener is unregistered before logout, which is why told stays "login " after
        // logging out.
        LoginManager.getInstance().unRegisterListener(listener);
        LoginManager.getInstance().logout();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertEquals("login ", told.toString());
    }

    @Test
    public void withoutAProviderAccountLoginFails() {
        LoginManager.getInstance().registerListener(listener);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        LoginManager.getInstance().showLoginDialog(activity, false);
        // Idling lets the dialog appear before its button is looked up.
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle runs the work started by the click.
        shadowOf(getMainLooper()).idle();

        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertEquals("", told.toString());
        // The failure reaches the user as a toast with the loginError string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loginError), ShadowToast.getTextOfLatestToast());
    }
}

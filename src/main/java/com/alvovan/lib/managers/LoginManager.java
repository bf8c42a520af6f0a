package com.alvovan.lib.managers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvovan.lib.R;
import com.alvovan.lib.listeners.LoginStatusListener;
import com.alvovan.lib.server.listeners.RequestListener;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import signin.SignInProvider;

/**
 * The user's session. Logging in takes the sign-in provider's account to the server
 * (ContentManager.facebookConnect); the server's session token is kept with SharedPrefManager.
 * Registered listeners are told onLogin and onLogout.
 */
public class LoginManager {

    private static final String SESSION_TOKEN_KEY = "sessionToken";

    private static LoginManager msInstance;
    private final ArrayList<LoginStatusListener> mListeners = new ArrayList<LoginStatusListener>();

    public static LoginManager getInstance() {
        if (msInstance == null) {
            msInstance = new LoginManager();
        }
        return msInstance;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * The server's session token, or null when logged out.
     */
    public String getToken() {
        return SharedPrefManager.getInstance().getString(SESSION_TOKEN_KEY);
    }

    public void showLoginDialog(FragmentActivity activity) {
        showLoginDialog(activity, true);
    }

    /**
     * @param cancelable whether back or a touch outside closes the dialog; its cancel button always
     *                   does
     * @throws IllegalStateException when the activity has saved its state
     */
    public void showLoginDialog(FragmentActivity activity, boolean cancelable) {
        LoginDialog dialog = new LoginDialog();
        dialog.setCancelable(cancelable);
        dialog.show(activity.getSupportFragmentManager(), "LoginDialog");
    }

    public void registerListener(LoginStatusListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterListener(LoginStatusListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Forgets the session and the profile, and tells the listeners onLogout.
     */
    public void logout() {
        SharedPrefManager.getInstance().putString(SESSION_TOKEN_KEY, null);
        ContentManager.getInstance().setProfile(null);
        for (LoginStatusListener listener : mListeners) {
            listener.onLogout();
        }
    }

    /**
     * Signs in with the provider, then on the server. A failure shows a toast.
     */
    private void signIn(final Context context) {
        SignInProvider.signIn(new SignInProvider.Callback() {
            @Override
            public void onSignedIn(SignInProvider.Account account) {
                ContentManager.getInstance().facebookConnect(account.email, account.userId, account.accessToken,
                        account.firstName, account.lastName, account.gender, account.birthDate, new RequestListener() {
                            @Override
                            public void onRequestSucceed(Object token) {
                                SharedPrefManager.getInstance().putString(SESSION_TOKEN_KEY, (String) token);
                                for (LoginStatusListener listener : mListeners) {
                                    listener.onLogin();
                                }
                            }

                            @Override
                            public void onRequestFailed(String reason) {
                                onSignInFailed();
                            }

                            @Override
                            public void onRequestGetsVolleyError(VolleyError error) {
                                onSignInFailed();
                            }
                        });
            }

            @Override
            public void onSignInFailed() {
                Toast.makeText(context, R.string.loginError, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the user to log in; the login goes on after the dialog closes.
     */
    public static class LoginDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity().getApplicationContext();
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.login)
                    .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LoginManager.getInstance().signIn(context);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }
}

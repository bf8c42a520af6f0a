package com.alvovan.lib.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alvovan.lib.managers.LoginManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Addresses and plain HTTP calls. When the system property alvovan.server is set (e.g.
 * "http://127.0.0.1:8089"), every address the app requests goes to it: its scheme and host are
 * replaced by the property's value.
 */
public class ConnectionManager {

    public static final String SERVER_PROPERTY = "alvovan.server";
    private static final String LOG_TAG = "ConnectionManager";
    private static final String IN_APP_PURCHASE_URL = "https://www.app.example/store/remove_ads/";
    private static final String GAME_PLAYED_URL = "https://www.games-host.example/games/played/";
    private static final int TIMEOUT_MS = 15000;

    /**
     * The address to request for this url: unchanged, or on the alvovan.server host when it is set.
     */
    public static String routeURL(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(server));
    }

    /**
     * The routed url with the signed-in user's token added as the "token" parameter; logged out, the
     * routed url alone.
     */
    public static String tokenizeURL(String url) {
        String routed = routeURL(url);
        if (!LoginManager.getInstance().isLoggedIn()) {
            return routed;
        }
        return routed + (routed.contains("?") ? "&" : "?") + "token=" + Uri.encode(LoginManager.getInstance().getToken());
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The remove-ads purchase page.
     */
    public static String getInAppPurchaseURL() {
        return tokenizeURL(IN_APP_PURCHASE_URL);
    }

    /**
     * Reports a played game to the server, off the calling thread, when there is a connection.
     */
    public static void gamePlayedWithPK(String storePk, String contentString, String scoreString, Context context) {
        if (!isConnectedToInternet(context)) {
            return;
        }
        final String url = tokenizeURL(GAME_PLAYED_URL);
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("pk", storePk);
        params.put("content", contentString);
        params.put("score", scoreString);
        new Thread(new Runnable() {
            @Override
            public void run() {
                performPostTo(url, params);
            }
        }).start();
    }

    /**
     * Posts the params as a form to the routed url and waits for the answer. Blocks, so it must run
     * off the main thread.
     *
     * @return the response body, or "" when the post fails
     */
    public static String performPostTo(String url, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(routeURL(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e(LOG_TAG, "post to " + url + " failed", e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

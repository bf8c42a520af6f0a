package com.alvovan.lib.managers;

import android.content.Context;

import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.DescriptionResponse;
import com.alvovan.lib.server.entities.Profile;
import com.alvovan.lib.server.entities.StickerPack;
import com.alvovan.lib.server.entities.User;
import com.alvovan.lib.server.entities.UserGameData;
import com.alvovan.lib.server.listeners.RequestListener;
import com.alvovan.lib.server.listeners.ResultListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import xmlwise.Plist;

/**
 * The requests to the game server, sent with Volley. Each answers on the main thread through its
 * RequestListener: onRequestSucceed with the parsed reply, onRequestFailed when the reply can't be
 * read, onRequestGetsVolleyError on a network or HTTP error. Its Context comes from ContentManager.
 */
public class RequestsManager {

    private static final String API_URL = "https://www.app.example/api/";

    private static RequestsManager msInstance;
    private final RequestQueue mRequestQueue;
    private final Gson mGson = new Gson();

    /**
     * Turns a reply body into the result handed to onRequestSucceed.
     */
    private interface Parser {
        Object parse(String body);
    }

    private RequestsManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestsManager getInstance() {
        if (msInstance == null) {
            msInstance = new RequestsManager(ContentManager.getInstance().getContext());
        }
        return msInstance;
    }

    /**
     * The app's one Volley queue, which ImageManager loads images through too.
     */
    RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    private Parser parserFor(final Type type) {
        return new Parser() {
            @Override
            public Object parse(String body) {
                return mGson.fromJson(body, type);
            }
        };
    }

    private void send(int method, String url, final Map<String, String> params, final Parser parser, final RequestListener listener) {
        StringRequest request = new StringRequest(method, ConnectionManager.routeURL(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                Object result;
                try {
                    result = parser.parse(body);
                } catch (RuntimeException e) {
                    listener.onRequestFailed(String.valueOf(e.getMessage()));
                    return;
                }
                if (result == null) {
                    listener.onRequestFailed("empty reply");
                } else {
                    listener.onRequestSucceed(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestGetsVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", ContentManager.getInstance().getUserAgent());
                return headers;
            }
        };
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }

    public void getStickersPackRequest(RequestListener requestListener) {
        send(Request.Method.GET, API_URL + "sticker_packs/", null,
                parserFor(new TypeToken<ArrayList<StickerPack>>() { }.getType()), requestListener);
    }

    /**
     * Signs the user in on the server with the sign-in provider's account. On success the profile
     * is stored in ContentManager and the session token is the result.
     */
    public void facebookConnectRequest(String email, String fbUserId, String accessToken, String firstName, String lastName, String gender, String birthDate, RequestListener requestListener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("fb_user_id", fbUserId);
        params.put("access_token", accessToken);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("gender", gender);
        params.put("birth_date", birthDate);
        send(Request.Method.POST, API_URL + "users/connect/", params, new Parser() {
            @Override
            public Object parse(String body) {
                JsonObject reply = mGson.fromJson(body, JsonObject.class);
                ContentManager.getInstance().setProfile(mGson.fromJson(reply.get("profile"), Profile.class));
                return reply.get("token").getAsString();
            }
        }, requestListener);
    }

    /**
     * The signed-in user's profile. It is stored with ContentManager.setProfile before
     * onRequestSucceed, where callers read it back.
     */
    public void getProfileRequest(RequestListener requestListener) {
        send(Request.Method.GET, ConnectionManager.tokenizeURL(API_URL + "profile/"), null, new Parser() {
            @Override
            public Object parse(String body) {
                Profile profile = mGson.fromJson(body, Profile.class);
                if (profile != null) {
                    ContentManager.getInstance().setProfile(profile);
                }
                return profile;
            }
        }, requestListener);
    }

    /**
     * The signed-in user's data for the game with this store id (a UserGameData).
     */
    public void getUserGameDataRequest(RequestListener requestListener, String albumId) {
        send(Request.Method.GET, ConnectionManager.tokenizeURL(API_URL + "albums/" + albumId + "/user_data/"), null,
                parserFor(UserGameData.class), requestListener);
    }

    /**
     * The author (a User) of the game with this store id.
     */
    public void getAuthorOfAGameRequest(RequestListener requestListener, String albumId) {
        send(Request.Method.GET, API_URL + "albums/" + albumId + "/author/", null, parserFor(User.class), requestListener);
    }

    public void likeAlbumRequest(RequestListener requestListener, String albumPublicKey) {
        send(Request.Method.POST, ConnectionManager.tokenizeURL(API_URL + "albums/" + albumPublicKey + "/like/"), null,
                parserFor(JsonObject.class), requestListener);
    }

    public void unlikeAlbumRequest(RequestListener requestListener, String albumPublicKey) {
        send(Request.Method.POST, ConnectionManager.tokenizeURL(API_URL + "albums/" + albumPublicKey + "/unlike/"), null,
                parserFor(JsonObject.class), requestListener);
    }

    public void followRequest(ResultListener resultListener, RequestListener requestListener, String authorId) {
        send(Request.Method.POST, ConnectionManager.tokenizeURL(API_URL + "users/" + authorId + "/follow/"), null,
                parserFor(JsonObject.class), notifyingOnSuccess(resultListener, requestListener));
    }

    public void unfollowRequest(ResultListener resultListener, RequestListener requestListener, String authorId) {
        send(Request.Method.POST, ConnectionManager.tokenizeURL(API_URL + "users/" + authorId + "/unfollow/"), null,
                parserFor(JsonObject.class), notifyingOnSuccess(resultListener, requestListener));
    }

    /**
     * Tells resultListener on success only, and requestListener of every outcome.
     */
    private RequestListener notifyingOnSuccess(final ResultListener resultListener, final RequestListener requestListener) {
        return new RequestListener() {
            @Override
            public void onRequestSucceed(Object result) {
                resultListener.onSuccessResult();
                requestListener.onRequestSucceed(result);
            }

            @Override
            public void onRequestFailed(String reason) {
                requestListener.onRequestFailed(reason);
            }

            @Override
            public void onRequestGetsVolleyError(VolleyError error) {
                requestListener.onRequestGetsVolleyError(error);
            }
        };
    }

    /**
     * The text and link (a DescriptionResponse) to share the game with this store id.
     */
    public void getShareDescriptionRequest(RequestListener requestListener, String albumId) {
        send(Request.Method.GET, ConnectionManager.tokenizeURL(API_URL + "albums/" + albumId + "/share/"), null,
                parserFor(DescriptionResponse.class), requestListener);
    }

    /**
     * Uploads the game as the signed-in user; the result is the game's store id (a game that has
     * one keeps it).
     */
    public void uploadGameRequest(RequestListener requestListener, Game game) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", String.valueOf(game.getName()));
        if (game.metaInfo.storePk != null) {
            params.put("storePk", game.metaInfo.storePk);
        }
        params.put("plist", Plist.toXml(game.toPlist()));
        send(Request.Method.POST, ConnectionManager.tokenizeURL(API_URL + "albums/upload/"), params, new Parser() {
            @Override
            public Object parse(String body) {
                return mGson.fromJson(body, JsonObject.class).get("storePk").getAsString();
            }
        }, requestListener);
    }
}

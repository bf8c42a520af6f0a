// Stand-in for the game server (the real one can't be had): a small HTTP server on loopback that
// keeps its state in memory and answers just what the app sends: sign-in, profile, likes, follows,
// a game's author and user data, sticker packs, the game-played and challenge reports, the share
// description, the upload of a game, YouTube's video info, and the remove-ads and profile pages.
// The app reaches it through the alvovan.server setting.
// Run: java server.StandInServer <port>; tests start it in-process with new StandInServer(0).start().
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** One request as an endpoint sees it. */
    public static final class Call {
        public final Matcher path;
        public final Map<String, String> params;
        public final String host;
        final Account user;

        Call(Matcher path, Map<String, String> params, String host, Account user) {
            this.path = path;
            this.params = params;
            this.host = host;
            this.user = user;
        }
    }

    /** An endpoint's answer. */
    public static final class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json", GSON.toJson(value));
        }

        public static Reply html(String page) {
            return new Reply(200, "text/html", page);
        }

        public static Reply error(int status, String reason) {
            return new Reply(status, "application/json", GSON.toJson(Map.of("error", reason)));
        }
    }

    public interface Endpoint {
        Reply answer(Call call);
    }

    private static final Gson GSON = new Gson();

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean signedIn;
        final Endpoint endpoint;

        Route(String method, Pattern path, boolean signedIn, Endpoint endpoint) {
            this.method = method;
            this.path = path;
            this.signedIn = signedIn;
            this.endpoint = endpoint;
        }
    }

    private static final class Account {
        final long pk;
        final String firstName;
        final String lastName;
        final Set<String> liked = new LinkedHashSet<>();
        final Set<Long> following = new LinkedHashSet<>();

        Account(long pk, String firstName, String lastName) {
            this.pk = pk;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    private static final class Album {
        final Account author;
        String name;

        Album(Account author) {
            this.author = author;
        }
    }

    private final HttpServer mServer;
    private final List<Route> mRoutes = new ArrayList<>();
    private final Map<String, Account> mAccountsByEmail = new HashMap<>();
    private final Map<Long, Account> mAccountsByPk = new HashMap<>();
    private final Map<String, Account> mSessions = new HashMap<>();
    private final Map<String, Album> mAlbums = new HashMap<>();
    private final List<Map<String, Object>> mStickerPacks = new ArrayList<>();
    private final List<Map<String, String>> mPlays = new ArrayList<>();
    private final Map<String, List<Integer>> mChallengeScores = new HashMap<>();
    private long mNextAlbumPk = 1001;

    public StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::dispatch);

        route("POST", "/api/users/connect/", false, this::connect);
        route("GET", "/api/profile/", true, call -> Reply.json(profile(call.user)));
        route("POST", "/api/albums/([^/]+)/(like|unlike)/", true, this::like);
        route("GET", "/api/albums/([^/]+)/author/", false, this::author);
        route("GET", "/api/albums/([^/]+)/user_data/", true, this::userGameData);
        route("POST", "/api/users/(\\d+)/(follow|unfollow)/", true, this::follow);
        route("GET", "/api/sticker_packs/", false, call -> Reply.json(mStickerPacks));
        route("POST", "/games/played/", false, call -> {
            mPlays.add(call.params);
            return Reply.json(Map.of("plays", mPlays.size()));
        });
        route("POST", "/reports/api/album/([^/]+)/([^/]+)/report/", false, this::challengeReport);
        route("GET", "/api/albums/([^/]+)/share/", false, this::shareDescription);
        route("POST", "/api/albums/upload/", true, this::upload);
        route("GET", "/get_video_info", false, this::videoInfo);
        route("GET", "/store/remove_ads/", false, call -> Reply.html(
                "<html><body><h1>Remove ads</h1><p>Play every game without ads.</p></body></html>"));
        route("GET", "/games/profile/(\\d+)", false, this::profilePage);
    }

    /** Adds an endpoint; signedIn ones need a known "token" parameter. */
    public void route(String method, String pathRegex, boolean signedIn, Endpoint endpoint) {
        mRoutes.add(new Route(method, Pattern.compile(pathRegex), signedIn, endpoint));
    }

    public StandInServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The value for the alvovan.server setting, e.g. "http://127.0.0.1:8089". */
    public String address() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public synchronized void addStickerPack(String name, List<String> stickers) {
        Map<String, Object> pack = new LinkedHashMap<>();
        pack.put("name", name);
        pack.put("stickers", stickers);
        mStickerPacks.add(pack);
    }

    /** The game-played reports received so far, each with its "pk", "content" and "score". */
    public synchronized List<Map<String, String>> plays() {
        return new ArrayList<>(mPlays);
    }

    private synchronized void dispatch(HttpExchange exchange) throws IOException {
        Reply reply = Reply.error(404, "no such endpoint");
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            for (Route route : mRoutes) {
                Matcher path = route.path.matcher(exchange.getRequestURI().getPath());
                if (route.method.equals(exchange.getRequestMethod()) && path.matches()) {
                    Account user = mSessions.get(params.get("token"));
                    reply = route.signedIn && user == null ? Reply.error(401, "not signed in")
                            : route.endpoint.answer(new Call(path, params, exchange.getRequestHeaders().getFirst("Host"), user));
                    break;
                }
            }
        } catch (RuntimeException e) {
            reply = Reply.error(400, String.valueOf(e));
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, Object> user(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userPk", account.pk);
        user.put("firstName", account.firstName);
        user.put("lastName", account.lastName);
        return user;
    }

    private static Map<String, Object> profile(Account account) {
        Map<String, Object> profile = user(account);
        profile.put("likedAlbums", account.liked);
        return profile;
    }

    /** Signs in with the sign-in provider's account: the same e-mail is the same user. */
    private Reply connect(Call call) {
        String email = call.params.get("email");
        if (email == null || email.isEmpty()) {
            return Reply.error(400, "email is needed");
        }
        Account account = mAccountsByEmail.get(email);
        if (account == null) {
            account = new Account(mAccountsByPk.size() + 1, call.params.get("first_name"), call.params.get("last_name"));
            mAccountsByEmail.put(email, account);
            mAccountsByPk.put(account.pk, account);
        }
        String token = UUID.randomUUID().toString();
        mSessions.put(token, account);
        return Reply.json(Map.of("token", token, "profile", profile(account)));
    }

    private Reply like(Call call) {
        boolean like = call.path.group(2).equals("like");
        if (like) {
            call.user.liked.add(call.path.group(1));
        } else {
            call.user.liked.remove(call.path.group(1));
        }
        return Reply.json(Map.of("liked", like));
    }

    private Reply author(Call call) {
        Album album = mAlbums.get(call.path.group(1));
        return album == null ? Reply.error(404, "no such game") : Reply.json(user(album.author));
    }

    private Reply userGameData(Call call) {
        Album album = mAlbums.get(call.path.group(1));
        return album == null ? Reply.error(404, "no such game")
                : Reply.json(Map.of("authorFollowed", call.user.following.contains(album.author.pk)));
    }

    private Reply follow(Call call) {
        Account author = mAccountsByPk.get(Long.parseLong(call.path.group(1)));
        if (author == null) {
            return Reply.error(404, "no such user");
        }
        boolean follow = call.path.group(2).equals("follow");
        if (follow) {
            call.user.following.add(author.pk);
        } else {
            call.user.following.remove(author.pk);
        }
        return Reply.json(Map.of("followed", follow));
    }

    /** Keeps the challenge's total score and answers a page of the scores reported for this version. */
    private Reply challengeReport(Call call) {
        JsonObject report = GSON.fromJson(call.params.get("report"), JsonObject.class);
        String key = call.path.group(1) + "/" + call.path.group(2);
        List<Integer> scores = mChallengeScores.computeIfAbsent(key, k -> new ArrayList<>());
        scores.add(report.get("totalScore").getAsInt());
        scores.sort((a, b) -> b - a);
        StringBuilder page = new StringBuilder("<html><body><h1>Scores</h1><ol>");
        for (int score : scores) {
            page.append("<li>").append(score).append("</li>");
        }
        return Reply.html(page.append("</ol></body></html>").toString());
    }

    private Reply shareDescription(Call call) {
        String pk = call.path.group(1);
        Album album = mAlbums.get(pk);
        if (album == null) {
            return Reply.error(404, "no such game");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("description", album.name + " by " + album.author.firstName + " " + album.author.lastName);
        data.put("link", "http://" + call.host + "/games/" + pk + "/");
        data.put("author", user(album.author));
        return Reply.json(Map.of("data", data));
    }

    /** Saves a game: a new one gets a new store id, its author's own game keeps its id. */
    private Reply upload(Call call) {
        String pk = call.params.get("storePk");
        Album album = pk == null ? null : mAlbums.get(pk);
        if (album == null) {
            pk = String.valueOf(mNextAlbumPk++);
            album = new Album(call.user);
            mAlbums.put(pk, album);
        } else if (album.author != call.user) {
            return Reply.error(403, "not the author's game");
        }
        album.name = call.params.get("name");
        return Reply.json(Map.of("storePk", pk));
    }

    /** A user's page: the name and the games they uploaded. */
    private Reply profilePage(Call call) {
        Account account = mAccountsByPk.get(Long.parseLong(call.path.group(1)));
        if (account == null) {
            return Reply.error(404, "no such user");
        }
        StringBuilder page = new StringBuilder("<html><body><h1>" + account.firstName + " " + account.lastName + "</h1><ul>");
        for (Album album : mAlbums.values()) {
            if (album.author == account) {
                page.append("<li>").append(album.name).append("</li>");
            }
        }
        return Reply.html(page.append("</ul></body></html>").toString());
    }

    /** YouTube's video info: a stream of the clip in each quality this server has. */
    private Reply videoInfo(Call call) {
        String id = call.params.get("video_id");
        if (id == null || id.isEmpty()) {
            return Reply.error(400, "video_id is needed");
        }
        Map<String, String> streams = new LinkedHashMap<>();
        for (String quality : new String[]{"small", "medium"}) {
            streams.put(quality, "http://" + call.host + "/videos/" + id + "/" + quality + ".mp4");
        }
        return Reply.json(Map.of("streams", streams));
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0])).start();
        System.out.println("Stand-in server at " + server.address() + " (set -Dalvovan.server=" + server.address() + ")");
    }
}

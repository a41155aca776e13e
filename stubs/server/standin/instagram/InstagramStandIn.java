/*
 * Stands in for Instagram's private API (https://i.instagram.com/api/v1/), which can't be had
 * here: no real accounts, no network. It serves, on 127.0.0.1 and an ephemeral port, the
 * endpoints the app's request classes call, and computes every answer from a data file of users
 * (pk, username, full_name, password, profile_pic_url), who follows whom, media with their
 * likers, stories and direct messages. Follows and unfollows change the graph until stop().
 *
 * Point the app at it with System.setProperty("instagram.api.base", InstagramStandIn.baseUrl())
 * before the client's setup(). A test may cut off later followers pages, as a lost connection
 * would (breakLaterPagesForTest).
 */
package standin.instagram;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstagramStandIn {

    /** Followers and following lists are served in pages of this many users. */
    public static final int PAGE_SIZE = 3;

    private static final String API_PATH = "/api/v1/";
    private static final String SESSION_COOKIE = "sessionid";

    private static final Pattern FOLLOWERS = Pattern.compile("friendships/(\\d+)/followers/");
    private static final Pattern FOLLOWING = Pattern.compile("friendships/(\\d+)/following/");
    private static final Pattern CREATE = Pattern.compile("friendships/create/(\\d+)/");
    private static final Pattern DESTROY = Pattern.compile("friendships/destroy/(\\d+)/");
    private static final Pattern USERNAME_INFO = Pattern.compile("users/([^/]+)/usernameinfo/");
    private static final Pattern LIKERS = Pattern.compile("media/(\\d+)/likers/");

    private static InstagramStandIn running;

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    /** Users by username, in data-file order (which is also the order of followers lists). */
    private final Map<String, JsonNode> users = new LinkedHashMap<>();
    private final Map<Long, String> usernamesByPk = new HashMap<>();
    /** Whom each user follows, in the order the follows were made. */
    private final Map<String, Set<String>> following = new HashMap<>();
    private final JsonNode media;
    private final JsonNode stories;
    private final JsonNode messages;
    /** Session cookie value to username. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Test hook: while set, a followers page after the first is cut off unanswered. */
    private boolean laterPagesBroken;

    private InstagramStandIn(Path data) throws IOException {
        JsonNode root = mapper.readTree(Files.readAllBytes(data));
        for (JsonNode user : root.path("users")) {
            users.put(user.path("username").asText(), user);
            usernamesByPk.put(user.path("pk").asLong(), user.path("username").asText());
            following.put(user.path("username").asText(), new LinkedHashSet<>());
        }
        Iterator<Map.Entry<String, JsonNode>> follows = root.path("follows").fields();
        while (follows.hasNext()) {
            Map.Entry<String, JsonNode> entry = follows.next();
            for (JsonNode followed : entry.getValue()) {
                requireUser(followed.asText());
                requireUser(entry.getKey());
                following.get(entry.getKey()).add(followed.asText());
            }
        }
        media = root.path("media");
        stories = root.path("stories");
        messages = root.path("messages");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Loads the data file and serves it; a stand-in already running is stopped first. */
    public static synchronized InstagramStandIn start(Path data) throws IOException {
        stop();
        InstagramStandIn standIn = new InstagramStandIn(data);
        standIn.server.start();
        running = standIn;
        return standIn;
    }

    /** The API base of the running stand-in, ending with "/". */
    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + current().server.getAddress().getPort() + API_PATH;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Whether username currently follows otherUsername. */
    public static synchronized boolean follows(String username, String otherUsername) {
        InstagramStandIn standIn = current();
        synchronized (standIn) {
            Set<String> followed = standIn.following.get(username);
            return followed != null && followed.contains(otherUsername);
        }
    }

    /** Test hook only: true cuts off every later followers page, as a lost connection would. */
    public static synchronized void breakLaterPagesForTest(boolean broken) {
        InstagramStandIn standIn = current();
        synchronized (standIn) {
            standIn.laterPagesBroken = broken;
        }
    }

    private static InstagramStandIn current() {
        if (running == null) {
            throw new IllegalStateException("The Instagram stand-in is not running");
        }
        return running;
    }

    private void requireUser(String username) {
        if (!users.containsKey(username)) {
            throw new IllegalArgumentException("Unknown user in data: " + username);
        }
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (laterPagesBroken && FOLLOWERS.matcher(exchange.getRequestURI().getPath()).find()
                && exchange.getRequestURI().getRawQuery() != null) {
            exchange.close();
            return;
        }
        int code;
        ObjectNode reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(API_PATH)) {
                code = 404;
                reply = fail("Page not found");
            } else {
                Answer answer = route(exchange, path.substring(API_PATH.length()));
                code = answer.code;
                reply = answer.body;
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = fail("Server error: " + e);
        }
        byte[] bytes = mapper.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(HttpExchange exchange, String endpoint) throws IOException {
        String method = exchange.getRequestMethod();
        if (endpoint.equals("accounts/login/")) {
            return "POST".equals(method) ? login(exchange) : notAllowed();
        }
        String me = sessions.get(sessionCookie(exchange));
        if (me == null) {
            return new Answer(403, fail("login_required"));
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Matcher m;
        if ((m = FOLLOWERS.matcher(endpoint)).matches()) {
            return "GET".equals(method) ? page(m.group(1), query.get("max_id"), true) : notAllowed();
        }
        if ((m = FOLLOWING.matcher(endpoint)).matches()) {
            return "GET".equals(method) ? page(m.group(1), query.get("max_id"), false) : notAllowed();
        }
        if ((m = CREATE.matcher(endpoint)).matches()) {
            return "POST".equals(method) ? friendship(me, m.group(1), true) : notAllowed();
        }
        if ((m = DESTROY.matcher(endpoint)).matches()) {
            return "POST".equals(method) ? friendship(me, m.group(1), false) : notAllowed();
        }
        if ((m = USERNAME_INFO.matcher(endpoint)).matches()) {
            return "GET".equals(method) ? usernameInfo(m.group(1)) : notAllowed();
        }
        if ((m = LIKERS.matcher(endpoint)).matches()) {
            return "GET".equals(method) ? likers(Long.parseLong(m.group(1))) : notAllowed();
        }
        if (!"GET".equals(method)) {
            return notAllowed();
        }
        switch (endpoint) {
            case "friendships/autocomplete_user_list/":
                return autocomplete(me);
            case "direct_v2/inbox/":
                return inbox(me);
            case "news/inbox/":
                return news(me);
            case "feed/reels_tray/":
                return reelsTray(me);
            default:
                return new Answer(404, fail("Page not found"));
        }
    }

    // ---- endpoints ----

    private Answer login(HttpExchange exchange) throws IOException {
        JsonNode body;
        try (InputStream in = exchange.getRequestBody()) {
            body = mapper.readTree(in);
        } catch (IOException e) {
            body = null;
        }
        if (body == null || !body.hasNonNull("username") || !body.hasNonNull("password")) {
            return new Answer(400, fail("Invalid parameters"));
        }
        String username = body.get("username").asText().trim().toLowerCase();
        JsonNode user = users.get(username);
        if (user == null) {
            ObjectNode reply = fail("The username you entered doesn't appear to belong to an account."
                    + " Please check your username and try again.");
            reply.put("error_type", "invalid_user");
            return new Answer(400, reply);
        }
        if (!user.path("password").asText().equals(body.get("password").asText())) {
            ObjectNode reply = fail("The password you entered is incorrect. Please try again.");
            reply.put("error_type", "bad_password");
            return new Answer(400, reply);
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, username);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
        ObjectNode reply = ok();
        reply.set("logged_in_user", summary(username));
        return new Answer(200, reply);
    }

    private Answer page(String pk, String maxId, boolean followers) {
        String owner = usernamesByPk.get(Long.parseLong(pk));
        if (owner == null) {
            return new Answer(404, fail("User not found"));
        }
        int offset = 0;
        if (maxId != null) {
            try {
                offset = Integer.parseInt(maxId);
            } catch (NumberFormatException e) {
                offset = -1;
            }
            if (offset < 0) {
                return new Answer(400, fail("Invalid max_id"));
            }
        }
        List<String> all = followers ? followersOf(owner) : new ArrayList<>(following.get(owner));
        ObjectNode reply = ok();
        ArrayNode list = reply.putArray("users");
        int end = Math.min(all.size(), offset + PAGE_SIZE);
        for (int i = offset; i < end; i++) {
            list.add(summary(all.get(i)));
        }
        boolean more = end < all.size();
        reply.put("big_list", more);
        reply.put("page_size", PAGE_SIZE);
        if (more) {
            reply.put("next_max_id", String.valueOf(end));
        }
        return new Answer(200, reply);
    }

    private Answer friendship(String me, String pk, boolean follow) {
        String other = usernamesByPk.get(Long.parseLong(pk));
        if (other == null) {
            return new Answer(404, fail("User not found"));
        }
        if (other.equals(me)) {
            return new Answer(400, fail("You can't follow yourself."));
        }
        if (follow) {
            following.get(me).add(other);
        } else {
            following.get(me).remove(other);
        }
        ObjectNode reply = ok();
        ObjectNode status = reply.putObject("friendship_status");
        status.put("following", following.get(me).contains(other));
        status.put("followed_by", following.get(other).contains(me));
        return new Answer(200, reply);
    }

    private Answer usernameInfo(String rawUsername) {
        String username = URLDecoder.decode(rawUsername, StandardCharsets.UTF_8).trim().toLowerCase();
        if (!users.containsKey(username)) {
            return new Answer(404, fail("User not found"));
        }
        ObjectNode user = summary(username);
        user.put("follower_count", followersOf(username).size());
        user.put("following_count", following.get(username).size());
        int mediaCount = 0;
        for (JsonNode item : media) {
            if (item.path("owner").asText().equals(username)) {
                mediaCount++;
            }
        }
        user.put("media_count", mediaCount);
        ObjectNode reply = ok();
        reply.set("user", user);
        return new Answer(200, reply);
    }

    private Answer autocomplete(String me) {
        ObjectNode reply = ok();
        ArrayNode list = reply.putArray("users");
        for (String followed : following.get(me)) {
            list.add(summary(followed));
        }
        reply.put("expires", System.currentTimeMillis() / 1000 + 3600);
        return new Answer(200, reply);
    }

    private Answer likers(long mediaId) {
        for (JsonNode item : media) {
            if (item.path("id").asLong() == mediaId) {
                ObjectNode reply = ok();
                ArrayNode list = reply.putArray("users");
                for (JsonNode liker : item.path("likers")) {
                    list.add(summary(liker.asText()));
                }
                reply.put("user_count", list.size());
                return new Answer(200, reply);
            }
        }
        return new Answer(404, fail("Media not found"));
    }

    /** The direct threads of me: one per other party, newest thread and newest item first. */
    private Answer inbox(String me) {
        Map<String, List<JsonNode>> threads = new LinkedHashMap<>();
        List<JsonNode> sorted = new ArrayList<>();
        messages.forEach(sorted::add);
        sorted.sort((a, b) -> Long.compare(b.path("timestamp").asLong(), a.path("timestamp").asLong()));
        for (JsonNode message : sorted) {
            String from = message.path("from").asText();
            String to = message.path("to").asText();
            if (from.equals(me) || to.equals(me)) {
                threads.computeIfAbsent(from.equals(me) ? to : from, k -> new ArrayList<>()).add(message);
            }
        }
        ObjectNode reply = ok();
        ObjectNode inbox = reply.putObject("inbox");
        ArrayNode list = inbox.putArray("threads");
        int unseen = 0;
        long myPk = pk(me);
        for (Map.Entry<String, List<JsonNode>> entry : threads.entrySet()) {
            long otherPk = pk(entry.getKey());
            ObjectNode thread = list.addObject();
            thread.put("thread_id", Math.min(myPk, otherPk) + "_" + Math.max(myPk, otherPk));
            thread.putArray("users").add(summary(entry.getKey()));
            ArrayNode items = thread.putArray("items");
            for (JsonNode message : entry.getValue()) {
                ObjectNode item = items.addObject();
                item.put("user_id", pk(message.path("from").asText()));
                item.put("timestamp", message.path("timestamp").asLong());
                item.put("item_type", "text");
                item.put("text", message.path("text").asText());
            }
            if (!entry.getValue().get(0).path("from").asText().equals(me)) {
                unseen++;
            }
        }
        inbox.put("unseen_count", unseen);
        return new Answer(200, reply);
    }

    /** Recent activity of me: who follows me and who liked my media. */
    private Answer news(String me) {
        ObjectNode reply = ok();
        ArrayNode list = reply.putArray("stories");
        for (String follower : followersOf(me)) {
            ObjectNode story = list.addObject();
            story.put("story_type", "follow");
            story.put("text", follower + " started following you.");
            story.set("user", summary(follower));
        }
        for (JsonNode item : media) {
            if (!item.path("owner").asText().equals(me)) {
                continue;
            }
            for (JsonNode liker : item.path("likers")) {
                ObjectNode story = list.addObject();
                story.put("story_type", "like");
                story.put("text", liker.asText() + " liked your post.");
                story.set("user", summary(liker.asText()));
                story.put("media_id", item.path("id").asLong());
            }
        }
        return new Answer(200, reply);
    }

    /** The stories of the accounts me follows, in following order. */
    private Answer reelsTray(String me) {
        ObjectNode reply = ok();
        ArrayNode tray = reply.putArray("tray");
        for (String followed : following.get(me)) {
            for (JsonNode story : stories) {
                if (!story.path("user").asText().equals(followed)) {
                    continue;
                }
                ObjectNode entry = tray.addObject();
                entry.put("id", pk(followed));
                entry.set("user", summary(followed));
                ArrayNode items = entry.putArray("items");
                long latest = 0;
                for (JsonNode item : story.path("items")) {
                    ObjectNode out = items.addObject();
                    out.put("id", item.path("id").asText() + "_" + pk(followed));
                    out.put("taken_at", item.path("taken_at").asLong());
                    latest = Math.max(latest, item.path("taken_at").asLong());
                }
                entry.put("latest_reel_media", latest);
            }
        }
        return new Answer(200, reply);
    }

    // ---- helpers ----

    /** The users following owner, in data-file order. */
    private List<String> followersOf(String owner) {
        List<String> result = new ArrayList<>();
        for (String username : users.keySet()) {
            if (following.get(username).contains(owner)) {
                result.add(username);
            }
        }
        return result;
    }

    private long pk(String username) {
        return users.get(username).path("pk").asLong();
    }

    private ObjectNode summary(String username) {
        JsonNode user = users.get(username);
        ObjectNode node = mapper.createObjectNode();
        node.put("pk", user.path("pk").asLong());
        node.put("username", username);
        node.put("full_name", user.path("full_name").asText());
        node.put("profile_pic_url", user.path("profile_pic_url").asText());
        // Every user is reported as public, whatever the data file says, whereas Instagram lets an
        // account be private and reports it as such.
        node.put("is_private", false);
        return node;
    }

    private ObjectNode ok() {
        ObjectNode node = mapper.createObjectNode();
        node.put("status", "ok");
        return node;
    }

    private ObjectNode fail(String message) {
        ObjectNode node = mapper.createObjectNode();
        node.put("status", "fail");
        node.put("message", message);
        return node;
    }

    private Answer notAllowed() {
        return new Answer(405, fail("Method not allowed"));
    }

    private static String sessionCookie(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return result;
        }
        for (String part : rawQuery.split("&")) {
            String[] pair = part.split("=", 2);
            result.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        return result;
    }

    private static final class Answer {
        final int code;
        final ObjectNode body;

        Answer(int code, ObjectNode body) {
            this.code = code;
            this.body = body;
        }
    }
}

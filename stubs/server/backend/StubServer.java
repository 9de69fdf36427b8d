/**
 * Stands in for the app's REST backend: answers on 127.0.0.1 the paths InteractiveSDK builds from
 * its base url, from stubs/server/data.json and from what earlier requests stored (users, OTPs,
 * favorites, likes, live streams, received events). Media paths in the data file point at this
 * server, which draws a small PNG or a silent WAV for them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private final HttpServer http;
    private final String url;
    private final JsonObject data;
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, JsonObject> programs = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<String, Map<String, String>> likes = new HashMap<>();
    private final Set<String> liveStreams = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Random random = new Random();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8);
        data = JsonParser.parseString(text.replace("\"/media/", "\"" + url + "media/")).getAsJsonObject();
        select(data.getAsJsonArray("channels"), new HashSet<>(), true, channels);
        for (JsonElement e : data.getAsJsonArray("programs")) {
            programs.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** The code last sent to a phone or email: the SMS and mail this stand-in does not send. */
    public synchronized String otp(String phoneOrEmail) {
        return otps.get(phoneOrEmail);
    }

    private long likeCount(String conversationId) {
        return likes.getOrDefault(conversationId, new HashMap<>()).values().stream().filter(v -> v.equals("1") || v.equals("true")).count();
    }

    // One request at a time: the handlers share the stored state.
    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("media/")) {
            byte[] bytes = uploads.get(path);
            if (bytes == null && path.endsWith(".png")) {
                bytes = png(path.hashCode());
            } else if (bytes == null && path.endsWith(".wav")) {
                bytes = wav();
            }
            send(ex, bytes == null ? 404 : 200, path.endsWith(".wav") ? "audio/wav" : "image/png", bytes == null ? new byte[0] : bytes);
            return;
        }
        int status = 200;
        JsonObject reply;
        try {
            reply = answer(path, params(ex, body), body);
        } catch (RuntimeException e) {
            status = 400;
            reply = reply(status, String.valueOf(e));
        }
        if (reply == null) {
            status = 404;
            reply = reply(status, "no such path");
        }
        send(ex, status, "application/json", reply.toString().getBytes(UTF_8));
    }

    private JsonObject answer(String path, Map<String, String> p, byte[] body) {
        String me = String.valueOf(p.get("app_user_id"));
        Map<String, String> user = users.get(me);
        if (user != null && !user.get("apikey").equals(p.get("apikey"))) {
            user = null;
        }
        switch (path) {
            case "api/app/config":
                return ok(data.getAsJsonObject("config"));
            case "api/v5/init": {
                JsonObject r = ok(data.getAsJsonObject("config"));
                r.addProperty("registered", user != null);
                return user == null ? r : profile(r, user);
            }
            case "api/v3/users/emailSignUp":
                if (find("email", p.get("email")) != null) {
                    return reply(409, "email already registered");
                }
                return profile(ok(null), newUser(p.get("email"), p.get("password"), p.getOrDefault("phone", "")));
            case "api/v3/users/emailLoginIn": {
                Map<String, String> u = find("email", p.get("email"));
                if (u == null || !u.get("password").equals(p.get("password"))) {
                    return reply(401, "wrong email or password");
                }
                return profile(ok(null), u);
            }
            case "api/users/update/verifyPhone":
            case "api/users/update/verifyEmail": {
                String to = path.endsWith("Phone") ? p.get("phone_number") : p.get("email");
                otps.put(to, String.format("%04d", random.nextInt(10000)));
                return reply(200, "OTP sent to " + to);
            }
            case "api/v3/users/authenticatePhone": {
                String phone = null;
                for (Map.Entry<String, String> e : otps.entrySet()) {
                    if (e.getValue().equals(p.get("otp")) && (!p.containsKey("phone_number") || e.getKey().equals(p.get("phone_number")))) {
                        phone = e.getKey();
                    }
                }
                if (phone == null) {
                    return reply(401, "wrong OTP");
                }
                Map<String, String> u = find("phone", phone);
                return profile(ok(null), u != null ? u : newUser("", "", phone));
            }
            case "api/users/resetPassword":
            case "api/users/forgotPassword": {
                String who = p.get("phone_or_email");
                if (!p.get("sms_or_email_otp").equals(otps.get(who))) {
                    return reply(401, "wrong OTP");
                }
                Map<String, String> u = find("email", who);
                if (u == null) {
                    u = find("phone", who);
                }
                if (u == null) {
                    return reply(404, "no user with " + who);
                }
                if (p.containsKey("password")) {
                    u.put("password", p.get("password"));
                }
                return profile(ok(null), u);
            }
            case "api/users/changePassword":
                if (user == null || !user.get("password").equals(p.get("old_password")) || p.get("new_password") == null) {
                    return reply(401, "wrong user or password");
                }
                user.put("password", p.get("new_password"));
                return reply(200, "password changed");
            case "api/v3/users/editProfile":
                if (user == null) {
                    return reply(401, "unknown user");
                }
                for (String key : new String[]{"first_name", "email"}) {
                    if (p.containsKey(key)) {
                        user.put(key, p.get(key));
                    }
                }
                if (p.containsKey("fileToUpload")) {
                    user.put("profile_pic_url", p.get("fileToUpload"));
                }
                return profile(ok(null), user);
            case "api/folder/all":
                return list(data.getAsJsonArray("channels"));
            case "api/folder/content": {
                Set<String> ids = new HashSet<>();
                for (String id : p.getOrDefault("folder_ids", "").split(",")) {
                    if (!id.isEmpty()) {
                        ids.add(id);
                    }
                }
                Map<String, JsonObject> chosen = new HashMap<>();
                select(data.getAsJsonArray("channels"), ids, ids.isEmpty(), chosen);
                JsonArray items = new JsonArray();
                for (JsonObject program : programs.values()) {
                    if (chosen.containsKey(channelId(program))) {
                        items.add(item(program));
                    }
                }
                return page(items, p);
            }
            case "api/v5/programs": {
                JsonObject program = programs.get(p.get("program_id"));
                if (program == null) {
                    return reply(404, "no such program");
                }
                JsonObject r = ok(null);
                r.addProperty("program_id", program.get("id").getAsString());
                r.addProperty("program_name", program.get("name").getAsString());
                r.add("content_url", program.get("content_url"));
                r.add("thumbnail", program.get("thumbnail"));
                if (program.has("video")) {
                    for (Map.Entry<String, JsonElement> e : program.getAsJsonObject("video").entrySet()) {
                        r.add(e.getKey(), flat(e.getValue()));
                    }
                }
                return r;
            }
            case "api/v5/programs/details": {
                JsonObject program = programs.get(p.get("program_id"));
                if (program == null) {
                    return reply(404, "no such program");
                }
                Set<String> fans = favorites.getOrDefault(p.get("program_id"), new HashSet<>());
                JsonObject r = ok(null);
                r.addProperty("program_id", p.get("program_id"));
                r.add("nbr_views", program.get("nbr_views"));
                r.addProperty("nbr_conversations", String.valueOf(chats(p.get("program_id"), null, me).size()));
                r.addProperty("nbr_favorites", fans.size());
                r.addProperty("favorite", fans.contains(me));
                return r;
            }
            case "api/folder/content/today": {
                String day = p.getOrDefault("date", LocalDate.now(ZoneOffset.UTC).toString());
                JsonArray list = new JsonArray();
                for (JsonObject channel : channels.values()) {
                    JsonArray today = new JsonArray();
                    for (JsonObject program : programs.values()) {
                        if (channelId(program).equals(channel.get("id").getAsString()) && program.get("start_time").getAsString().startsWith(day)) {
                            today.add(item(program));
                        }
                    }
                    if (today.size() > 0) {
                        JsonObject epg = new JsonObject();
                        epg.add("channel_id", channel.get("id"));
                        epg.add("channel_name", channel.get("name"));
                        epg.add("logoUrl", channel.get("logoUrl"));
                        epg.add("programs", today);
                        list.add(epg);
                    }
                }
                return list(list);
            }
            case "api/v3/prefixProgramSearches":
            case "api/v3/programSearches": {
                String query = p.get("query").toLowerCase();
                JsonArray items = new JsonArray();
                for (JsonObject program : programs.values()) {
                    String name = program.get("name").getAsString().toLowerCase();
                    String synopsis = program.has("synopsis") ? program.get("synopsis").getAsString().toLowerCase() : "";
                    if (path.contains("prefix") ? name.startsWith(query) : name.contains(query) || synopsis.contains(query)) {
                        items.add(item(program));
                    }
                }
                return list(items);
            }
            case "api/programs/description": {
                JsonObject program = programs.get(p.get("program_id"));
                if (program == null || !program.has("description")) {
                    return reply(404, "no description for " + p.get("program_id"));
                }
                JsonObject r = ok(null);
                r.addProperty("program_id", p.get("program_id"));
                r.add("description", program.get("description"));
                return r;
            }
            case "api/folder/popularAmongFriends": {
                List<String> ids = new ArrayList<>(favorites.keySet());
                ids.removeIf(id -> favorites.get(id).isEmpty());
                ids.sort((a, b) -> favorites.get(b).size() - favorites.get(a).size());
                JsonArray items = new JsonArray();
                for (String id : ids) {
                    JsonObject item = item(programs.get(id));
                    item.addProperty("nbr_favorites", favorites.get(id).size());
                    items.add(item);
                }
                return list(items);
            }
            case "api/programs/favorite": {
                if (!programs.containsKey(p.get("program_id"))) {
                    return reply(404, "no such program");
                }
                Set<String> fans = favorites.computeIfAbsent(p.get("program_id"), k -> new HashSet<>());
                if (!fans.add(me)) {
                    fans.remove(me);
                }
                JsonObject r = ok(null);
                r.addProperty("program_id", p.get("program_id"));
                r.addProperty("favorite", fans.contains(me));
                r.addProperty("nbr_favorites", fans.size());
                return r;
            }
            case "api/comments/like": {
                boolean found = false;
                for (JsonElement chat : chats(p.get("program_id"), null, me)) {
                    found |= chat.getAsJsonObject().get("conversation_id").getAsString().equals(p.get("conversation_id"));
                }
                if (!found) {
                    return reply(404, "no such conversation");
                }
                Map<String, String> votes = likes.computeIfAbsent(p.get("conversation_id"), k -> new HashMap<>());
                votes.put(me, p.get("like"));
                JsonObject r = ok(null);
                r.addProperty("conversation_id", p.get("conversation_id"));
                r.addProperty("like", p.get("like"));
                r.addProperty("nbr_likes", likeCount(p.get("conversation_id")));
                return r;
            }
            case "api/v3/feeds": {
                if (!programs.containsKey(p.get("program_id"))) {
                    return reply(404, "no such program");
                }
                JsonObject feed = list(chats(p.get("program_id"), null, me));
                feed.remove("responseCode");
                feed.remove("responseMessage");
                feed.addProperty("program_id", p.get("program_id"));
                JsonObject r = ok(null);
                r.add("data", feed);
                return r;
            }
            case "api/v3/notifications":
                return page(data.getAsJsonArray("notifications"), p);
            case "api/AllChats": {
                Map<String, JsonElement> last = new LinkedHashMap<>();
                for (JsonElement chat : chats(p.get("program_id"), null, me)) {
                    last.put(chat.getAsJsonObject().get("app_user_id").getAsString(), chat);
                }
                JsonArray items = new JsonArray();
                last.values().forEach(items::add);
                return page(items, p);
            }
            case "api/chats":
                return page(chats(p.get("program_id"), p.get("dest_app_user"), me), p);
            case "api/gamification/V2/programLeaderBoards": {
                Map<String, JsonObject> board = new LinkedHashMap<>();
                for (JsonElement e : data.getAsJsonArray("scores")) {
                    JsonObject score = e.getAsJsonObject();
                    if (score.get("program_id").getAsString().equals(p.get("program_id")) && score.get("ad_campaign_id").getAsString().equals(p.get("ad_campaign_id"))) {
                        board.put(score.get("app_user_id").getAsString(), score.deepCopy());
                    }
                }
                return list(ranked(board));
            }
            case "api/coupons":
                return list(data.getAsJsonArray("coupons"));
            case "api/gamification/V3/userWalls": {
                JsonArray wall = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("scores")) {
                    if (e.getAsJsonObject().get("app_user_id").getAsString().equals(p.get("friend_app_user_id"))) {
                        wall.add(e);
                    }
                }
                JsonObject r = list(wall);
                r.addProperty("app_user_id", p.get("friend_app_user_id"));
                JsonObject total = totals().get(p.get("friend_app_user_id"));
                r.addProperty("points", total == null ? 0 : total.get("points").getAsInt());
                return r;
            }
            case "api/gamification/V2/globalLeaderBoards": {
                JsonArray board = ranked(totals());
                JsonObject r = list(board);
                for (JsonElement e : board) {
                    if (e.getAsJsonObject().get("app_user_id").getAsString().equals(p.get("friend_app_user_id"))) {
                        r.add("friend_rank", e.getAsJsonObject().get("rank"));
                    }
                }
                return r;
            }
            case "api/livestream": {
                String stream = url + "media/live/" + UUID.randomUUID() + ".m3u8";
                liveStreams.add(stream);
                JsonObject r = ok(null);
                r.addProperty("live_stream_url", stream);
                r.addProperty("program_name", p.get("program_name"));
                r.addProperty("channel_name", p.get("channel_name"));
                return r;
            }
            case "api/livestream/terminate":
                return liveStreams.remove(p.get("live_stream_url")) ? reply(200, "live stream ended") : reply(404, "no such live stream");
            case "api/log/events/v1/grouped": {
                int count = 0;
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonArray()) {
                        for (JsonElement event : e.getValue().getAsJsonArray()) {
                            JsonObject kept = JsonParser.parseString(event.getAsString()).getAsJsonObject();
                            kept.addProperty("log_type", e.getKey());
                            events.add(kept);
                            count++;
                        }
                    }
                }
                JsonObject r = ok(null);
                r.addProperty("count", count);
                return r;
            }
            default:
                return null;
        }
    }

    /** Puts into out the channels (at any depth) named in ids, or all if all, with their sub-channels. */
    private static void select(JsonArray level, Set<String> ids, boolean all, Map<String, JsonObject> out) {
        for (JsonElement e : level) {
            JsonObject channel = e.getAsJsonObject();
            boolean chosen = all || ids.contains(channel.get("id").getAsString());
            if (chosen) {
                out.put(channel.get("id").getAsString(), channel);
            }
            if (channel.has("subChannels")) {
                select(channel.getAsJsonArray("subChannels"), ids, chosen, out);
            }
        }
    }

    private static String channelId(JsonObject program) {
        return program.get("channel_id").getAsString();
    }

    /** A program as a list entry: its chat count and its channel's name and logo added, nested JSON as a string. */
    private JsonObject item(JsonObject program) {
        JsonObject item = new JsonObject();
        for (Map.Entry<String, JsonElement> e : program.entrySet()) {
            if (!e.getKey().equals("description") && !e.getKey().equals("video")) {
                item.add(e.getKey(), flat(e.getValue()));
            }
        }
        item.addProperty("nbr_conversations", String.valueOf(chats(program.get("id").getAsString(), null, "").size()));
        item.add("channel_name", channels.get(channelId(program)).get("name"));
        item.add("channel_logo_url", channels.get(channelId(program)).get("logoUrl"));
        return item;
    }

    /** The models hold nested JSON objects (caller tunes, personalization) as strings. */
    private static JsonElement flat(JsonElement value) {
        return value.isJsonObject() ? new JsonPrimitive(value.toString()) : value;
    }

    /** Chats of a program, either all or those between the caller and with. */
    private JsonArray chats(String programId, String with, String me) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("chats")) {
            JsonObject chat = e.getAsJsonObject().deepCopy();
            String from = chat.get("app_user_id").getAsString();
            if (chat.get("program_id").getAsString().equals(programId) && (with == null || from.equals(with) || from.equals(me))) {
                chat.addProperty("is_mine", from.equals(me));
                chat.addProperty("nbr_likes", likeCount(chat.get("conversation_id").getAsString()));
                list.add(chat);
            }
        }
        return list;
    }

    private Map<String, JsonObject> totals() {
        Map<String, JsonObject> totals = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("scores")) {
            JsonObject score = e.getAsJsonObject();
            JsonObject total = totals.computeIfAbsent(score.get("app_user_id").getAsString(), k -> new JsonObject());
            total.add("app_user_id", score.get("app_user_id"));
            total.add("name", score.get("name"));
            total.addProperty("points", (total.has("points") ? total.get("points").getAsInt() : 0) + score.get("points").getAsInt());
        }
        return totals;
    }

    private static JsonArray ranked(Map<String, JsonObject> scores) {
        List<JsonObject> sorted = new ArrayList<>(scores.values());
        sorted.sort((a, b) -> b.get("points").getAsInt() - a.get("points").getAsInt());
        JsonArray list = new JsonArray();
        for (JsonObject score : sorted) {
            score.addProperty("rank", list.size() + 1);
            list.add(score);
        }
        return list;
    }

    private Map<String, String> newUser(String email, String password, String phone) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("app_user_id", String.valueOf(1001 + users.size()));
        u.put("apikey", UUID.randomUUID().toString());
        u.put("email", email);
        u.put("password", password);
        u.put("phone", phone);
        users.put(u.get("app_user_id"), u);
        return u;
    }

    private Map<String, String> find(String key, String value) {
        for (Map<String, String> u : users.values()) {
            if (u.get(key).equals(value)) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject profile(JsonObject reply, Map<String, String> user) {
        user.forEach((k, v) -> {
            if (!k.equals("password")) {
                reply.addProperty(k, v);
            }
        });
        return reply;
    }

    private static JsonObject reply(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("responseCode", code);
        r.addProperty("responseMessage", message);
        return r;
    }

    private static JsonObject ok(JsonObject fields) {
        JsonObject r = reply(200, "success");
        if (fields != null) {
            fields.entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        }
        return r;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject r = ok(null);
        r.add("list", items);
        r.addProperty("count", items.size());
        return r;
    }

    /** Page number page (from 0) of limit items, with the next page's number and the total. */
    private static JsonObject page(JsonArray items, Map<String, String> p) {
        int limit = Integer.parseInt(p.get("limit"));
        int page = Integer.parseInt(p.get("page"));
        JsonArray part = new JsonArray();
        for (int i = page * limit; i < Math.min(items.size(), (page + 1) * limit); i++) {
            part.add(items.get(i));
        }
        JsonObject r = list(part);
        r.addProperty("next_page", page + 1);
        r.addProperty("count", items.size());
        return r;
    }

    /** Query string plus a form-urlencoded, JSON or multipart body; an uploaded file becomes its url here. */
    private Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, UTF_8), p);
        } else if (type.startsWith("multipart/form-data")) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(ISO_8859_1);
                String name = attribute(part.substring(0, split), "name");
                String file = attribute(part.substring(0, split), "filename");
                if (file == null) {
                    p.put(name, new String(content, UTF_8));
                } else {
                    String path = "media/uploads/" + (uploads.size() + 1) + "-" + file;
                    uploads.put(path, content);
                    p.put(name, url + path);
                }
            }
        }
        return p;
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static void form(String text, Map<String, String> p) {
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static byte[] png(int colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, colour);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One second of 8 kHz 8-bit mono silence. */
    private static byte[] wav() {
        ByteBuffer b = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + 8000).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(ISO_8859_1)).putInt(8000);
        while (b.hasRemaining()) {
            b.put((byte) 0x80);
        }
        return b.array();
    }
}

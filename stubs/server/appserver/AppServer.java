// Stand-in for the app's own web API (the server behind com.cylerix.core.api.ApiDataService) and
// the Giphy-like sticker search: a small HTTP server on 127.0.0.1 built from the app's callers.
// It serves only the endpoints that the jobs call, from the catalog in stubs/server/data and the
// state it keeps (users, tokens, wealth, daily sign-ins, points and rewards, task progress, messages,
// template feedback, analytics events); it checks
// each request's signature as CoreServiceModule.buildRequestHead and analytics.SignedRequest
// make it, and serves the files that the catalog names under /files/.
// Run: java -cp <test classes>:<gson> appserver.AppServer [port] [data dir] [app key]
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class AppServer {
    public static final int OK = 0;
    public static final int BAD_SIGN = 40001;
    public static final int BAD_TOKEN = 40002;
    public static final int ALREADY_SIGNED = 40003;
    public static final int NOT_PAID = 40004;
    public static final int BAD_INVITE = -5011; // the codes BenefitInvitationCodeActivity tells apart
    public static final int INVITE_USED = -5017;
    public static final int NO_POINTS = -5013; // the code RewardExchangePresenter hands on, for BenefitRewardFragment's hint
    public static final int UNKNOWN = 40400;
    public static final int INVITE_POINTS = 50;

    public static class User {
        public long id;
        public String deviceId;
        public String token;
        public long joinTime;
        public int points;
        public String invitedBy;
        public long worksCount;
        public long draftCount;
        public long vipExpire;
        public String fcmToken;
        public final List<Long> signDays = new ArrayList<>();
        public final List<JsonObject> pointHistory = new ArrayList<>();
        public final List<JsonObject> messages = new ArrayList<>();
        /** How often the user did each task of welfare.taskInfo, by type (5: an invite code taken). */
        public final Map<Integer, Integer> tasksDone = new HashMap<>();
    }

    /** Template feedback as TemplateModule.sendTemplateFeedback sends it. */
    public final List<JsonObject> templateFeedback = new ArrayList<>();
    public final HttpServer http;
    public final File dataDir;
    public final String appKey;
    public final JsonObject catalog;
    public final Map<String, User> usersByDevice = new HashMap<>();
    public final Map<String, User> usersByToken = new HashMap<>();
    public final List<JsonObject> events = new ArrayList<>();
    public long nextUserId = 10001;
    public long nextMsgId = 1;

    public AppServer(int port, File dataDir, String appKey) throws IOException {
        this.dataDir = dataDir;
        this.appKey = appKey;
        this.catalog = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "catalog.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static AppServer start(int port, File dataDir, String appKey) throws IOException {
        AppServer server = new AppServer(port, dataDir, appKey);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The catalog's entry under the key, its "{base}" placeholders pointing at this server. */
    private JsonElement fromCatalog(String key) {
        return JsonParser.parseString(catalog.get(key).toString().replace("{base}", baseUrl()));
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized User user(long id) {
        for (User user : usersByDevice.values()) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        AppServer server = start(port, data, args.length > 2 ? args[2] : "cylerix-videoeditor");
        System.out.println("app server at " + server.baseUrl());
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                File file = new File(new File(dataDir, "files"), path.substring("/files/".length()));
                if (!file.isFile() || !file.getParentFile().equals(new File(dataDir, "files"))) {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                }
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject answer;
            synchronized (this) {
                answer = path.equals("/agent/report") ? report(body) : api(exchange, path,
                        body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
            }
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static JsonObject result(int code, String msg, JsonElement datasets) {
        JsonObject object = new JsonObject();
        object.addProperty("code", code);
        object.addProperty("msg", msg);
        object.add("datasets", datasets);
        return object;
    }

    public static JsonObject ok(JsonElement datasets) {
        return result(OK, "ok", datasets);
    }

    /** Analytics: the body is a SignedRequest; its sign is the md5 over the sorted fields and the key. */
    public JsonObject report(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        StringBuilder property = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry : request.getAsJsonObject("property").entrySet()) {
            property.append(property.length() > 0 ? "," : "").append(entry.getKey()).append('=').append(entry.getValue().getAsString());
        }
        String source = "app_id=" + request.get("app_id").getAsString() + "nonce_str=" + request.get("nonce_str").getAsString()
                + "property={" + property + "}sign_type=" + request.get("sign_type").getAsString()
                + "source=" + request.get("source").getAsString() + "timestamp=" + request.get("timestamp").getAsString() + appKey;
        if (!md5(source).equalsIgnoreCase(request.get("sign").getAsString())) {
            return result(BAD_SIGN, "bad sign", null);
        }
        for (JsonElement event : request.getAsJsonArray("data")) {
            events.add(event.getAsJsonObject());
        }
        return ok(null);
    }

    public JsonObject api(HttpExchange exchange, String path, JsonObject params) {
        String base = exchange.getRequestHeaders().getFirst("base");
        String nonce = exchange.getRequestHeaders().getFirst("nonce");
        String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
        String sign = exchange.getRequestHeaders().getFirst("sign");
        if (path.startsWith("/v1/")) {
            return giphy(path, exchange.getRequestURI().getQuery());
        }
        String raw = exchange.getRequestURI().toString(); // the ad library asks for base + "/adv/...": "//adv/..." reads as a host
        if (raw.matches("/+adv/v2/\\w+")) { // the ad server: {code, data} from the catalog's "adv.v2.<name>", signed as ADHttpBuild signs
            String key = raw.replaceFirst("^/+", "").replace('/', '.');
            JsonObject answer = new JsonObject();
            boolean signed = sign != null && sign.equals(md5(base + timestamp + nonce + appKey));
            answer.addProperty("code", !signed ? BAD_SIGN : catalog.has(key) ? OK : UNKNOWN);
            if (signed && catalog.has(key)) {
                answer.add("data", fromCatalog(key));
            }
            return answer;
        }
        if (base == null || sign == null || !sign.equals(md5("base=" + base + "&nonce=" + nonce + "&timestamp=" + timestamp
                + "&key=" + appKey).toUpperCase())) {
            return result(BAD_SIGN, "bad sign", null);
        }
        if (path.equals("/enter/init")) {
            return init(JsonParser.parseString(base).getAsJsonObject());
        }
        if (path.equals("/sys/templateFeedback")) {
            templateFeedback.add(params);
            return ok(new JsonObject());
        }
        if (path.startsWith("/sys/") || path.startsWith("/material/")) {
            return material(path, params, JsonParser.parseString(base).getAsJsonObject());
        }
        User user = usersByToken.get(exchange.getRequestHeaders().getFirst("token"));
        if (user == null) {
            return result(BAD_TOKEN, "token invalid", null);
        }
        switch (path) {
            case "/user/userWealth":
            case "/user/updateVersionWealth":
            case "/user/deductWealth":
                return ok(wealthRs(user));
            case "/welfare/taskInfo":
                return taskInfo(user);
            case "/pay/item":
            case "/welfare/rewardList":
            case "/shop/checkNewRecord":
                return material(path, params, new JsonObject());
            case "/pay/googleVerify":
                return result(NOT_PAID, "purchase not found", null);
            case "/welfare/signList":
                return ok(signInfo(user));
            case "/welfare/sign":
                return signIn(user, params);
            case "/welfare/getInviteCode":
                JsonObject invite = new JsonObject();
                invite.addProperty("code", inviteCode(user));
                return ok(invite);
            case "/welfare/exchangeReward":
                return exchange(user, params.get("type").getAsInt());
            case "/welfare/receiveReward":
                for (JsonElement task : catalog.getAsJsonObject("welfare.taskInfo").getAsJsonArray("list")) {
                    if (task.getAsJsonObject().get("type").getAsInt() == params.get("type").getAsInt()) {
                        int reward = task.getAsJsonObject().get("reward").getAsInt() * (params.has("is_double") && params.get("is_double").getAsInt() == 1 ? 2 : 1);
                        addPoints(user, 2, reward);
                        user.tasksDone.merge(params.get("type").getAsInt(), 1, Integer::sum);
                        JsonObject received = new JsonObject();
                        received.addProperty("point", reward);
                        return ok(received);
                    }
                }
                return result(UNKNOWN, "unknown task", null);
            case "/welfare/pointItemList":
                JsonObject history = new JsonObject();
                JsonArray items = new JsonArray();
                user.pointHistory.forEach(items::add);
                history.add("list", items);
                return ok(history);
            case "/welfare/setInviteCode":
                return redeem(user, params.has("code") ? params.get("code").getAsString() : "");
            case "/user/fcmToken":
                user.fcmToken = params.get("token").getAsString();
                return ok(new JsonObject());
            case "/user/updateWorksCount":
                user.worksCount = params.get("works_count").getAsLong();
                user.draftCount = params.get("draft_count").getAsLong();
                return ok(new JsonObject());
            case "/msg/sendMsg":
                return sendMsg(user, params);
            case "/msg/msgList":
                return msgList(user, params);
            case "/msg/checkNewMsg":
                JsonObject check = new JsonObject();
                check.addProperty("new_msg_id", user.messages.isEmpty() ? "0" : user.messages.get(user.messages.size() - 1).get("id").getAsString());
                return ok(check);
            default:
                return result(UNKNOWN, "unknown path " + path, null);
        }
    }

    public JsonObject init(JsonObject base) {
        String deviceId = base.has("device_id") && !base.get("device_id").isJsonNull() ? base.get("device_id").getAsString() : "";
        User user = usersByDevice.get(deviceId);
        boolean isNew = user == null;
        if (isNew) {
            user = new User();
            user.id = nextUserId++;
            user.deviceId = deviceId;
            user.joinTime = System.currentTimeMillis() / 1000;
            usersByDevice.put(deviceId, user);
        } else {
            usersByToken.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(user.token, user);
        JsonObject info = new JsonObject();
        info.addProperty("token", user.token);
        info.addProperty("domain", baseUrlOf());
        JsonObject u = new JsonObject();
        u.addProperty("id", user.id);
        u.addProperty("join_time", user.joinTime);
        u.addProperty("last_time", System.currentTimeMillis() / 1000);
        u.addProperty("is_new_user", isNew ? 1 : 0);
        u.addProperty("account_type", 0);
        info.add("user", u);
        info.add("userWealth", wealth(user));
        return ok(info);
    }

    public String baseUrlOf() {
        return baseUrl();
    }

    /** Nobody has paid here: no VIP, no low VIP, nothing left. */
    public JsonObject wealth(User user) {
        JsonObject w = new JsonObject();
        for (String key : new String[]{"sound_text_count", "template_count", "is_vip", "vip_expire_time", "vip_left_second",
                "is_low_vip", "low_vip_expire_time", "low_vip_left_second", "subscription_status"}) {
            w.addProperty(key, 0);
        }
        long now = System.currentTimeMillis() / 1000;
        if (user.vipExpire > now) {
            w.addProperty("is_vip", 1);
            w.addProperty("vip_expire_time", user.vipExpire);
            w.addProperty("vip_left_second", user.vipExpire - now);
        }
        return w;
    }

    public JsonObject wealthRs(User user) {
        JsonObject rs = new JsonObject();
        rs.addProperty("user_id", user.id);
        rs.add("userWealth", wealth(user));
        return rs;
    }

    public static long today() {
        return Math.floorDiv(System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis()), TimeUnit.DAYS.toMillis(1));
    }

    public JsonObject signInfo(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("server_time", System.currentTimeMillis() / 1000);
        info.addProperty("days", user.signDays.size());
        info.addProperty("point", user.points);
        info.addProperty("notice", "");
        JsonArray list = new JsonArray();
        JsonArray rewards = catalog.getAsJsonArray("sign_rewards");
        for (int i = 0; i < rewards.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("index", i + 1);
            item.addProperty("reward", rewards.get(i).getAsInt());
            item.addProperty("signed", i < user.signDays.size() ? 1 : 0);
            item.addProperty("sign_time", i < user.signDays.size() ? TimeUnit.DAYS.toSeconds(user.signDays.get(i)) : 0);
            item.addProperty("is_double", 0);
            list.add(item);
        }
        info.add("sign_list", list);
        return info;
    }

    public JsonObject signIn(User user, JsonObject params) {
        long today = today();
        if (user.signDays.contains(today)) {
            return result(ALREADY_SIGNED, "already signed in today", null);
        }
        JsonArray rewards = catalog.getAsJsonArray("sign_rewards");
        int reward = rewards.get(user.signDays.size() % rewards.size()).getAsInt();
        if (params.has("is_double") && params.get("is_double").getAsInt() == 1) {
            reward *= 2;
        }
        user.signDays.add(today);
        addPoints(user, 1, reward);
        JsonObject response = new JsonObject();
        response.addProperty("point", reward);
        return ok(response);
    }

    /** Points change with a line in the user's history: type 1 a gain, 2 a spending, unsigned points, and content
     *  the line's label in benefit_history_type (1 sign-in, 2 task, 3 invite, 4 exchange), as BenefitHistoryDataAdapter reads it. */
    public static void addPoints(User user, int content, int points) {
        user.points += points;
        JsonObject item = new JsonObject();
        item.addProperty("type", points < 0 ? 2 : 1);
        item.addProperty("point", Math.abs(points));
        item.addProperty("content", content);
        item.addProperty("create_time", System.currentTimeMillis() / 1000);
        user.pointHistory.add(0, item);
    }

    /** A reward of welfare.rewardList bought with points: type 1 is a day of VIP, type 2 three days. */
    public JsonObject exchange(User user, int type) {
        for (JsonElement item : catalog.getAsJsonObject("welfare.rewardList").getAsJsonArray("list")) {
            int cost = item.getAsJsonObject().get("reward").getAsInt();
            if (item.getAsJsonObject().get("type").getAsInt() == type) {
                if (user.points < cost) {
                    return result(NO_POINTS, "not enough points", null);
                }
                addPoints(user, 4, -cost);
                long now = System.currentTimeMillis() / 1000;
                user.vipExpire = Math.max(now, user.vipExpire) + TimeUnit.DAYS.toSeconds(type == 2 ? 3 : 1);
                JsonObject response = new JsonObject();
                response.addProperty("point", user.points);
                response.add("userWealth", wealth(user));
                return ok(response);
            }
        }
        return result(UNKNOWN, "unknown reward " + type, null);
    }

    /** The catalog's tasks with the user's progress: done complete_count times, complete once done total_count times. */
    public JsonObject taskInfo(User user) {
        JsonObject info = fromCatalog("welfare.taskInfo").getAsJsonObject();
        for (JsonElement item : info.getAsJsonArray("list")) {
            JsonObject task = item.getAsJsonObject();
            int done = user.tasksDone.getOrDefault(task.get("type").getAsInt(), 0);
            task.addProperty("complete_count", done);
            task.addProperty("complete", done >= task.get("total_count").getAsInt() ? 1 : 0);
        }
        return ok(info);
    }

    public static String inviteCode(User user) {
        return Long.toString(user.id, 36).toUpperCase();
    }

    /** A code of another user, once per user: both get INVITE_POINTS. */
    public JsonObject redeem(User user, String code) {
        User inviter = null;
        for (User other : usersByDevice.values()) {
            if (other != user && inviteCode(other).equalsIgnoreCase(code)) {
                inviter = other;
            }
        }
        if (inviter == null || user.invitedBy != null) {
            return result(user.invitedBy != null ? INVITE_USED : BAD_INVITE, "invite code not accepted", null);
        }
        user.invitedBy = code;
        user.tasksDone.merge(5, 1, Integer::sum);
        addPoints(user, 3, INVITE_POINTS);
        addPoints(inviter, 3, INVITE_POINTS);
        JsonObject response = new JsonObject();
        response.addProperty("point", INVITE_POINTS);
        return ok(response);
    }

    public JsonObject sendMsg(User user, JsonObject params) {
        JsonObject msg = new JsonObject();
        msg.addProperty("id", String.valueOf(nextMsgId++));
        msg.addProperty("create_time", System.currentTimeMillis() / 1000);
        msg.addProperty("content", params.get("content").getAsString());
        msg.addProperty("from_user_id", user.id);
        user.messages.add(msg);
        JsonObject response = new JsonObject();
        response.addProperty("msg_id", msg.get("id").getAsString());
        response.addProperty("create_time", msg.get("create_time").getAsLong());
        return ok(response);
    }

    /** Messages of the user's thread after msg_id ("0": all). */
    public JsonObject msgList(User user, JsonObject params) {
        long after = params.has("msg_id") ? Long.parseLong(params.get("msg_id").getAsString()) : 0;
        JsonArray list = new JsonArray();
        for (JsonObject msg : user.messages) {
            if (Long.parseLong(msg.get("id").getAsString()) > after) {
                list.add(msg);
            }
        }
        JsonObject chat = new JsonObject();
        chat.add("msg_list", list);
        return ok(chat);
    }

    /** Lists of the catalog; a list with category_id items is filtered by the request's category_id and paged by page_no. */
    public JsonObject material(String path, JsonObject params, JsonObject base) {
        String key = path.substring(1).replace('/', '.');
        // Details are the list item with the requested id, under the field the details entity reads.
        String detail = key.equals("material.templateItem") ? "template_info" : key.equals("material.typefaceInfo") ? "info" : null;
        if (key.startsWith("material.templateListBy") || key.equals("material.templateItem")) {
            key = "material.templateList";
        } else if (key.equals("material.typefaceInfo")) {
            key = "material.typefaceList";
        }
        if (!catalog.has(key)) {
            return result(UNKNOWN, "unknown path " + path, null);
        }
        JsonElement data = fromCatalog(key);
        if (key.equals("sys.checkVersion")) {
            JsonObject version = data.getAsJsonObject();
            long current = base.has("app_version") ? base.get("app_version").getAsLong() : 0;
            version.addProperty("update", version.getAsJsonObject("info").get("version_id").getAsLong() > current ? 1 : 0);
            return ok(version);
        }
        if (data.isJsonObject() && data.getAsJsonObject().has("list")) {
            JsonArray all = data.getAsJsonObject().getAsJsonArray("list");
            JsonArray list = new JsonArray();
            for (JsonElement item : all) {
                JsonObject o = item.getAsJsonObject();
                // An item is listed when each request value it carries (category, power type, author, id) matches;
                // category 0 is the hot list, which holds every item.
                boolean match = true;
                for (String name : new String[]{"category_id", "power_type", "author_id", "id"}) {
                    if (params.has(name) && o.has(name) && !params.get(name).getAsString().equals(o.get(name).getAsString())
                            && !(name.equals("category_id") && params.get(name).getAsString().equals("0"))) {
                        match = false;
                    }
                }
                if (match) {
                    list.add(o);
                }
            }
            int pageSize = 20;
            int page = params.has("page_no") ? Math.max(1, params.get("page_no").getAsInt()) : 1;
            JsonArray pageItems = new JsonArray();
            for (int i = (page - 1) * pageSize; i < Math.min(list.size(), page * pageSize); i++) {
                pageItems.add(list.get(i));
            }
            if (detail != null) {
                JsonObject details = new JsonObject();
                details.add(detail, list.size() > 0 ? list.get(0) : null);
                return ok(details);
            }
            data.getAsJsonObject().add("list", pageItems);
            data.getAsJsonObject().addProperty("next_page", page * pageSize < list.size() ? page + 1 : page);
        }
        return ok(data);
    }

    /** Sticker search in the Giphy answer form, from the catalog's "giphy" list. */
    public JsonObject giphy(String path, String query) {
        String q = "";
        if (query != null) {
            for (String part : query.split("&")) {
                if (part.startsWith("q=")) {
                    q = part.substring(2).toLowerCase();
                }
            }
        }
        JsonArray data = new JsonArray();
        for (JsonElement item : fromCatalog("giphy").getAsJsonArray()) {
            // Trending returns every catalog item, and search keeps the items whose lowercased
            // title contains the lowercased q. Neither reads api_key, limit or offset, unlike
            // Giphy, which rejects a request without a valid key and pages its results by limit
            // and offset.
            if (path.endsWith("/trending") || item.getAsJsonObject().get("title").getAsString().toLowerCase().contains(q)) {
                data.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("status", 200);
        meta.addProperty("msg", "OK");
        answer.add("meta", meta);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", data.size());
        pagination.addProperty("count", data.size());
        // Offset is always 0 and count always equals total_count here, whereas Giphy echoes the
        // requested offset and its total_count can exceed the count of one page.
        pagination.addProperty("offset", 0);
        answer.add("pagination", pagination);
        answer.add("data", data);
        return answer;
    }
}

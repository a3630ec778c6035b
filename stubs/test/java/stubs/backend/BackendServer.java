// Stand-in for the app's backend server (test code): see the class comment below.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the app's backend (https://api.backend.example), which can't be had. A small HTTP
 * server on the JDK's com.sun.net.httpserver, written from the app's callers, answering every
 * endpoint that HttpUtils calls in the {code, msg, data} envelope. State lives in memory: SMS codes
 * and tokens (401 for an unknown token), membership, run minutes and voice points (text-to-speech
 * debits points, 500 when too few are left), cloned voices, orders (never paid: only tests mark one
 * paid), feedback, uploaded logs and app versions. AI writing, text-to-speech and speech
 * recognition answer from the request: scripts built from the given fields and count, a WAV whose
 * length follows the text, a transcript naming the uploaded file's length.
 * Tests call {@link #start()} and point HttpUtils.baseUrl at the URL it returns.
 */
public final class BackendServer {
    private static final Gson gson = new Gson();
    private static final String PHONE_PATTERN = "^1[3-9]\\d{9}$";
    private static HttpServer server;
    private static String baseUrl;

    /** One account per phone number. */
    public static final class Account {
        public String phone;
        public int memberLevel = 0;
        public long memberExpireTime = 0L;
        public int remainingMinutes = 30;
        public int monthlyVoiceCredit = 0;
        public int longTermVoiceCredit = 1000;
        public final Map<String, String> voices = new LinkedHashMap<>();
    }

    // The server's state; start() clears it.
    public static final Map<String, String> smsCodes = new HashMap<>();
    public static final Map<String, String> tokens = new HashMap<>();
    public static final Set<String> tempTokens = new LinkedHashSet<>();
    public static final Map<String, Account> accounts = new HashMap<>();
    public static final Map<String, String> clonedAudio = new HashMap<>();
    public static final Map<String, JsonObject> orders = new LinkedHashMap<>();
    public static final List<JsonObject> feedback = new ArrayList<>();
    public static final List<JsonObject> uploadedLogs = new ArrayList<>();
    public static final List<JsonObject> versions = new ArrayList<>();
    public static final List<String> requests = new ArrayList<>();
    private static final Map<String, byte[]> media = new HashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(100000);
    private static final Random random = new Random();
    private static long delayMillis = 0L;
    private static String nextRawBody = null;

    private static final String[] SENSITIVE_WORDS = {"最便宜", "全网最低", "第一", "国家级", "绝对"};
    private static final int TEMPLATES_PER_CATEGORY = 20;

    private BackendServer() {
    }

    /** Starts a fresh server (state cleared) on a free loopback port and returns its base URL. */
    public static synchronized String start() throws IOException {
        stop();
        clearState();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void clearState() {
        smsCodes.clear();
        tokens.clear();
        tempTokens.clear();
        accounts.clear();
        clonedAudio.clear();
        orders.clear();
        feedback.clear();
        uploadedLogs.clear();
        versions.clear();
        requests.clear();
        media.clear();
        delayMillis = 0L;
        nextRawBody = null;
        JsonObject first = new JsonObject();
        first.addProperty("versionCode", 1);
        first.addProperty("versionName", "1.0.0");
        first.addProperty("forceUpdate", false);
        first.addProperty("updateMessage", "首个版本");
        versions.add(first);
    }

    // ---- Hooks for tests only ----

    /** The SMS code last sent to this phone (a real backend texts it). */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Marks an order paid and grants its rights, as the payment provider's callback would. */
    public static synchronized void markPaid(String orderNo) {
        JsonObject order = orders.get(orderNo);
        if (order == null || order.get("payStatus").getAsInt() == 1) return;
        order.addProperty("payStatus", 1);
        order.addProperty("rightsGranted", 1);
        Account account = accounts.get(order.get("phone").getAsString());
        JsonObject pack = order.getAsJsonObject("package");
        if (order.get("productType").getAsInt() == 1) {
            long from = Math.max(System.currentTimeMillis(), account.memberExpireTime);
            account.memberLevel = pack.get("memberLevel").getAsInt();
            account.memberExpireTime = from + pack.get("durationDays").getAsLong() * 86_400_000L;
            account.remainingMinutes += pack.get("minutes").getAsInt();
        } else {
            account.longTermVoiceCredit += pack.get("points").getAsInt();
        }
    }

    /** Publishes a newer app version that check-update will offer. */
    public static synchronized void publishVersion(int versionCode, String versionName, boolean force, String message) {
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("forceUpdate", force);
        v.addProperty("updateMessage", message);
        versions.add(v);
    }

    /** Sets an account's voice points (monthly and long-term). */
    public static synchronized void setVoiceCredit(String phone, int monthly, int longTerm) {
        Account account = account(phone);
        account.monthlyVoiceCredit = monthly;
        account.longTermVoiceCredit = longTerm;
    }

    /** Every request is answered only after this delay, until it is set back to 0 (for timeouts). */
    public static synchronized void setDelay(long millis) {
        delayMillis = millis;
    }

    /** The next request is answered with this raw body instead of the endpoint's answer. */
    public static synchronized void replyNext(String rawBody) {
        nextRawBody = rawBody;
    }

    // ---- Request handling ----

    private static void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        long delay;
        String raw;
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        synchronized (BackendServer.class) {
            delay = delayMillis;
            raw = nextRawBody;
            nextRawBody = null;
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.startsWith("/media/") || path.startsWith("/download/")) {
                out = path.startsWith("/media/") ? media.get(path.substring(7)) : emptyZip();
                contentType = path.startsWith("/media/") ? "audio/wav" : "application/vnd.android.package-archive";
            } else {
                JsonObject reply;
                try {
                    reply = route(ex, path, body);
                } catch (RuntimeException e) {
                    reply = envelope(400, "参数错误: " + e.getMessage(), JsonNull.INSTANCE);
                }
                out = (raw != null ? raw : reply.toString()).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        } catch (IOException ignored) {
            // The client gave up (a timeout); nothing to do.
        }
    }

    private static JsonObject route(HttpExchange ex, String path, byte[] body) {
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = contentType != null && contentType.startsWith("multipart/");
        Map<String, Part> parts = multipart ? parseMultipart(contentType, body) : new HashMap<>();
        JsonObject json = !multipart && body.length > 0
                ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();

        // A token the server doesn't know is rejected everywhere; account endpoints need a login.
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        if (token != null && !tokens.containsKey(token) && !tempTokens.contains(token)) {
            return envelope(401, "登录已过期", JsonNull.INSTANCE);
        }
        Account user = token != null && tokens.containsKey(token) ? accounts.get(tokens.get(token)) : null;
        boolean needsLogin = path.startsWith("/api/c/user/info") || path.startsWith("/api/c/order/")
                || (path.startsWith("/api/c/audio/") && !path.equals("/api/c/audio/public-trial")
                && !path.equals("/api/c/audio/list")) || path.equals("/api/c/rewrite-proxy/rewrite");
        if (needsLogin && user == null) {
            return envelope(401, "请先登录", JsonNull.INSTANCE);
        }

        switch (path) {
            case "/api/c/temp/token": {
                String temp = "tmp-" + UUID.randomUUID();
                tempTokens.add(temp);
                JsonObject data = new JsonObject();
                data.addProperty("tempToken", temp);
                return ok(data);
            }
            case "/api/c/auth/sms/send": {
                String phone = str(json, "phone");
                if (!phone.matches(PHONE_PATTERN)) return envelope(400, "手机号格式不正确", JsonNull.INSTANCE);
                smsCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
                return ok(JsonNull.INSTANCE);
            }
            case "/api/c/auth/login": {
                String phone = str(json, "phone");
                String code = str(json, "code");
                if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
                    return envelope(400, "验证码错误或已失效", JsonNull.INSTANCE);
                }
                smsCodes.remove(phone);
                account(phone);
                String newToken = UUID.randomUUID().toString();
                tokens.put(newToken, phone);
                JsonObject data = new JsonObject();
                data.addProperty("token", newToken);
                return ok(data);
            }
            case "/api/c/user/info":
                return ok(accountInfo(user));
            case "/api/c/user/words": {
                String version = String.valueOf(SENSITIVE_WORDS.length);
                JsonObject data = new JsonObject();
                data.addProperty("version", version);
                // Only a client with an older list gets the words again.
                data.add("words", version.equals(query.get("version")) ? new JsonArray() : toArray(Arrays.asList(SENSITIVE_WORDS)));
                return ok(data);
            }
            case "/api/c/content/check": {
                String text = str(json, "text");
                JsonArray found = new JsonArray();
                for (String w : SENSITIVE_WORDS) if (text.contains(w)) found.add(w);
                JsonObject data = new JsonObject();
                data.addProperty("isForbidden", found.size() > 0);
                data.add("forbiddenWords", found);
                return ok(data);
            }
            case "/api/consumer/check-update":
                return ok(checkUpdate(json.has("versionCode") ? json.get("versionCode").getAsInt() : 0));
            case "/api/c/feedback": {
                if (str(json, "content").trim().isEmpty()) return envelope(400, "反馈内容不能为空", JsonNull.INSTANCE);
                feedback.add(json);
                return ok(JsonNull.INSTANCE);
            }
            case "/api/c/upload/log": {
                Part file = parts.get("file");
                if (file == null) return envelope(400, "缺少日志文件", JsonNull.INSTANCE);
                JsonObject log = new JsonObject();
                log.addProperty("fileName", file.fileName);
                log.addProperty("size", file.data.length);
                uploadedLogs.add(log);
                return ok(JsonNull.INSTANCE);
            }
            case "/api/c/ai/asr": {
                Part file = parts.get("file");
                if (file == null || file.data.length == 0) return envelope(400, "缺少音频文件", JsonNull.INSTANCE);
                JsonObject data = new JsonObject();
                data.addProperty("text", "识别结果：收到一段" + file.data.length + "字节的音频");
                return ok(data);
            }
            case "/api/c/package/list":
                return ok(vipPackages());
            case "/api/c/point-package/list":
                return ok(pointPackages());
            case "/api/c/order/create":
                return createOrder(user, json);
            case "/api/c/audio/list":
                return ok(voiceList(user));
            case "/api/c/audio/textConvertAudio":
                return textToSpeech(user, json);
            case "/api/c/audio/public-trial": {
                JsonObject data = new JsonObject();
                data.addProperty("base64String", java.util.Base64.getEncoder().encodeToString(wav(str(json, "text"))));
                return ok(data);
            }
            case "/api/c/audio/clone": {
                Part audio = parts.get("audioFile");
                if (audio == null || audio.data.length == 0) return envelope(400, "缺少录音文件", JsonNull.INSTANCE);
                String audioId = String.valueOf(ids.incrementAndGet());
                clonedAudio.put(audioId, user.phone);
                JsonObject data = new JsonObject();
                data.addProperty("audioId", audioId);
                return ok(data);
            }
            case "/api/c/audio/trial": {
                String audioId = str(json, "audioId");
                if (!user.phone.equals(clonedAudio.get(audioId))) return envelope(404, "音频不存在", JsonNull.INSTANCE);
                String name = audioId + "-" + ids.incrementAndGet() + ".wav";
                media.put(name, wav(str(json, "text")));
                JsonObject data = new JsonObject();
                data.addProperty("trialUrl", baseUrl + "/media/" + name);
                return ok(data);
            }
            case "/api/c/audio/save": {
                String audioId = str(json, "audioId");
                if (!user.phone.equals(clonedAudio.get(audioId))) return envelope(404, "音频不存在", JsonNull.INSTANCE);
                user.voices.put(audioId, str(json, "audioName"));
                return ok(JsonNull.INSTANCE);
            }
            case "/api/c/audio/delete": {
                String audioId = str(json, "audioId");
                if (!user.phone.equals(clonedAudio.remove(audioId))) return envelope(404, "音频不存在", JsonNull.INSTANCE);
                user.voices.remove(audioId);
                return ok(JsonNull.INSTANCE);
            }
            case "/api/c/rewrite-proxy/rewrite": {
                JsonObject data = new JsonObject();
                data.addProperty("rewrite", rewrite(str(json, "script"), 0));
                data.addProperty("credit", 0.0);
                return ok(data);
            }
            case "/api/c/rewrite-proxy/rewrite-multiple": {
                List<String> scripts = new ArrayList<>();
                for (int i = 0; i < count(json.get("count")); i++) scripts.add(rewrite(str(json, "script"), i));
                return ok(scripts(scripts, null, null));
            }
            case "/api/c/script/expand":
                return expand(json);
            case "/api/c/script/write": {
                List<String> scripts = new ArrayList<>();
                for (int i = 0; i < count(json.get("count")); i++) {
                    scripts.add(pick(OPENERS, i) + str(json, "userScript") + "：" + firstSentence(str(json, "description"))
                            + "，" + pick(CLOSERS, i));
                }
                return ok(scripts(scripts, null, null));
            }
            case "/api/c/script/polish": {
                JsonObject data = new JsonObject();
                data.addProperty("content", polish(str(json, "content")));
                return ok(data);
            }
            case "/api/c/script/aftersale": {
                String policy = str(json, "policy");
                return recommend(4, json.get("categoryId").getAsInt(), str(json, "availableTemplateIds"),
                        count(json.get("count")), "availableTemplateIds",
                        "售后政策：" + (policy.isEmpty() ? "七天无理由退换" : policy) + "。");
            }
            default:
                break;
        }
        if (path.startsWith("/api/c/order/query-status/")) {
            JsonObject order = orders.get(path.substring("/api/c/order/query-status/".length()));
            if (order == null || !order.get("phone").getAsString().equals(user.phone)) {
                return envelope(404, "订单不存在", JsonNull.INSTANCE);
            }
            JsonObject data = new JsonObject();
            data.addProperty("orderNo", order.get("orderNo").getAsString());
            data.addProperty("payStatus", order.get("payStatus").getAsInt());
            data.addProperty("rightsGranted", order.get("rightsGranted").getAsInt());
            return ok(data);
        }
        if (path.startsWith("/api/c/scheme/listRecommendScript/")) {
            // /{categoryId}/{scriptType}: 3 promotion, 4 after-sale (with appointment and validity).
            String[] seg = path.substring("/api/c/scheme/listRecommendScript/".length()).split("/");
            int category = Integer.parseInt(seg[0]);
            int type = Integer.parseInt(seg[1]);
            String detail = "";
            if (type == 4) {
                detail = ("1".equals(query.get("appointmentStatus")) ? "需要提前预约" : "无需预约")
                        + "，购买后" + query.getOrDefault("validityPeriod", "") + "天内有效。";
            }
            return recommend(type, category, query.getOrDefault("availableTemplateIds", ""),
                    count(query.get("count")), "usedTemplateIds", detail);
        }
        return envelope(404, "接口不存在: " + path, JsonNull.INSTANCE);
    }

    // ---- Account, orders, voices ----

    private static Account account(String phone) {
        Account account = accounts.get(phone);
        if (account == null) {
            account = new Account();
            account.phone = phone;
            accounts.put(phone, account);
        }
        return account;
    }

    private static JsonObject accountInfo(Account a) {
        boolean member = a.memberLevel > 0 && a.memberExpireTime > System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("phone", a.phone);
        data.addProperty("memberLevel", member ? a.memberLevel : 0);
        data.addProperty("accountType", member ? 1 : 0);
        data.addProperty("memberExpireTime", a.memberExpireTime);
        data.addProperty("remainingMinutes", a.remainingMinutes);
        data.addProperty("monthlyVoiceCreditBalance", a.monthlyVoiceCredit);
        data.addProperty("longTermVoiceCreditBalance", a.longTermVoiceCredit);
        data.addProperty("voiceCreditBalance", a.monthlyVoiceCredit + a.longTermVoiceCredit);
        return data;
    }

    private static JsonArray vipPackages() {
        JsonArray list = new JsonArray();
        list.add(pack(1, "月度会员", 99, 129, false, 1, 30, 3000, 0));
        list.add(pack(2, "季度会员", 269, 387, true, 1, 90, 9000, 0));
        list.add(pack(3, "年度会员", 899, 1548, false, 1, 365, 36000, 0));
        return list;
    }

    private static JsonArray pointPackages() {
        JsonArray list = new JsonArray();
        list.add(pack(11, "1万语音点", 29.9, 39.9, false, 0, 0, 0, 10000));
        list.add(pack(12, "5万语音点", 129, 199, true, 0, 0, 0, 50000));
        return list;
    }

    private static JsonObject pack(int id, String name, double price, double originalPrice, boolean recommend,
                                   int memberLevel, int durationDays, int minutes, int points) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("name", name);
        p.addProperty("price", price);
        p.addProperty("originalPrice", originalPrice);
        p.addProperty("isRecommend", recommend);
        p.addProperty("memberLevel", memberLevel);
        p.addProperty("durationDays", durationDays);
        p.addProperty("minutes", minutes);
        p.addProperty("points", points);
        return p;
    }

    private static JsonObject createOrder(Account user, JsonObject json) {
        int productType = json.get("productType").getAsInt();
        int packageId = json.get("packageId").getAsInt();
        JsonObject chosen = null;
        for (JsonElement e : productType == 1 ? vipPackages() : pointPackages()) {
            if (e.getAsJsonObject().get("id").getAsInt() == packageId) chosen = e.getAsJsonObject();
        }
        if (chosen == null) return envelope(404, "套餐不存在", JsonNull.INSTANCE);
        String orderNo = "SO" + System.currentTimeMillis() + ids.incrementAndGet();
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", orderNo);
        order.addProperty("phone", user.phone);
        order.addProperty("productType", productType);
        order.add("package", chosen);
        order.addProperty("payStatus", 0);
        order.addProperty("rightsGranted", 0);
        orders.put(orderNo, order);
        JsonObject ali = new JsonObject();
        ali.addProperty("orderString", "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + orderNo
                + "&total_amount=" + String.format("%.2f", chosen.get("price").getAsDouble()));
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", orderNo);
        data.add("aliPayParams", ali);
        return ok(data);
    }

    private static JsonArray voiceList(Account user) {
        JsonArray list = new JsonArray();
        list.add(voice("1001", "女主播1号", "builtin", "female"));
        list.add(voice("1002", "男主播1号", "builtin", "male"));
        if (user != null) {
            for (Map.Entry<String, String> v : user.voices.entrySet()) {
                list.add(voice(v.getKey(), v.getValue(), "custom", ""));
            }
        }
        return list;
    }

    private static JsonObject voice(String id, String name, String type, String gender) {
        String sample = id + "-sample.wav";
        if (!media.containsKey(sample)) media.put(sample, wav("你好，我是" + name));
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("name", name);
        v.addProperty("type", type);
        v.addProperty("gender", gender);
        v.addProperty("url", baseUrl + "/media/" + sample);
        return v;
    }

    private static JsonObject textToSpeech(Account user, JsonObject json) {
        String text = str(json, "text");
        String speaker = json.get("speaker").getAsString();
        if (!speaker.matches("100[12]") && !user.voices.containsKey(speaker)) {
            return envelope(404, "音色不存在", JsonNull.INSTANCE);
        }
        // One point per character, the monthly points first.
        int cost = Math.max(1, text.length());
        if (user.monthlyVoiceCredit + user.longTermVoiceCredit < cost) {
            return envelope(500, "语音点数不足", JsonNull.INSTANCE);
        }
        int fromMonthly = Math.min(cost, user.monthlyVoiceCredit);
        user.monthlyVoiceCredit -= fromMonthly;
        user.longTermVoiceCredit -= cost - fromMonthly;
        JsonObject data = new JsonObject();
        data.addProperty("base64String", java.util.Base64.getEncoder().encodeToString(wav(text)));
        data.addProperty("consumedQuota", cost);
        return ok(data);
    }

    private static JsonObject checkUpdate(int clientVersion) {
        JsonObject latest = versions.get(versions.size() - 1);
        int latestCode = latest.get("versionCode").getAsInt();
        JsonObject data = new JsonObject();
        if (latestCode > clientVersion) {
            data.addProperty("downloadUrl", baseUrl + "/download/app-" + latestCode + ".apk");
        } else {
            data.add("downloadUrl", JsonNull.INSTANCE);
        }
        data.addProperty("forceUpdate", latest.get("forceUpdate").getAsBoolean());
        data.addProperty("latestVersionName", latest.get("versionName").getAsString());
        data.addProperty("latestVersionCode", latestCode);
        data.addProperty("updateMessage", latest.get("updateMessage").getAsString());
        return data;
    }

    // ---- AI writing ----

    private static final String[] OPENERS = {"家人们看过来，", "新来的朋友注意啦，", "给大家说一下，", "重点来了，", "咱们直播间里，"};
    private static final String[] CLOSERS = {"喜欢的赶紧下单！", "点点关注不迷路。", "数量有限，先到先得。",
            "有问题在评论区留言。"};

    private static String pick(String[] items, int i) {
        return items[Math.floorMod(i, items.length)];
    }

    /** Scripts for a product or a store; each of the next unused templates gives one script. */
    private static JsonObject expand(JsonObject json) {
        JsonObject info = json.getAsJsonObject("productInfo");
        StringBuilder detail = new StringBuilder();
        if (info.has("店铺名称")) {
            detail.append("欢迎来到").append(info.get("店铺名称").getAsString()).append("的直播间，");
        }
        if (info.has("商品名称")) {
            detail.append("这款").append(info.get("商品名称").getAsString()).append("，");
        }
        if (info.has("商品描述")) detail.append(info.get("商品描述").getAsString()).append("，");
        for (String price : new String[]{"日常价", "直播价", "原价", "现价"}) {
            if (info.has(price)) detail.append(price).append(info.get(price).getAsString()).append("，");
        }
        return recommend(json.get("scriptType").getAsInt(), json.get("categoryId").getAsInt(),
                str(json, "usedTemplateIds"), count(json.get("count")), "usedTemplateIds", detail.toString());
    }

    /**
     * count scripts from the templates of the category that the id list doesn't hold yet (all
     * of them again once it holds every one); the list comes back with the new ids added.
     */
    private static JsonObject recommend(int type, int category, String usedIds, int count, String idsKey, String detail) {
        Set<Integer> used = new LinkedHashSet<>();
        for (String s : usedIds.split(",")) if (s.trim().matches("\\d+")) used.add(Integer.parseInt(s.trim()));
        List<String> scripts = new ArrayList<>();
        int base = category * 100 + type * 1000;
        for (int n = 0; scripts.size() < count; n++) {
            if (used.size() >= TEMPLATES_PER_CATEGORY) used.clear();
            int id = base + (n % TEMPLATES_PER_CATEGORY) + 1;
            if (!used.add(id)) continue;
            int t = id - base - 1;
            String body = type == 3 ? "今天的福利第" + (t + 1) + "波，下单就送小礼品，" : detail;
            scripts.add(pick(OPENERS, t) + body + pick(CLOSERS, t / OPENERS.length));
        }
        StringBuilder ids = new StringBuilder();
        for (int id : used) ids.append(ids.length() == 0 ? "" : ",").append(id);
        return ok(scripts(scripts, idsKey, ids.toString()));
    }

    private static JsonObject scripts(List<String> scripts, String idsKey, String ids) {
        JsonObject data = new JsonObject();
        data.add("scripts", toArray(scripts));
        if (idsKey != null) data.addProperty(idsKey, ids);
        return data;
    }

    private static String rewrite(String script, int i) {
        String core = script.trim().replaceAll("[！!。.，,]+$", "");
        return pick(OPENERS, i) + core + "，" + pick(CLOSERS, i);
    }

    private static String firstSentence(String text) {
        String t = text.trim();
        int end = t.length();
        for (String p : new String[]{"。", "！", "？", "\n"}) {
            int at = t.indexOf(p);
            if (at >= 0 && at < end) end = at;
        }
        return t.substring(0, end);
    }

    /** Tidies a text: one space at most, no blank lines, sentences ending in a full stop. */
    private static String polish(String text) {
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\\r?\\n")) {
            String l = line.trim().replaceAll("[ \\t]+", " ");
            if (l.isEmpty()) continue;
            if (!l.matches(".*[。！？.!?]$")) l += "。";
            out.append(out.length() == 0 ? "" : "\n").append(l);
        }
        return out.toString();
    }

    // ---- Audio ----

    /** A 16 kHz mono 16-bit WAV of a quiet 440 Hz tone, 0.2 s per character (at least 0.2 s). */
    public static byte[] wav(String text) {
        int rate = 16000;
        int samples = rate / 5 * Math.max(1, text.length());
        byte[] out = new byte[44 + samples * 2];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(out).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return out;
    }

    private static byte[] emptyZip() {
        byte[] eocd = new byte[22];
        eocd[0] = 'P';
        eocd[1] = 'K';
        eocd[2] = 5;
        eocd[3] = 6;
        return eocd;
    }

    // ---- Helpers ----

    private static JsonObject ok(JsonElement data) {
        return envelope(200, "success", data);
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static JsonArray toArray(List<String> items) {
        return gson.toJsonTree(items).getAsJsonArray();
    }

    private static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A requested count, at least 1 so that the client's loops always progress. */
    private static int count(Object value) {
        String s = value instanceof JsonElement ? ((JsonElement) value).getAsString() : String.valueOf(value);
        return s.matches("\\d+") ? Math.max(1, Integer.parseInt(s)) : 1;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public String fileName;
        public byte[] data;
    }

    private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = null;
            for (String h : headers.split("\r\n")) {
                if (!h.toLowerCase().startsWith("content-disposition")) continue;
                for (String attr : h.split(";")) {
                    String a = attr.trim();
                    if (a.startsWith("name=")) name = a.substring(5).replace("\"", "");
                    if (a.startsWith("filename=")) part.fileName = a.substring(9).replace("\"", "");
                }
            }
            if (name != null) parts.put(name, part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}

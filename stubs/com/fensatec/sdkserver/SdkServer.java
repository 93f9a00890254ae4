/* Stand-in for the SDK's backend server (the FN SDK server behind the FN_CGI_PREFIX meta-data): device activation and config, guest sign-in, account binds, roles, orders and purchase verification, web pay, bonus-act info and its icons, push scheduling, game records, surveys and reports. Plain JDK HTTP server on 127.0.0.1; state in memory; config from sdk_config.json beside this class. */
package com.fensatec.sdkserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * SDK 服务端替身。每个请求都答 HTTP 200 与 {"ret","msg","data"}（错误也是 HTTP 200，只带 ret 与 msg），页面类路径答 HTML。
 * 状态只在内存里，每次 start 重新开始；stop 之后仍可读取上次的状态。
 * 请求在类锁下逐个处理，测试访问器也取同一把锁。
 */
public final class SdkServer {

    static final int RET_OK = 0;
    static final int RET_PARAM = 10001;
    static final int RET_TOKEN = 110001;
    static final int RET_DEVICE = 110002;
    static final int RET_BOUND_OTHER = 110127;
    static final int RET_TYPE_BOUND = 110130;
    static final int RET_NO_USER = 110404;
    static final int RET_PRODUCT = 120001;
    static final int RET_NO_ORDER = 120002;
    static final int RET_RECEIPT = 120003;
    static final int RET_PRODUCT_MISMATCH = 120004;
    static final int RET_PURCHASE_USED = 120005;
    static final int RET_ACT_CLOSED = 130001;
    static final int RET_NO_PUSH = 140002;
    static final int RET_RECORD_USER = 150001;
    static final int RET_UNKNOWN_PATH = 40400;
    static final int RET_SERVER = 50000;

    /** 订单状态 */
    static final int ORDER_CREATED = 1;
    static final int ORDER_PAID = 2;
    static final int ORDER_FAILED = 3;

    private static HttpServer sServer;
    private static State sState;

    private SdkServer() {
    }

    // -------------------------- lifecycle --------------------------

    /**
     * 在 127.0.0.1:port 启动（port 0 取空闲端口），状态清空；已在运行时先停掉。
     */
    public static void start(int port) throws IOException {
        stop();
        synchronized (SdkServer.class) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            State state = new State("http://127.0.0.1:" + server.getAddress().getPort(), loadConfigText());
            server.createContext("/", SdkServer::exchange);
            server.setExecutor(null);
            server.start();
            sServer = server;
            sState = state;
        }
    }

    /**
     * 停止监听；之后仍可读取这次的状态，直到下次 start。
     * HttpServer.stop 等待正在处理的请求，而请求要取类锁，所以在锁外停止。
     */
    public static void stop() {
        HttpServer server;
        synchronized (SdkServer.class) {
            server = sServer;
            sServer = null;
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * 监听的端口，未运行时为 -1。
     */
    public static synchronized int port() {
        return sServer == null ? -1 : sServer.getAddress().getPort();
    }

    // -------------------------- test accessors (read-only) --------------------------

    /**
     * 该路径收到的每个请求的参数（表单、查询串或 JSON 体的字段），按到达顺序；结尾的 "/" 不计。
     */
    public static synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = state().requests.get(normalize(path));
        List<Map<String, String>> copy = new ArrayList<>();
        if (list != null) {
            for (Map<String, String> params : list) {
                copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(params)));
            }
        }
        return Collections.unmodifiableList(copy);
    }

    /**
     * 用户的 token、设备、累计充值与绑定（"bind.<loginType>" = openid），不存在时为 null。
     */
    public static synchronized Map<String, String> user(String uid) {
        User user = state().users.get(uid);
        return user == null ? null : Collections.unmodifiableMap(user.describe());
    }

    /**
     * 服务端创建过的订单号，按创建顺序。
     */
    public static synchronized List<String> orderIds() {
        return Collections.unmodifiableList(new ArrayList<>(state().orders.keySet()));
    }

    /**
     * 订单字段（status 1 已创建、2 已支付、3 失败），不存在时为 null。
     */
    public static synchronized Map<String, String> order(String orderId) {
        Order order = state().orders.get(orderId);
        return order == null ? null : Collections.unmodifiableMap(order.describe());
    }

    /**
     * 用户已排期的模板推送：template_id → 字段。
     */
    public static synchronized Map<String, Map<String, String>> pushes(String uid) {
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        Map<String, Map<String, String>> pushes = state().pushes.get(uid);
        if (pushes != null) {
            for (Map.Entry<String, Map<String, String>> entry : pushes.entrySet()) {
                result.put(entry.getKey(), Collections.unmodifiableMap(new LinkedHashMap<>(entry.getValue())));
            }
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * 已发出的即时推送，按发送顺序。
     */
    public static synchronized List<Map<String, String>> instantPushes() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> push : state().instantPushes) {
            copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(push)));
        }
        return Collections.unmodifiableList(copy);
    }

    /**
     * 游戏存档数量（用户 + goodsId），未存过时为 null。
     */
    public static synchronized Integer record(String uid, String goodsId) {
        return state().records.get(uid + "|" + goodsId);
    }

    /**
     * 错误路径测试用：之后该路径一律答 {"ret":ret,"msg":msg}；ret 0 取消。直到下次 start 有效。
     */
    public static synchronized void refuse(String path, int ret, String msg) {
        if (ret == RET_OK) {
            state().refusals.remove(normalize(path));
        } else {
            state().refusals.put(normalize(path), new Refusal(ret, msg));
        }
    }

    private static State state() {
        if (sState == null) {
            throw new IllegalStateException("SdkServer has not been started");
        }
        return sState;
    }

    // -------------------------- HTTP --------------------------

    private static void exchange(HttpExchange ex) {
        Reply reply;
        try {
            String path = normalize(ex.getRequestURI().getPath());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.contains("json")) {
                parseJson(body, params);
            } else {
                parseForm(body, params);
            }
            synchronized (SdkServer.class) {
                reply = state().handle(path, params);
            }
        } catch (Throwable t) {
            reply = Reply.envelope(RET_SERVER, "server error: " + t, new JSONObject());
        }
        try {
            byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    static String normalize(String path) {
        if (path == null || path.isEmpty()) {
            return "/";
        }
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    /** 查询串里未编码的 "%" 等按原文保留 */
    private static String decode(String text) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static void parseJson(String text, Map<String, String> into) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        JSONObject json = JSON.parseObject(text, Feature.OrderedField);
        if (json == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            Object value = entry.getValue();
            into.put(entry.getKey(), value == null ? "" : value instanceof String ? (String) value : JSON.toJSONString(value));
        }
    }

    private static String loadConfigText() throws IOException {
        try (InputStream in = SdkServer.class.getResourceAsStream("sdk_config.json")) {
            if (in == null) {
                throw new IOException("com/fensatec/sdkserver/sdk_config.json is not on the class path");
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    // -------------------------- model --------------------------

    static final class Reply {
        final String contentType;
        final String body;

        private Reply(String contentType, String body) {
            this.contentType = contentType;
            this.body = body;
        }

        static Reply envelope(int ret, String msg, JSONObject data) {
            JSONObject json = new JSONObject(true);
            json.put("ret", ret);
            json.put("msg", msg);
            // 错误不带 data：RecordHelp 以有无 data 判断成败
            if (ret == RET_OK) {
                json.put("data", data == null ? new JSONObject() : data);
            }
            return new Reply("application/json; charset=utf-8", json.toJSONString());
        }

        static Reply html(String html) {
            return new Reply("text/html; charset=utf-8", html);
        }

        /** 图片回复的内容；文本回复为 null */
        byte[] bytes;

        /**
         * 图标（/img/<name>.png）：48x48 的纯色方块，颜色由名字算出
         */
        static Reply png(String name) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = name.hashCode() & 0xFFFFFF;
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 48; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Reply reply = new Reply("image/png", "");
            reply.bytes = out.toByteArray();
            return reply;
        }
    }

    /** 业务错误：处理函数抛出，回给客户端 ret/msg */
    static final class Refusal extends RuntimeException {
        final int ret;

        Refusal(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    static final class Device {
        final String id;
        final long createdAt;
        final Map<String, String> hardwareIds = new LinkedHashMap<>();
        String uid;

        Device(String id, long createdAt) {
            this.id = id;
            this.createdAt = createdAt;
        }
    }

    static final class User {
        final String uid;
        final String deviceId;
        final String nickname;
        final String channelId;
        final long createdAt;
        String token = "";
        long loginAt;
        boolean hasRole;
        int paidCents;
        String adjustId = "";
        String pushToken = "";
        String inviterUid = "";
        /** loginType → openid */
        final Map<String, String> binds = new LinkedHashMap<>();

        User(String uid, String deviceId, String nickname, String channelId, long createdAt) {
            this.uid = uid;
            this.deviceId = deviceId;
            this.nickname = nickname;
            this.channelId = channelId;
            this.createdAt = createdAt;
        }

        String inviteCode() {
            return "INV" + uid;
        }

        Map<String, String> describe() {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("fn_uid", uid);
            map.put("device_id", deviceId);
            map.put("nickname", nickname);
            map.put("token", token);
            map.put("paid_cents", String.valueOf(paidCents));
            map.put("has_role", String.valueOf(hasRole));
            map.put("adjust_id", adjustId);
            map.put("push_token", pushToken);
            map.put("inviter_uid", inviterUid);
            for (Map.Entry<String, String> bind : binds.entrySet()) {
                map.put("bind." + bind.getKey(), bind.getValue());
            }
            return map;
        }
    }

    static final class Order {
        final String orderId;
        final String uid;
        final String pid;
        final String storePid;
        final int price;
        final int payType;
        final String params;
        final String productType;
        final long createdAt;
        int status = ORDER_CREATED;
        String purchaseToken = "";
        String failCode = "";
        long paidAt;

        Order(String orderId, String uid, String pid, String storePid, int price, int payType, String params,
              String productType, long createdAt) {
            this.orderId = orderId;
            this.uid = uid;
            this.pid = pid;
            this.storePid = storePid;
            this.price = price;
            this.payType = payType;
            this.params = params;
            this.productType = productType;
            this.createdAt = createdAt;
        }

        Map<String, String> describe() {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("order_id", orderId);
            map.put("uid", uid);
            map.put("pid", pid);
            map.put("store_pid", storePid);
            map.put("price", String.valueOf(price));
            map.put("pt", String.valueOf(payType));
            map.put("params", params);
            map.put("product_type", productType);
            map.put("status", String.valueOf(status));
            map.put("purchase_token", purchaseToken);
            map.put("fail_code", failCode);
            return map;
        }
    }

    /** 服务端全部状态；只在 SdkServer 的类锁下访问 */
    static final class State {
        final String base;
        final JSONObject config;
        final long startedAt = now();
        final SecureRandom random = new SecureRandom();

        final Map<String, List<Map<String, String>>> requests = new HashMap<>();
        final Map<String, Refusal> refusals = new HashMap<>();
        final Map<String, Device> devices = new LinkedHashMap<>();
        /** "guid:xxx" 等硬件 id → 设备 id */
        final Map<String, String> hardwareIndex = new HashMap<>();
        final Map<String, User> users = new LinkedHashMap<>();
        /** token → uid */
        final Map<String, String> tokens = new HashMap<>();
        /** "loginType:openid" → uid */
        final Map<String, String> bindOwners = new HashMap<>();
        /** "uid|zone|role" → 创建时间（秒） */
        final Map<String, Long> roles = new HashMap<>();
        final Map<String, Integer> roleLevels = new HashMap<>();
        /** "uid|goodsId" → 数量 */
        final Map<String, Integer> records = new HashMap<>();
        final Map<String, Order> orders = new LinkedHashMap<>();
        /** Google purchaseToken → 订单号 */
        final Map<String, String> purchaseTokens = new HashMap<>();
        /** uid → template_id → 推送 */
        final Map<String, Map<String, Map<String, String>>> pushes = new HashMap<>();
        final List<Map<String, String>> instantPushes = new ArrayList<>();
        int deviceSeq;
        int userSeq;
        int orderSeq;
        int pushSeq;

        State(String base, String configText) {
            this.base = base;
            this.config = JSON.parseObject(configText.replace("{base}", base), Feature.OrderedField);
        }

        Reply handle(String path, Map<String, String> params) {
            requests.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
            Refusal refusal = refusals.get(path);
            if (refusal != null) {
                return Reply.envelope(refusal.ret, refusal.getMessage(), new JSONObject());
            }
            try {
                Object result = route(path, params);
                if (result instanceof Reply) {
                    return (Reply) result;
                }
                return Reply.envelope(RET_OK, "ok", (JSONObject) result);
            } catch (Refusal r) {
                return Reply.envelope(r.ret, r.getMessage(), new JSONObject());
            }
        }

        private Object route(String path, Map<String, String> p) {
            switch (path) {
                case "/sdk/init":
                    return init(p);
                case "/sdk/login/device":
                    return deviceLogin(p);
                case "/sdk/account/bind":
                    return bind(p);
                case "/sdk/account/info":
                    return userJson(requireUser(p));
                case "/sdk/account/delete":
                    return deleteAccount(p);
                case "/sdk/role/report":
                    return roleReport(p);
                case "/sdk/role/levelup":
                    return levelUp(p);
                case "/sdk/report/funnel":
                case "/sdk/report/activity":
                case "/sdk/report/online":
                case "/sdk/report/ad":
                case "/sdk/report/pay_step":
                case "/sdk/report/gw":
                case "/sdk/push/stat":
                    return new JSONObject();
                case "/sdk/device/sync":
                    return deviceSync(p);
                case "/sdk/adjust/sync":
                    requireUser(p).adjustId = p.getOrDefault("adjust_id", "");
                    return new JSONObject();
                case "/sdk/push/bind":
                    return pushBind(p);
                case "/sdk/push/instant":
                    return instantPush(p);
                case "/sdk/push/add":
                case "/sdk/push/update":
                case "/sdk/push/del":
                    return templatePush(path.substring("/sdk/push/".length()), p);
                case "/sdk/msg/check":
                    return checkMessage(p);
                case "/sdk/invite/info":
                    return inviteInfo(p);
                case "/sdk/share/info":
                    return shareInfo(p);
                case "/sdk/store/pid":
                    return storePids(p);
                case "/sdk/store/price":
                    return storePrices();
                case "/sdk/pay/order":
                    return payOrder(p, false);
                case "/sdk/pay/web/order":
                    return payOrder(p, true);
                case "/sdk/pay/verify":
                    return verify(p);
                case "/sdk/pay/fail":
                    return payFail(p);
                case "/sdk/pay/act/info":
                    return actInfo(p);
                case "/pay/order/query":
                    return orderQuery(p);
                case "/pay/web/page":
                    return SdkPages.webPay(base, orders.get(p.getOrDefault("order_id", "")));
                case "/pay/web/confirm":
                    return webPayConfirm(p);
                case "/box/game/record/get":
                    return record(p, false);
                case "/box/game/record/set":
                    return record(p, true);
                case "/box/qn/info":
                    return SdkPages.survey(config.getJSONObject("surveys").getJSONObject(p.getOrDefault("id", "")),
                            p.getOrDefault("id", ""), p.getOrDefault("fnUid", ""));
                case "/box/qn/finished":
                    return SdkPages.surveyFinished();
                case "/privacy.html":
                    return SdkPages.privacy();
                case "/h5/index.html":
                    return SdkPages.h5Game();
                case "/site":
                    return SdkPages.site(p);
                case "/help":
                    return SdkPages.help(p);
                default:
                    if (path.startsWith("/img/") && path.endsWith(".png")) {
                        return Reply.png(path.substring("/img/".length()));
                    }
                    throw new Refusal(RET_UNKNOWN_PATH, "unknown path: " + path);
            }
        }

        // ---------------- devices and users ----------------

        private JSONObject init(Map<String, String> p) {
            int devicesBefore = devices.size();
            Device device = resolveDevice(p, true);
            JSONObject data = JSON.parseObject(config.getJSONObject("client").toJSONString(), Feature.OrderedField);
            data.put("fn_deviceid", device.id);
            data.put("is_new_device", devices.size() > devicesBefore);
            data.put("server_time", now());
            return data;
        }

        /**
         * 先按 device_id，再按硬件 id 找设备；create 时找不到就新建。
         */
        private Device resolveDevice(Map<String, String> p, boolean create) {
            Device device = null;
            String deviceId = p.getOrDefault("device_id", "");
            if (!deviceId.isEmpty()) {
                device = devices.get(deviceId);
                if (device == null) {
                    // 客户端保存的 id（例如服务端重启过）：按原 id 登记
                    device = new Device(deviceId, now());
                    devices.put(deviceId, device);
                }
            } else {
                for (String key : new String[]{"guid", "android_id", "drm_id", "oaid", "gps_adid"}) {
                    String value = p.getOrDefault(key, "");
                    if (!value.isEmpty() && hardwareIndex.containsKey(key + ":" + value)) {
                        device = devices.get(hardwareIndex.get(key + ":" + value));
                        break;
                    }
                }
                if (device == null) {
                    if (!create) {
                        throw new Refusal(RET_DEVICE, "unknown device, call /sdk/init first");
                    }
                    deviceSeq++;
                    device = new Device("fnd" + (100000 + deviceSeq), now());
                    devices.put(device.id, device);
                }
            }
            for (String key : new String[]{"guid", "android_id", "drm_id", "oaid", "gps_adid", "adjust_id"}) {
                String value = p.getOrDefault(key, "");
                if (!value.isEmpty()) {
                    device.hardwareIds.put(key, value);
                    hardwareIndex.put(key + ":" + value, device.id);
                }
            }
            return device;
        }

        private JSONObject deviceLogin(Map<String, String> p) {
            Device device = resolveDevice(p, false);
            User user = device.uid == null ? null : users.get(device.uid);
            boolean isNewUser = user == null;
            if (isNewUser) {
                userSeq++;
                String uid = String.valueOf(10000000 + userSeq);
                JSONObject userConf = config.getJSONObject("user");
                user = new User(uid, device.id, userConf.getString("nickname_prefix") + uid.substring(uid.length() - 4),
                        p.getOrDefault("channel_id", ""), now());
                user.binds.put("1", device.id);
                users.put(uid, user);
                device.uid = uid;
            }
            user.token = "tk" + hex(16);
            tokens.put(user.token, user.uid);
            user.loginAt = now();
            JSONObject data = userJson(user);
            data.put("is_new_user", isNewUser);
            return data;
        }

        /** FNUserinfo.initUserInfo 读取的用户信息 */
        private JSONObject userJson(User user) {
            JSONObject bindStatus = new JSONObject(true);
            for (String loginType : user.binds.keySet()) {
                bindStatus.put(loginType, true);
            }
            JSONObject data = new JSONObject(true);
            data.put("fn_uid", user.uid);
            data.put("fn_deviceid", user.deviceId);
            data.put("nickname", user.nickname);
            data.put("headimgurl", "");
            data.put("channel_id", user.channelId);
            data.put("openid", user.deviceId);
            data.put("login_type", 1);
            data.put("login_at", user.loginAt);
            data.put("is_new", !user.hasRole);
            data.put("is_new_user", false);
            data.put("mt_key", user.token);
            data.put("acc_bind_status", bindStatus);
            data.put("home", config.getJSONObject("client").getJSONObject("links").getString("home_url"));
            data.put("zoneRegion", config.getJSONObject("user").getIntValue("zone_region"));
            data.put("pAmt", user.paidCents);
            data.put("needBind", false);
            data.put("zt_deviceid", user.deviceId);
            return data;
        }

        private User requireUser(Map<String, String> p) {
            String uid = p.getOrDefault("uid", "");
            String token = p.getOrDefault("token", "");
            if (uid.isEmpty() || token.isEmpty()) {
                throw new Refusal(RET_TOKEN, "not logged in");
            }
            if (!uid.equals(tokens.get(token))) {
                throw new Refusal(RET_TOKEN, "invalid token");
            }
            User user = users.get(uid);
            if (user == null) {
                throw new Refusal(RET_NO_USER, "user not found");
            }
            return user;
        }

        /** 可选登录：uid 与 token 有效时返回用户，否则 null */
        private User optionalUser(Map<String, String> p) {
            String uid = p.getOrDefault("uid", "");
            String token = p.getOrDefault("token", "");
            if (uid.isEmpty() || !uid.equals(tokens.get(token))) {
                return null;
            }
            return users.get(uid);
        }

        private JSONObject bind(Map<String, String> p) {
            User user = requireUser(p);
            int loginType = intParam(p, "login_type", 0);
            String openId = p.getOrDefault("openid", "");
            if (loginType <= 0 || openId.isEmpty()) {
                throw new Refusal(RET_PARAM, "login_type and openid are required");
            }
            String type = String.valueOf(loginType);
            String owner = bindOwners.get(type + ":" + openId);
            if (owner != null && !owner.equals(user.uid)) {
                throw new Refusal(RET_BOUND_OTHER, "this account is already bound to another user");
            }
            String current = user.binds.get(type);
            if (current != null && !current.equals(openId)) {
                throw new Refusal(RET_TYPE_BOUND, "this user already has an account of this type bound");
            }
            user.binds.put(type, openId);
            bindOwners.put(type + ":" + openId, user.uid);
            JSONObject data = new JSONObject(true);
            data.put("login_type", loginType);
            data.put("openid", openId);
            data.put("acc_bind_status", userJson(user).getJSONObject("acc_bind_status"));
            return data;
        }

        private JSONObject deleteAccount(Map<String, String> p) {
            User user = requireUser(p);
            users.remove(user.uid);
            tokens.values().removeIf(user.uid::equals);
            bindOwners.values().removeIf(user.uid::equals);
            roles.keySet().removeIf(key -> key.startsWith(user.uid + "|"));
            roleLevels.keySet().removeIf(key -> key.startsWith(user.uid + "|"));
            pushes.remove(user.uid);
            for (Device device : devices.values()) {
                if (user.uid.equals(device.uid)) {
                    device.uid = null;
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("fn_uid", user.uid);
            data.put("deleted_at", now());
            return data;
        }

        private JSONObject deviceSync(Map<String, String> p) {
            Device device = devices.get(p.getOrDefault("device_id", ""));
            if (device == null) {
                throw new Refusal(RET_DEVICE, "unknown device");
            }
            String gpsAdid = p.getOrDefault("gps_adid", "");
            if (!gpsAdid.isEmpty()) {
                device.hardwareIds.put("gps_adid", gpsAdid);
                hardwareIndex.put("gps_adid:" + gpsAdid, device.id);
            }
            return new JSONObject();
        }

        // ---------------- roles ----------------

        private JSONObject roleReport(Map<String, String> p) {
            User user = requireUser(p);
            String zoneId = p.getOrDefault("zone_id", "");
            String roleId = p.getOrDefault("role_id", "");
            if (zoneId.isEmpty() || roleId.isEmpty()) {
                throw new Refusal(RET_PARAM, "zone_id and role_id are required");
            }
            String key = user.uid + "|" + zoneId + "|" + roleId;
            boolean isNewRole = !roles.containsKey(key);
            if (isNewRole) {
                roles.put(key, now());
            }
            roleLevels.put(key, intParam(p, "level", 0));
            user.hasRole = true;
            JSONObject data = new JSONObject(true);
            data.put("is_new_role", isNewRole);
            data.put("role_create_time", roles.get(key));
            data.put("zone_id", zoneId);
            data.put("role_id", roleId);
            return data;
        }

        private JSONObject levelUp(Map<String, String> p) {
            User user = requireUser(p);
            String key = user.uid + "|" + p.getOrDefault("zone_id", "") + "|" + p.getOrDefault("role_id", "");
            boolean known = roles.containsKey(key);
            int level = intParam(p, "level", 0);
            if (known) {
                roleLevels.put(key, level);
            }
            JSONObject data = new JSONObject(true);
            data.put("level", level);
            data.put("known_role", known);
            return data;
        }

        // ---------------- push ----------------

        private JSONObject pushBind(Map<String, String> p) {
            User user = requireUser(p);
            String regId = p.getOrDefault("reg_id", "");
            if (regId.isEmpty()) {
                throw new Refusal(RET_PARAM, "reg_id is required");
            }
            user.pushToken = regId;
            return new JSONObject();
        }

        private JSONObject instantPush(Map<String, String> p) {
            requireUser(p);
            String target = p.getOrDefault("target_uid", "");
            String title = p.getOrDefault("title", "");
            String content = p.getOrDefault("content", "");
            if (title.isEmpty() || content.isEmpty()) {
                throw new Refusal(RET_PARAM, "title and content are required");
            }
            if (!users.containsKey(target)) {
                throw new Refusal(RET_NO_USER, "target user not found");
            }
            pushSeq++;
            Map<String, String> push = new LinkedHashMap<>();
            push.put("push_id", "P" + pushSeq);
            push.put("target_uid", target);
            push.put("title", title);
            push.put("content", content);
            push.put("sent_at", String.valueOf(now()));
            instantPushes.add(push);
            JSONObject data = new JSONObject(true);
            data.put("push_id", push.get("push_id"));
            return data;
        }

        private JSONObject templatePush(String op, Map<String, String> p) {
            User user = requireUser(p);
            String templateId = p.getOrDefault("template_id", "");
            if (templateId.isEmpty()) {
                throw new Refusal(RET_PARAM, "template_id is required");
            }
            Map<String, Map<String, String>> userPushes = pushes.computeIfAbsent(user.uid, k -> new LinkedHashMap<>());
            Map<String, String> existing = userPushes.get(templateId);
            JSONObject data = new JSONObject(true);
            data.put("template_id", templateId);
            if ("del".equals(op)) {
                if (existing == null) {
                    throw new Refusal(RET_NO_PUSH, "push template not scheduled: " + templateId);
                }
                userPushes.remove(templateId);
                return data;
            }
            if ("update".equals(op) && existing == null) {
                throw new Refusal(RET_NO_PUSH, "push template not scheduled: " + templateId);
            }
            int delay = Math.max(intParam(p, "delay", 0), 0);
            Map<String, String> push = new LinkedHashMap<>();
            push.put("template_id", templateId);
            push.put("params", p.getOrDefault("params", "{}"));
            push.put("is_repeat", p.getOrDefault("is_repeat", "0"));
            push.put("delay", String.valueOf(delay));
            push.put("title", p.getOrDefault("title", ""));
            push.put("content", p.getOrDefault("content", ""));
            push.put("fire_at", String.valueOf(now() + delay));
            userPushes.put(templateId, push);
            data.put("fire_at", now() + delay);
            data.put("replaced", existing != null);
            return data;
        }

        // ---------------- queries ----------------

        private JSONObject checkMessage(Map<String, String> p) {
            String content = p.getOrDefault("content", "");
            String masked = content;
            JSONArray words = config.getJSONArray("banned_words");
            for (int i = 0; i < words.size(); i++) {
                String word = words.getString(i);
                String lower = masked.toLowerCase(Locale.ROOT);
                int index = lower.indexOf(word.toLowerCase(Locale.ROOT));
                while (index >= 0) {
                    masked = masked.substring(0, index) + stars(word.length()) + masked.substring(index + word.length());
                    index = masked.toLowerCase(Locale.ROOT).indexOf(word.toLowerCase(Locale.ROOT), index + word.length());
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("pass", masked.equals(content));
            data.put("content", masked);
            return data;
        }

        private JSONObject inviteInfo(Map<String, String> p) {
            User user = requireUser(p);
            String code = p.getOrDefault("invite_code", "");
            if (!code.isEmpty() && user.inviterUid.isEmpty()) {
                for (User other : users.values()) {
                    if (other != user && other.inviteCode().equals(code)) {
                        user.inviterUid = other.uid;
                        break;
                    }
                }
            }
            int invited = 0;
            for (User other : users.values()) {
                if (user.uid.equals(other.inviterUid)) {
                    invited++;
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("invite_code", user.inviteCode());
            data.put("inviter_uid", user.inviterUid);
            data.put("invited_count", invited);
            return data;
        }

        /**
         * 分享内容（配置 "share"）；已登录时链接带上邀请码。
         */
        private JSONObject shareInfo(Map<String, String> p) {
            JSONObject data = JSON.parseObject(config.getJSONObject("share").toJSONString(), Feature.OrderedField);
            User user = optionalUser(p);
            if (user != null) {
                data.put("invite_code", user.inviteCode());
                data.put("link", data.getString("link") + "&referrer=" + user.inviteCode());
            }
            String scene = p.getOrDefault("scene", "");
            if (!scene.isEmpty()) {
                data.put("scene", scene);
            }
            return data;
        }

        // ---------------- store and pay ----------------

        private JSONObject storePids(Map<String, String> p) {
            String pids = p.getOrDefault("pids", "");
            if (pids.isEmpty()) {
                throw new Refusal(RET_PARAM, "pids is required");
            }
            JSONObject data = new JSONObject(true);
            for (String pid : pids.split(",")) {
                JSONObject product = product(pid.trim());
                if (product != null) {
                    data.put(pid.trim(), product.getString("store_pid"));
                }
            }
            return data;
        }

        private JSONObject storePrices() {
            JSONObject store = config.getJSONObject("store");
            JSONArray list = new JSONArray();
            JSONArray prices = store.getJSONArray("prices");
            for (int i = 0; i < prices.size(); i++) {
                JSONObject row = prices.getJSONObject(i);
                JSONObject item = new JSONObject(true);
                item.put("price", row.getIntValue("price"));
                item.put("storepid", row.getString("store_pid"));
                item.put("localPrice", row.getString("local_price"));
                list.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("currencyCode", store.getString("currency"));
            data.put("data", list);
            return data;
        }

        private JSONObject product(String pid) {
            JSONArray products = config.getJSONObject("store").getJSONArray("products");
            for (int i = 0; i < products.size(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (product.getString("pid").equals(pid)) {
                    return product;
                }
            }
            return null;
        }

        /**
         * 商店商品 id：请求里给的优先，其次按游戏商品 id，再按价格档位。
         */
        private String resolveStorePid(String storePid, String pid, int price) {
            if (!storePid.isEmpty()) {
                return storePid;
            }
            JSONObject product = product(pid);
            if (product != null) {
                return product.getString("store_pid");
            }
            JSONArray prices = config.getJSONObject("store").getJSONArray("prices");
            for (int i = 0; i < prices.size(); i++) {
                if (prices.getJSONObject(i).getIntValue("price") == price) {
                    return prices.getJSONObject(i).getString("store_pid");
                }
            }
            throw new Refusal(RET_PRODUCT, "unknown product: pid=" + pid + " price=" + price);
        }

        private JSONObject payOrder(Map<String, String> p, boolean web) {
            User user = requireUser(p);
            String pid = p.getOrDefault("pid", "");
            int price = intParam(p, "price", 0);
            if (pid.isEmpty() || price <= 0) {
                throw new Refusal(RET_PARAM, "pid and price are required");
            }
            String storePid = resolveStorePid(p.getOrDefault("store_pid", ""), pid, price);
            orderSeq++;
            String orderId = "FN" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date())
                    + String.format(Locale.ROOT, "%06d", orderSeq);
            String productType = "1".equals(p.get("purchaseType")) ? "subs" : "inapp";
            Order order = new Order(orderId, user.uid, pid, storePid, price, intParam(p, "pt", 0),
                    p.getOrDefault("params", ""), productType, now());
            orders.put(orderId, order);
            JSONObject data = new JSONObject(true);
            if (web) {
                data.put("orderid", orderId);
                data.put("fntype14", base + "/pay/web/page?order_id=" + orderId);
            }
            data.put("order_id", orderId);
            data.put("store_pid", storePid);
            data.put("pid", pid);
            data.put("price", price);
            return data;
        }

        /**
         * 验证 Google 购买：订单须存在，购买 JSON 的商品须是订单的商店商品，同一购买不能用于两个订单。
         */
        private JSONObject verify(Map<String, String> p) {
            JSONObject receipt;
            try {
                receipt = JSON.parseObject(p.getOrDefault("receipt", ""));
            } catch (RuntimeException e) {
                receipt = null;
            }
            if (receipt == null) {
                throw new Refusal(RET_RECEIPT, "invalid receipt");
            }
            String orderId = p.getOrDefault("fn_orderid", "");
            if (orderId.isEmpty()) {
                orderId = receipt.getString("obfuscatedProfileId") == null ? "" : receipt.getString("obfuscatedProfileId");
            }
            Order order = orders.get(orderId);
            if (order == null) {
                throw new Refusal(RET_NO_ORDER, "order not found: " + orderId);
            }
            String product = receipt.getString("productId");
            if (product == null && receipt.getJSONArray("productIds") != null && !receipt.getJSONArray("productIds").isEmpty()) {
                product = receipt.getJSONArray("productIds").getString(0);
            }
            if (!order.storePid.equals(product)) {
                throw new Refusal(RET_PRODUCT_MISMATCH, "purchase product " + product + " does not match order " + order.storePid);
            }
            String purchaseToken = receipt.getString("purchaseToken") == null ? "" : receipt.getString("purchaseToken");
            String usedBy = purchaseTokens.get(purchaseToken);
            if (!purchaseToken.isEmpty() && usedBy != null && !usedBy.equals(order.orderId)) {
                throw new Refusal(RET_PURCHASE_USED, "purchase already used by order " + usedBy);
            }
            boolean repeat = order.status == ORDER_PAID;
            if (!repeat) {
                markPaid(order);
                order.purchaseToken = purchaseToken;
                if (!purchaseToken.isEmpty()) {
                    purchaseTokens.put(purchaseToken, order.orderId);
                }
            }
            JSONObject data = orderJson(order);
            data.put("repeat", repeat);
            return data;
        }

        private void markPaid(Order order) {
            order.status = ORDER_PAID;
            order.paidAt = now();
            User user = users.get(order.uid);
            if (user != null) {
                user.paidCents += order.price;
            }
        }

        private JSONObject payFail(Map<String, String> p) {
            Order order = orders.get(p.getOrDefault("fn_orderid", ""));
            if (order == null) {
                throw new Refusal(RET_NO_ORDER, "order not found");
            }
            if (order.status == ORDER_CREATED) {
                order.status = ORDER_FAILED;
            }
            order.failCode = p.getOrDefault("code", "");
            return orderJson(order);
        }

        private JSONObject orderQuery(Map<String, String> p) {
            String orderId = p.getOrDefault("orderId", p.getOrDefault("order_id", ""));
            Order order = orders.get(orderId);
            if (order == null) {
                throw new Refusal(RET_NO_ORDER, "order not found: " + orderId);
            }
            return orderJson(order);
        }

        private Reply webPayConfirm(Map<String, String> p) {
            Order order = orders.get(p.getOrDefault("order_id", ""));
            if (order != null && order.status != ORDER_PAID) {
                markPaid(order);
            }
            return SdkPages.webPaid(order);
        }

        private JSONObject orderJson(Order order) {
            JSONObject data = new JSONObject(true);
            data.put("order_id", order.orderId);
            data.put("status", order.status);
            data.put("pid", order.pid);
            data.put("store_pid", order.storePid);
            data.put("price", order.price);
            return data;
        }

        /**
         * 奖励档位配置：倒计时按服务端启动时间计算，累计活动按用户已付金额标记达成，已付过费的用户没有首充奖励。
         */
        private JSONObject actInfo(Map<String, String> p) {
            JSONObject conf = config.getJSONObject("act_info");
            if (!conf.getBooleanValue("enabled")) {
                throw new Refusal(RET_ACT_CLOSED, "bonus act is closed");
            }
            User user = optionalUser(p);
            int paid = user == null ? 0 : user.paidCents;
            JSONObject data = JSON.parseObject(conf.toJSONString(), Feature.OrderedField);
            data.remove("enabled");
            data.remove("first_pay_ttl_sec");
            data.remove("act_ttl_sec");
            long elapsed = now() - startedAt;
            data.put("firstPayTtl", Math.max(0, conf.getLongValue("first_pay_ttl_sec") - elapsed));
            data.put("actTtl", Math.max(0, conf.getLongValue("act_ttl_sec") - elapsed));
            if (paid > 0) {
                data.put("firstPayRewards", new JSONArray());
                data.put("firstPayExtra", 0);
            }
            JSONObject rate = conf.getJSONObject("exchangeRate");
            JSONArray acts = data.getJSONArray("act");
            for (int i = 0; i < acts.size(); i++) {
                JSONObject act = acts.getJSONObject(i);
                int need = act.getIntValue("need");
                act.put("status", paid >= need ? 1 : 0);
                act.put("usd", money("USD", need / 100.0));
                act.put("lc", money(rate.getString("lcc"), rate.getDoubleValue("rate") * need / 100.0));
            }
            return data;
        }

        // ---------------- records ----------------

        private JSONObject record(Map<String, String> p, boolean set) {
            String openId = p.getOrDefault("openid", "");
            String goodsId = p.getOrDefault("goodsId", "");
            if (openId.isEmpty() || !users.containsKey(openId)) {
                throw new Refusal(RET_RECORD_USER, "unknown openid: " + openId);
            }
            if (goodsId.isEmpty()) {
                throw new Refusal(RET_PARAM, "goodsId is required");
            }
            String key = openId + "|" + goodsId;
            if (set) {
                records.put(key, intParam(p, "goodsQuantity", 0));
            }
            JSONObject data = new JSONObject(true);
            data.put("appid", p.getOrDefault("appid", ""));
            data.put("openid", openId);
            data.put("goodsId", goodsId);
            data.put("goodsQuantity", records.getOrDefault(key, 0));
            return data;
        }

        // ---------------- helpers ----------------

        private String hex(int bytes) {
            byte[] buf = new byte[bytes];
            random.nextBytes(buf);
            StringBuilder sb = new StringBuilder();
            for (byte b : buf) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int intParam(Map<String, String> p, String key, int defaultValue) {
        try {
            return Integer.parseInt(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    static String money(String currency, double amount) {
        String value = String.format(Locale.ROOT, "%.2f", amount);
        return "USD".equals(currency) ? "$" + value : currency + " " + value;
    }

    private static String stars(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}

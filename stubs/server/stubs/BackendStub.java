// Stand-in for the app's backend API: a small JDK HTTP server on 127.0.0.1 that answers from backend.json
// and keeps each device's state (coins, paid spins, free claims, orders, email, coupons used). It verifies
// no purchase: no key to check one exists.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackendStub {
    private static final Gson GSON = new Gson();
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();
    private static HttpServer server;
    /** The data file's content; tests may change it. */
    public static JsonObject data;

    /** What the stub keeps for one device (the requests' deviceId parameter). */
    public static final class Device {
        public int coins;
        public boolean isNew = true;
        /** Lottery spins bought; only a verified purchase could grant one. */
        public int paidSpins;
        /** Kinds of free offer claimed ("tiktok_app", ...): each works once. */
        public final Set<String> freeClaims = new HashSet<>();
        public final List<String> orders = new ArrayList<>();
        public final Set<String> adsRewarded = new HashSet<>();
        public final Set<Integer> usedCoupons = new HashSet<>();
        public String email;
    }

    /** Starts the stub once, on the port of the app's "api.base.url" setting. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        String base = System.getProperty("api.base.url");
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${base}", base);
            data = JsonParser.parseString(text).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
        server.createContext("/app/newAppSetting", ex -> reply(ex, 200, null, data.get("newAppSettings")));
        server.createContext("/app/setting", ex -> reply(ex, 200, null, appSettings(device(ex))));
        server.createContext("/pay/googlePayCallBack", ex -> reply(ex, 402, "The purchase could not be verified.", null));
        server.createContext("/log", ex -> reply(ex, 200, null, null));
        server.createContext("/turntable/state", ex -> turntableState(ex, device(ex)));
        server.createContext("/turntable/end", ex -> spin(ex, device(ex), query(ex).get("type")));
        server.createContext("/offer/list", ex -> {
            JsonElement offers = data.getAsJsonObject("offers").get(query(ex).get("tab"));
            reply(ex, offers == null ? 404 : 200, offers == null ? "No such tab." : null, offers);
        });
        server.createContext("/order/coinBuy", BackendStub::coinBuy);
        server.createContext("/order/free", ex -> {
            String type = body(ex).get("type").getAsString();
            Device device = device(ex);
            synchronized (device) {
                if (!device.freeClaims.add(type)) {
                    reply(ex, 409, "The free offer has already been claimed.", null);
                    return;
                }
                device.isNew = false;
                device.orders.add("free:" + type);
            }
            reply(ex, 200, null, null);
        });
        server.createContext("/user/bindEmail", ex -> {
            String email = body(ex).get("email").getAsString();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                reply(ex, 400, "Invalid email address.", null);
                return;
            }
            device(ex).email = email;
            reply(ex, 200, null, null);
        });
        server.createContext("/ad/callback", ex -> {
            String adType = body(ex).get("adType").getAsString();
            JsonElement reward = data.getAsJsonObject("adRewards").get(adType);
            Device device = device(ex);
            synchronized (device) {
                if (reward == null || !device.adsRewarded.add(adType)) {
                    reply(ex, reward == null ? 404 : 409, reward == null ? "Unknown ad." : "The ad reward was already granted.", null);
                    return;
                }
                device.coins += reward.getAsInt();
            }
            reply(ex, 200, null, null);
        });
        server.createContext("/coupon/list", ex -> {
            JsonObject offer = offer(query(ex).get("offerId"));
            Device device = device(ex);
            JsonArray coupons = new JsonArray();
            for (JsonElement coupon : data.getAsJsonArray("coupons")) {
                JsonObject c = coupon.getAsJsonObject();
                if (offer != null && c.get("offerType").getAsString().equals(kind(offer))
                        && !device.usedCoupons.contains(c.get("id").getAsInt())) {
                    coupons.add(c);
                }
            }
            reply(ex, offer == null ? 404 : 200, offer == null ? "No such offer." : null, coupons);
        });
        server.createContext("/order/cards", ex -> reply(ex, 200, null, data.get("orderCards")));
        TikTokStub.register(server);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The device's state, created with the data file's starting coins. */
    public static Device device(String deviceId) {
        return DEVICES.computeIfAbsent(deviceId, id -> {
            Device device = new Device();
            device.coins = data.getAsJsonObject("appSettings").getAsJsonObject("user").get("coins").getAsInt();
            return device;
        });
    }

    static Device device(HttpExchange exchange) {
        return device(query(exchange).get("deviceId"));
    }

    /** A bought spin waits ("iap", "on") while the device has one; else the plain coin wheel. */
    static void turntableState(HttpExchange exchange, Device device) throws IOException {
        JsonObject state = new JsonObject();
        boolean paid = device.paidSpins > 0;
        state.addProperty("type", paid ? "iap" : "coin");
        state.addProperty("state", paid ? "on" : "off");
        reply(exchange, 200, null, state);
    }

    /**
     * One spin of the type given: "coin" costs turntable_task.coin.effect coins, "iap" uses a bought
     * spin, "ad" a spin granted for a watched ad (no ad is ever watched here). The prize, drawn
     * from the type's list, is added to the coins.
     */
    static void spin(HttpExchange exchange, Device device, String type) throws IOException {
        JsonObject task = data.getAsJsonObject("appSettings").getAsJsonObject("turntable_task");
        int index;
        int count;
        synchronized (device) {
            if ("coin".equals(type)) {
                int cost = task.getAsJsonObject("coin").get("effect").getAsInt();
                if (device.coins < cost) {
                    reply(exchange, 403, "Not enough coins.", null);
                    return;
                }
                device.coins -= cost;
            } else if ("iap".equals(type) && device.paidSpins > 0) {
                device.paidSpins--;
            } else {
                reply(exchange, 403, "No spin left to use.", null);
                return;
            }
            JsonArray prizes = task.getAsJsonObject("iap".equals(type) ? "iap" : "coin").getAsJsonArray("turntable");
            index = RANDOM.nextInt(prizes.size());
            count = prizes.get(index).getAsJsonObject().get("count").getAsInt();
            device.coins += count;
        }
        JsonObject result = new JsonObject();
        result.addProperty("index", index);
        result.addProperty("description", String.valueOf(count));
        reply(exchange, 200, null, result);
    }

    /** The data file's settings with the device's own user. */
    static JsonObject appSettings(Device device) {
        JsonObject settings = data.getAsJsonObject("appSettings").deepCopy();
        JsonObject user = settings.getAsJsonObject("user");
        synchronized (device) {
            user.addProperty("coins", device.coins);
            user.addProperty("is_new", device.isNew);
        }
        return settings;
    }

    /** A coin purchase: refused unless the offer is priced in coins and the device has enough. */
    private static void coinBuy(HttpExchange ex) throws IOException {
        JsonObject order = body(ex);
        JsonObject offer = offer(order.get("offerId").getAsString());
        boolean coinOffer = offer != null && (offer.has("offer_id") ? "coin".equals(offer.get("type").getAsString())
                : offer.get("type").getAsString().startsWith("coin_"));
        if (!coinOffer) {
            reply(ex, 400, "This offer is not sold for coins.", null);
            return;
        }
        int price = offer.has("offer_id") ? offer.get("coins").getAsInt() : offer.get("coin").getAsInt();
        Device device = device(ex);
        synchronized (device) {
            if (device.coins < price) {
                reply(ex, 403, "Not enough coins.", null);
                return;
            }
            device.coins -= price;
            device.orders.add(order.get("offerId").getAsString());
            if (order.has("couponId")) {
                device.usedCoupons.add(order.get("couponId").getAsInt());
            }
        }
        reply(ex, 200, null, null);
    }

    /** The offer with the id, from the tabs' offers or the limited view offer (keyed "offer_id"), or null. */
    static JsonObject offer(String offerId) {
        for (Map.Entry<String, JsonElement> tab : data.getAsJsonObject("offers").entrySet()) {
            for (JsonElement offer : tab.getValue().getAsJsonArray()) {
                if (offer.getAsJsonObject().get("offerId").getAsString().equals(offerId)) {
                    return offer.getAsJsonObject();
                }
            }
        }
        JsonObject viewOffer = data.getAsJsonObject("appSettings").getAsJsonObject("limitTimeViewOffer");
        return viewOffer.get("offer_id").getAsString().equals(offerId) ? viewOffer : null;
    }

    /** What an offer gives first: "follow", "like", "view" or "coin" (the coupons' offerType). */
    static String kind(JsonObject offer) {
        if (offer.has("offer_id")) {
            return "follow";
        }
        for (String kind : new String[]{"Follow", "Like", "View", "Coin"}) {
            if (offer.has("buy" + kind) && offer.get("buy" + kind).getAsInt() > 0) {
                return kind.toLowerCase();
            }
        }
        return "";
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** The request's JSON body, or an empty object. */
    static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** Answers in the app's envelope: {"code": ..., "msg": ..., "data": ...}. */
    static void reply(HttpExchange exchange, int code, String msg, JsonElement payload) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.add("data", payload);
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

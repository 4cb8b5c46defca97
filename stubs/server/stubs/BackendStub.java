// Stand-in for the app's backend API: a small JDK HTTP server on 127.0.0.1 that answers from backend.json
// and keeps each device's state (its coins, its paid spins). It verifies no purchase: no key to check one exists.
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
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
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

// Stand-in for the app's backend API: a small JDK HTTP server on 127.0.0.1 that answers from backend.json
// and keeps each device's state (its coins). It verifies no purchase: no key to check one exists.
package stubs;

import com.google.gson.Gson;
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackendStub {
    private static final Gson GSON = new Gson();
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    private static HttpServer server;
    /** The data file's content; tests may change it. */
    public static JsonObject data;

    /** What the stub keeps for one device (the requests' deviceId parameter). */
    public static final class Device {
        public int coins;
        public boolean isNew = true;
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

// Stand-in for the app's backend API: a small JDK HTTP server on 127.0.0.1 that answers from backend.json.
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
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class BackendStub {
    private static final Gson GSON = new Gson();
    private static HttpServer server;
    /** The data file's content; tests may change it. */
    public static JsonObject data;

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
        server.createContext("/log", ex -> reply(ex, 200, null, null));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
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

// Stand-in for TikTok's profile lookup: serves the profiles and posts of the users in tiktok.json under
// tiktok/ on the backend stub's server (the app's "tiktok.base.url" setting), 404 for any other user.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class TikTokStub {
    /** The data file's content: {"users": [{"user": {...}, "stats": {...}, "videos": [...]}]}; tests may change it. */
    public static JsonObject data;

    static void register(HttpServer server) throws IOException {
        try (InputStream in = TikTokStub.class.getResourceAsStream("/tiktok.json")) {
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server.createContext("/tiktok/api/user/detail/", ex -> {
            JsonObject user = find(ex);
            JsonObject userInfo = new JsonObject();
            if (user != null) {
                userInfo.add("user", user.get("user"));
                userInfo.add("stats", user.get("stats"));
            }
            JsonObject body = new JsonObject();
            body.add("userInfo", userInfo);
            send(ex, user, body);
        });
        server.createContext("/tiktok/api/post/item_list/", ex -> {
            JsonObject user = find(ex);
            JsonObject body = new JsonObject();
            body.add("itemList", user == null ? null : user.get("videos"));
            send(ex, user, body);
        });
    }

    /** The user named by the uniqueId parameter, or null. */
    private static JsonObject find(HttpExchange exchange) {
        String uniqueId = BackendStub.query(exchange).get("uniqueId");
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().getAsJsonObject("user").get("uniqueId").getAsString().equals(uniqueId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, JsonObject user, JsonObject body) throws IOException {
        byte[] bytes = (user == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(user == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

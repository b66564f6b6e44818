package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in server (see StubServer): reads a JSON request, passes the path below the
 * mount prefix, the bearer token and the body to answer(), and writes its JSON answer. A null
 * answer is HTTP 404.
 */
abstract class JsonHandler implements HttpHandler {
    static final Gson GSON = new Gson();

    abstract JsonObject answer(String path, String token, JsonElement body);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String token = authorization != null && authorization.startsWith("Bearer ")
                    ? authorization.substring("Bearer ".length()) : null;
            JsonElement body;
            try (InputStream in = exchange.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            }
            JsonObject answer = answer(path, token, body);
            send(exchange, answer);
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** Sends answer as the JSON body, or a 404 with none when there is no answer. */
    static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : bytes.length);
        if (answer != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static JsonObject ok(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 200);
        if (data != null) {
            result.add("data", data);
        }
        return result;
    }

    static JsonObject error(int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        return result;
    }

    static String string(JsonElement body, String name) {
        if (body == null || !body.isJsonObject()) {
            return null;
        }
        JsonElement value = body.getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}

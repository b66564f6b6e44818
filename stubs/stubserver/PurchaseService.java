package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the purchase backend (api.EntitlementApi, mounted at /purchase/): the products on
 * offer, receipt checks, entitlements per purchase user (the X-User-Id header) and the alias from
 * one purchase user id to an account id. A receipt grants an entitlement only when a test recorded
 * its purchase token with recordReceipt; any other receipt grants nothing.
 */
public class PurchaseService implements HttpHandler {
    private static class Receipt {
        String productId;
        long expiresAtMillis;
    }

    private final List<JsonObject> products = new ArrayList<>();
    private final Map<String, Receipt> receipts = new HashMap<>();
    /** purchase user id -> entitlements */
    private final Map<String, List<JsonObject>> entitlements = new HashMap<>();
    private final Map<String, String> aliases = new HashMap<>();

    public synchronized void addProduct(String productId, String packageName) {
        JsonObject product = new JsonObject();
        product.addProperty("product_id", productId);
        product.addProperty("app_package_name", packageName);
        products.add(product);
    }

    /**
     * A purchase Play would have made: a receipt with this token is then valid until
     * expiresAtMillis (0: no expiry).
     */
    public synchronized void recordReceipt(String purchaseToken, String productId, long expiresAtMillis) {
        Receipt receipt = new Receipt();
        receipt.productId = productId;
        receipt.expiresAtMillis = expiresAtMillis;
        receipts.put(purchaseToken, receipt);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            String userId = exchange.getRequestHeaders().getFirst("X-User-Id");
            JsonElement body;
            try (InputStream in = exchange.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            }
            String[] parts = path.split("/");
            JsonObject answer;
            synchronized (this) {
                if (path.equals("products")) {
                    answer = products();
                } else if (path.equals("alias")) {
                    alias(userId, JsonHandler.string(body, "user_id"));
                    exchange.sendResponseHeaders(204, -1);
                    return;
                } else if (parts.length == 3 && parts[0].equals("users") && parts[2].equals("receipts")) {
                    answer = receipt(decode(parts[1]), body);
                } else if (parts.length == 3 && parts[0].equals("users") && parts[2].equals("entitlements")) {
                    answer = entitlementsOf(decode(parts[1]));
                } else {
                    answer = null;
                }
            }
            JsonHandler.send(exchange, answer);
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private static String decode(String part) {
        return URLDecoder.decode(part, StandardCharsets.UTF_8);
    }

    private String resolve(String userId) {
        String alias = aliases.get(userId);
        return alias == null ? userId : alias;
    }

    private JsonObject products() {
        JsonArray list = new JsonArray();
        products.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("products", list);
        return answer;
    }

    /**
     * A recorded token becomes an entitlement of the user (once); the answer lists all of the
     * user's entitlements.
     */
    private JsonObject receipt(String userId, JsonElement body) {
        String token = JsonHandler.string(body, "purchase_token");
        Receipt receipt = token == null ? null : receipts.remove(token);
        if (receipt != null && receipt.productId.equals(JsonHandler.string(body, "product_id"))) {
            JsonObject entitlement = new JsonObject();
            entitlement.addProperty("entitlement_id", token);
            entitlement.addProperty("product_identifier", receipt.productId);
            entitlement.addProperty("purchase_date_ms", System.currentTimeMillis());
            entitlement.addProperty("expires_date_ms", receipt.expiresAtMillis);
            entitlement.addProperty("payment_state", 1);
            entitlement.addProperty("auto_renew", receipt.expiresAtMillis != 0);
            entitlement.addProperty("environment", "stub");
            entitlements.computeIfAbsent(resolve(userId), id -> new ArrayList<>()).add(entitlement);
        }
        return entitlementsOf(userId);
    }

    private JsonObject entitlementsOf(String userId) {
        JsonArray list = new JsonArray();
        entitlements.getOrDefault(resolve(userId), new ArrayList<>()).forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("entitlements", list);
        return answer;
    }

    /**
     * From now on userId is accountId; entitlements the purchase user held move to the account.
     */
    private void alias(String userId, String accountId) {
        if (userId == null || accountId == null || accountId.isEmpty()) {
            throw new IllegalArgumentException("user_id missing");
        }
        List<JsonObject> held = entitlements.remove(resolve(userId));
        if (held != null) {
            entitlements.computeIfAbsent(accountId, id -> new ArrayList<>()).addAll(held);
        }
        aliases.put(userId, accountId);
    }
}

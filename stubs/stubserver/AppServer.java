package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the app's own API server at https://api.example/ (app.api.ApiService): devices
 * activate into users with tokens, users keep their profile, records, alerts and medals as pushed
 * change by change, link sign-in accounts and bind devices. Codes besides 200: 2018 unknown token,
 * 2019 expired token, 2020 revoked token (account deleted), 2010 account still to be upgraded,
 * 2021 already upgraded, 2016 account linked to another user, 2017 no such account, 2001 bad
 * request.
 */
public class AppServer extends JsonHandler {
    /** Bit values the app's mood and symptom lists use, in the order the prediction lists follow. */
    private static final int MOOD_BITS_FROM = 5, MOOD_BITS_TO = 16, SYMPTOM_BITS_FROM = 5, SYMPTOM_BITS_TO = 20;
    private static final Map<String, String> KEY_COLUMNS = new HashMap<>();
    private static final Map<String, String> PULL_NAMES = new HashMap<>();

    static {
        KEY_COLUMNS.put("profile", "uid");
        KEY_COLUMNS.put("record", "date");
        KEY_COLUMNS.put("alert", "uid");
        KEY_COLUMNS.put("medal", "uid");
        PULL_NAMES.put("record", "records");
        PULL_NAMES.put("alert", "alerts");
        PULL_NAMES.put("medal", "medals");
    }

    /**
     * The change log writes table columns; answers use the app's model fields: booleans stored as
     * 0/1 become true/false, and the profile's auto_end is autoEnd.
     */
    private static String field(String target, String column) {
        return target.equals("profile") && column.equals("auto_end") ? "autoEnd" : column;
    }

    private static JsonElement value(String target, String column, JsonElement value) {
        boolean flag = (target.equals("record") && column.equals("drug"))
                || (target.equals("alert") && column.equals("enable"))
                || (target.equals("profile") && column.equals("auto_end"));
        if (flag && value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            return new JsonPrimitive(value.getAsInt() != 0);
        }
        return value;
    }

    private static JsonObject row(String target, JsonObject columns) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, JsonElement> column : columns.entrySet()) {
            row.add(field(target, column.getKey()), value(target, column.getKey(), column.getValue()));
        }
        return row;
    }

    private static class User {
        final String id = UUID.randomUUID().toString();
        final String awsToken = UUID.randomUUID().toString();
        boolean legacy;
        /** target table -> key column value -> row, as the app's change log writes them */
        final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    }

    private static class Account {
        int bindType;
        String pid;
        String bindName;
        String password;
        User user;
    }

    private static class Token {
        final User user;
        boolean expired;
        boolean revoked;

        Token(User user) {
            this.user = user;
        }
    }

    private final Map<String, User> deviceUsers = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private long notice;

    /** The time of the notice serverConfig hands out; 0 is none. */
    public synchronized void setNotice(long now) {
        this.notice = now;
    }

    /** Makes every token handed out so far expired, as time would. */
    public synchronized void expireTokens() {
        for (Token token : tokens.values()) {
            token.expired = true;
        }
    }

    /** Adds a user of the app's former account system for this device, who must upgrade first. */
    public synchronized String addLegacyUser(String uuid) {
        User user = new User();
        user.legacy = true;
        deviceUsers.put(uuid, user);
        return issueToken(user);
    }

    @Override
    synchronized JsonObject answer(String path, String token, JsonElement body) {
        switch (path) {
            case "device/activate":
            case "device/activate/default": {
                String uuid = string(body, "uuid");
                if (uuid == null) {
                    return error(2001, "uuid missing");
                }
                User user = deviceUsers.get(uuid);
                if (user == null || path.endsWith("default")) {
                    user = new User();
                    deviceUsers.put(uuid, user);
                }
                return ok(identity(user));
            }
            case "token/refresh": {
                Token old = tokens.get(token);
                if (old == null) {
                    return error(2018, "invalid token");
                }
                if (old.revoked) {
                    return error(2020, "token revoked");
                }
                tokens.remove(token);
                return ok(new JsonPrimitive(issueToken(old.user)));
            }
            case "device/accounts": {
                User user = deviceUsers.get(string(body, "uuid"));
                JsonArray list = new JsonArray();
                for (Account account : accounts.values()) {
                    if (account.user == user) {
                        JsonObject item = new JsonObject();
                        item.addProperty("account", account.pid);
                        item.addProperty("bind_type", account.bindType);
                        list.add(item);
                    }
                }
                return ok(list);
            }
            case "user/link/check":
                return ok(new JsonPrimitive(String.valueOf(accounts.containsKey(string(body, "pid")))));
            case "user/login_bind": {
                Account account = accounts.get(string(body, "pid"));
                if (account == null) {
                    return error(2017, "no such account");
                }
                if (string(body, "uuid") != null) {
                    deviceUsers.put(string(body, "uuid"), account.user);
                }
                return ok(identity(account.user));
            }
            case "server/config": {
                JsonObject data = new JsonObject();
                data.addProperty("now", notice);
                return ok(data);
            }
            case "user/upgrade":
            case "user/upgrade/sync":
                return upgrade(path, token, body);
            default:
                return userAnswer(path, token, body);
        }
    }

    private JsonObject upgrade(String path, String token, JsonElement body) {
        Token found = tokens.get(token);
        if (found == null || found.revoked) {
            return error(found == null ? 2018 : 2020, "not signed in");
        }
        if (!found.user.legacy) {
            return error(2021, "already upgraded");
        }
        if (path.endsWith("sync")) {
            JsonObject data = body.getAsJsonObject();
            if (data.has("profile")) {
                putRow(found.user, "profile", data.getAsJsonObject("profile"));
            }
            for (String target : new String[]{"record", "alert"}) {
                JsonArray rows = data.getAsJsonArray(target.equals("record") ? "records" : "alerts");
                for (int i = 0; rows != null && i < rows.size(); i++) {
                    putRow(found.user, target, rows.get(i).getAsJsonObject());
                }
            }
        }
        found.user.legacy = false;
        return ok(identity(found.user));
    }

    /** Calls made as a signed-in, upgraded user. */
    private JsonObject userAnswer(String path, String token, JsonElement body) {
        Token found = tokens.get(token);
        if (found == null) {
            return error(2018, "invalid token");
        } else if (found.revoked) {
            return error(2020, "token revoked");
        } else if (found.expired) {
            return error(2019, "token expired");
        } else if (found.user.legacy) {
            return error(2010, "account must be upgraded");
        }
        User user = found.user;
        switch (path) {
            case "sync/pull":
                return ok(pullData(user));
            case "sync/push": {
                JsonArray failQueue = new JsonArray();
                JsonArray queue = body.getAsJsonArray();
                for (int i = 0; i < queue.size(); i++) {
                    if (!applyChange(user, queue.get(i))) {
                        failQueue.add(String.valueOf(i));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("failQueue", failQueue);
                return ok(data);
            }
            case "user/link":
            case "user/bind": {
                String pid = string(body, "pid");
                String bindType = string(body, "bind_type");
                if (pid == null || bindType == null) {
                    return error(2001, "pid or bind_type missing");
                }
                Account account = accounts.get(pid);
                if (account != null && account.user != user) {
                    return error(2016, "account linked to another user");
                }
                if (account == null) {
                    account = new Account();
                    account.pid = pid;
                    account.user = user;
                    accounts.put(pid, account);
                }
                account.bindType = Integer.parseInt(bindType);
                account.bindName = string(body, "bind_name");
                return path.equals("user/link") ? ok(identity(user)) : ok(null);
            }
            case "user/password/reset": {
                String password = string(body, "password");
                Account email = null;
                for (Account account : accounts.values()) {
                    if (account.user == user && account.bindType == 4) {
                        email = account;
                    }
                }
                if (email == null) {
                    return error(2017, "no email account");
                }
                if (password == null || password.isEmpty()) {
                    return error(2001, "password missing");
                }
                email.password = password;
                return ok(null);
            }
            case "user/delete": {
                accounts.values().removeIf(account -> account.user == user);
                deviceUsers.values().removeIf(deviceUser -> deviceUser == user);
                for (Token each : tokens.values()) {
                    if (each.user == user) {
                        each.revoked = true;
                    }
                }
                return ok(null);
            }
            case "predict":
                return ok(predict(user, body.getAsJsonObject()));
            default:
                return null;
        }
    }

    private String issueToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Token(user));
        return token;
    }

    private JsonObject identity(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("identity_id", user.id);
        data.addProperty("access_token", issueToken(user));
        data.addProperty("aws_token", user.awsToken);
        return data;
    }

    private JsonObject pullData(User user) {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, Map<String, JsonObject>> table : user.tables.entrySet()) {
            if (table.getKey().equals("profile")) {
                for (JsonObject row : table.getValue().values()) {
                    data.add("profile", row);
                }
            } else {
                JsonArray rows = new JsonArray();
                for (JsonObject row : table.getValue().values()) {
                    rows.add(row);
                }
                data.add(PULL_NAMES.get(table.getKey()), rows);
            }
        }
        return data;
    }

    private boolean putRow(User user, String target, JsonObject row) {
        String keyColumn = KEY_COLUMNS.get(target);
        if (keyColumn == null) {
            return false;
        }
        String key = target.equals("profile") ? "profile" : string(row, keyColumn);
        if (key == null) {
            return false;
        }
        user.tables.computeIfAbsent(target, name -> new LinkedHashMap<>()).put(key, row);
        return true;
    }

    /**
     * One change of the app's change log: {"target", "method": add|update|remove, "uid",
     * "property", "value"}. Returns false when it cannot be applied.
     */
    private boolean applyChange(User user, JsonElement item) {
        if (!item.isJsonObject()) {
            return false;
        }
        JsonObject change = item.getAsJsonObject();
        String target = string(change, "target");
        String method = string(change, "method");
        if (target == null || method == null || !KEY_COLUMNS.containsKey(target)) {
            return false;
        }
        Map<String, JsonObject> table = user.tables.computeIfAbsent(target, name -> new LinkedHashMap<>());
        String uid = target.equals("profile") ? "profile" : string(change, "uid");
        switch (method) {
            case "add":
                return change.get("value") != null && change.get("value").isJsonObject()
                        && putRow(user, target, row(target, change.getAsJsonObject("value")));
            case "update": {
                JsonObject row = uid == null ? null : table.get(uid);
                String property = string(change, "property");
                if (row == null || property == null) {
                    return false;
                }
                row.add(field(target, property), value(target, property, change.get("value")));
                if (property.equals(KEY_COLUMNS.get(target)) && !target.equals("profile")) {
                    table.remove(uid);
                    table.put(string(row, property), row);
                }
                return true;
            }
            case "remove":
                if (uid == null) {
                    return false;
                }
                table.remove(uid);
                return true;
            default:
                return false;
        }
    }

    /**
     * For today and the six days after, how often each mood and symptom was recorded on the same
     * day of the cycle in the user's records, beside how often it was recorded at all among every
     * user's records. The request gives today's place in the cycle (inPeriodDaysIndex, or
     * afterPeriodDaysIndex past the period length lop) and the cycle length loc.
     */
    private JsonArray predict(User user, JsonObject request) {
        int lop = request.has("lop") ? request.get("lop").getAsInt() : 5;
        int loc = Math.max(1, request.has("loc") ? request.get("loc").getAsInt() : 28);
        int today;
        if (request.has("inPeriodDaysIndex")) {
            today = request.get("inPeriodDaysIndex").getAsInt();
        } else if (request.has("afterPeriodDaysIndex")) {
            today = lop + request.get("afterPeriodDaysIndex").getAsInt();
        } else {
            today = 0;
        }
        long todayDay = System.currentTimeMillis() / 86400000L;
        HashSet<User> users = new HashSet<>(deviceUsers.values());
        for (Token token : tokens.values()) {
            users.add(token.user);
        }
        List<JsonObject> everyone = new ArrayList<>();
        for (User each : users) {
            everyone.addAll(each.tables.getOrDefault("record", new HashMap<>()).values());
        }
        Map<String, JsonObject> own = user.tables.getOrDefault("record", new HashMap<>());
        JsonArray days = new JsonArray();
        for (int offset = 0; offset < 7; offset++) {
            int place = Math.floorMod(today + offset, loc);
            List<JsonObject> sameDay = new ArrayList<>();
            for (JsonObject record : own.values()) {
                long seconds = record.get("date").getAsLong();
                long day = (seconds > 100000000000L ? seconds / 1000 : seconds) / 86400L;
                if (Math.floorMod(today + (day - todayDay), loc) == place) {
                    sameDay.add(record);
                }
            }
            JsonObject item = new JsonObject();
            item.add("moodPre", frequencies(sameDay, "mood", MOOD_BITS_FROM, MOOD_BITS_TO));
            item.add("symptomPre", frequencies(sameDay, "symptom", SYMPTOM_BITS_FROM, SYMPTOM_BITS_TO));
            item.add("commonMoodPre", frequencies(everyone, "mood", MOOD_BITS_FROM, MOOD_BITS_TO));
            item.add("commonSymptomPre", frequencies(everyone, "symptom", SYMPTOM_BITS_FROM, SYMPTOM_BITS_TO));
            days.add(item);
        }
        return days;
    }

    private static JsonArray frequencies(List<JsonObject> records, String column, int fromBit, int toBit) {
        JsonArray result = new JsonArray();
        for (int bit = fromBit; bit <= toBit; bit++) {
            int count = 0;
            for (JsonObject record : records) {
                JsonElement value = record.get(column);
                if (value != null && !value.isJsonNull() && (value.getAsInt() & (1 << bit)) != 0) {
                    count++;
                }
            }
            result.add(records.isEmpty() ? 0.0 : (double) count / records.size());
        }
        return result;
    }
}

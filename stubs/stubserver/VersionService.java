package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the version service at https://api.service.example (VersionController): keeps the
 * online version of each app package and distribution channel. appsOnlineVersions answers from
 * that list; reportAppChannelVersion stores the newer version an installed app reports.
 */
public class VersionService extends JsonHandler {
    private final Map<String, String> versions = new HashMap<>();

    public synchronized void putVersion(String packageName, String channel, String version) {
        versions.put(packageName + "/" + channel, version);
    }

    @Override
    synchronized JsonObject answer(String path, String token, JsonElement body) {
        String key = string(body, "app_package_name") + "/" + string(body, "app_dist_channel");
        switch (path) {
            case "appsOnlineVersions": {
                String version = versions.get(key);
                if (version == null) {
                    return error(404, "no version for " + key);
                }
                JsonObject data = new JsonObject();
                data.addProperty("version", version);
                return ok(data);
            }
            case "reportAppChannelVersion": {
                String version = string(body, "app_version");
                if (version == null || version.isEmpty()) {
                    return error(400, "app_version missing");
                }
                versions.put(key, version);
                return ok(null);
            }
            default:
                return null;
        }
    }
}

/*
 * Small file-backed string store. getCache hands out one instance per name from a static map, so
 * all callers of a name share a directory. get returns "" for an empty key, a missing file or a
 * read error. put replaces the whole file.
 */
package app.util;

import android.text.TextUtils;

import co.melrenex.pinkbird.application.App;

import com.me.game.pm_tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * A string cache kept as one file per key under files/&lt;name&gt;; getFile(key) is the file that
 * backs get(key).
 */
public class KeyValueCache {
    /**
     * Read and written only inside the synchronized getCache.
     */
    private static final HashMap<String, KeyValueCache> caches = new HashMap<>();
    private final File dir;

    private KeyValueCache(String name) {
        // The directory itself is created by getFile when a key is first used.
        dir = new File(App.context.getFilesDir(), name);
    }

    public static synchronized KeyValueCache getCache(String name) {
        KeyValueCache cache = caches.get(name);
        if (cache == null) {
            cache = new KeyValueCache(name);
            caches.put(name, cache);
        }
        return cache;
    }

    public static KeyValueCache getInstance(String name) {
        return getCache(name);
    }

    public File getFile(String key) {
        File file = new File(dir, key);
        // A key containing '/' lands in a subdirectory; mkdirs creates it, and dir, before any
        // read or write.
        file.getParentFile().mkdirs();
        return file;
    }

    /** "" when the key has no value. */
    public String get(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        File file = getFile(key);
        if (!file.exists()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            // Decoded as UTF-8, the same charset put encodes with.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    public String getString(String key) {
        return get(key);
    }

    public void put(String key, String value) {
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates, so the new value fully replaces the old. Failures are
            // printed and dropped, leaving the caller unaware.
            out = new FileOutputStream(getFile(key));
            out.write(value.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(out);
        }
    }
}

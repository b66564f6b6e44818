/*
 * Gives out one lasting id per key: getId reads through a ten-entry in-memory LRU cache. On a
 * cache miss, the id is loaded from SharedPreferences, or generated and stored if it is missing
 * there.
 */
package com.synerix.android.id2

import android.content.SharedPreferences
import android.util.LruCache
import com.synerix.android.appcontext.AppContextHolder

object LocalIdManager {
    private val idCache by lazy {
        LruIdCache(10)
    }

    var preferencesName: String = "app_custom_id_sp"
        private set

    private fun createAndStoreId(
        key: String,
        preferences: SharedPreferences
    ): String {
        val id = IdGenerator.generate()
        val editor = preferences.edit()
        editor.putString(key, id)
        // apply writes in the background, so the new id is returned before it reaches disk.
        editor.apply()
        return id
    }

    private fun loadOrCreateId(key: String): String {
        val preferences = IdPreferences.get(AppContextHolder.appContext)
        // A missing value and an empty stored value are handled the same way: both are replaced by
        // a fresh id.
        return when (val loadedId = preferences.getString(key, null)) {
            null -> {
                createAndStoreId(key, preferences)
            }

            else -> {
                loadedId.takeIf { it.isNotEmpty() } ?: createAndStoreId(key, preferences)
            }
        }
    }

    fun getId(key: String): String {
        return idCache[key]
    }

    private class LruIdCache(cache: Int) : LruCache<String, String>(cache) {
        override fun create(key: String): String {
            return loadOrCreateId(key)
        }

        /**
         * Eviction only drops the memory copy, since the id stays in preferences and a later getId
         * reloads the same value.
         */
        override fun entryRemoved(
            evicted: Boolean,
            key: String,
            oldValue: String,
            newValue: String?
        ) {
            // ignore
        }

        /**
         * Each entry counts as one, so the size of 10 means ten keys.
         */
        override fun sizeOf(key: String, value: String): Int {
            return 1
        }
    }
}

package app.util

import android.text.TextUtils
import co.melrenex.pinkbird.local.model.UserRecord

/**
 * A record's note field holds the key of its note text. The text is kept in the "cacheNotes"
 * KeyValueCache and in the S3 store; notes written here wait in a pending list until
 * syncLocalNotes uploads them.
 */
object NoteCacheUtil {

    private const val PENDING_KEY = "key_pending_notes"

    private fun cache() = KeyValueCache.getCache("cacheNotes")

    private fun pendingNotes(): MutableSet<String> =
        AppPrefs.getString(PENDING_KEY).split(",").filter { it.isNotEmpty() }.toMutableSet()

    /** Stores the text under the record's note key (a new key for a note-less record) and returns the key. */
    @JvmStatic
    fun putNoteContent(note: String, content: String, date: Long): String {
        // A record with no note gets a new key from its date. An existing key is reused, so
        // rewriting a note replaces its cached text.
        val key = if (TextUtils.isEmpty(note)) S3FileSync.remoteNoteKey(date) else note
        cache().put(key, content)
        val pending = pendingNotes()
        pending.add(key)
        // Being a set, a note written twice before a sync is uploaded once.
        AppPrefs.putString(PENDING_KEY, pending.joinToString(","))
        return key
    }

    /** Uploads the cached text of a note now. */
    @JvmStatic
    fun uploadNote(note: String) {
        S3FileSync.uploadNote(note, cache().get(note))
    }

    /** Uploads the notes written since the last sync. */
    @JvmStatic
    fun syncLocalNotes() {
        val pending = pendingNotes()
        // With nothing pending, the stored list is not rewritten.
        if (pending.isEmpty()) return
        for (key in pending) {
            S3FileSync.uploadNote(key, cache().get(key))
        }
        AppPrefs.putString(PENDING_KEY, "")
    }

    /** Calls back with the note's text, from the cache or else from the S3 store. */
    @JvmStatic
    fun fetchNote(note: String, callback: (String) -> Unit) {
        S3FileSync.downloadNoteAsync(note, object : S3FileSync.NoteCallback {
            override fun onNoteLoaded(content: String) {
                callback(content)
            }

            override fun onNoteFailed() {
            }
        })
    }

    /** Brings the notes of the records into the cache. */
    @JvmStatic
    fun downloadRecordNotes(records: List<UserRecord>?) {
        // A null list does nothing, and records with an empty note key are skipped. With a null
        // callback, the download only fills the cache.
        records?.filter { it.note.isNotEmpty() }?.forEach { S3FileSync.downloadNoteAsync(it.note, null) }
    }

    /** The saved order of the tracking options, by option id. */
    @JvmStatic
    fun getAllTagMap(): Map<String, Int> = AppPrefs.getEditItemsOrder()
}

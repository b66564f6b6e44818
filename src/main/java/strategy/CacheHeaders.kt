package strategy

import okhttp3.CacheControl
import java.util.concurrent.TimeUnit

object CacheHeaders {
    /**
     * Storable but stale at once: a normal request still goes to the server, and only a
     * FORCE_CACHE request reads the stored copy.
     */
    fun forceCacheControl(builder: CacheControl.Builder): String {
        // Gives the header text "max-age=0", plus any directives the builder already held.
        return builder.maxAge(0, TimeUnit.SECONDS).build().toString()
    }
}

package strategy

/**
 * Tells which responses the cache keeps whatever the server's own headers say.
 */
class ForceCacheStrategy {
    fun isForceCacheUrl(url: String): Boolean {
        // Matched on the end of the string only, so a URL with a query string after the path does
        // not match.
        return url.endsWith("/entitlements")
    }
}

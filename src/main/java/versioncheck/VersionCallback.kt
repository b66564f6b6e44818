package versioncheck

/**
 * Answers of VersionController.fetchOnlineVersion; returning true from onCachedVersion skips the
 * online request.
 */
interface VersionCallback {
    /**
     * Returning false lets the online request go ahead after the cached answer.
     */
    fun onCachedVersion(onlineVersion: String, localVersion: String, newerVersion: Boolean): Boolean

    fun onOnlineVersion(onlineVersion: String, localVersion: String, newerVersion: Boolean)

    fun onError(e: Exception)
}

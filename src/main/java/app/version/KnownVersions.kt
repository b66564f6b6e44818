/*
 * Supplies the build's version number as a fresh Version on each call.
 */
package app.version

object KnownVersions {
    @JvmStatic
    fun currentVersion(): Version {
        return Version(1, 7, 10)
    }
}

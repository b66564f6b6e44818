/*
 * A comparable three-part version that packs each part into one byte of an Int, and uses that Int
 * for ordering, equality and hashing.
 */
package app.version

class Version(private val major: Int, private val minor: Int, private val patch: Int) :
    Comparable<Version> {

    private val code = encode(major, minor, patch)

    private fun encode(major: Int, minor: Int, patch: Int): Int {
        // Each part must fit in 0..255, so that it fits its own byte of the code.
        if (major !in 0..0xFF || minor !in 0..0xFF || patch !in 0..0xFF) {
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        }
        // For example, 1.7.10 encodes as 65536 + 1792 + 10 = 67338.
        return major.shl(16) + minor.shl(8) + patch
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherVersion = (other as? Version) ?: return false
        return this.code == otherVersion.code
    }

    override fun compareTo(other: Version): Int {
        // Codes lie between 0 and 16777215, so this difference cannot overflow and its sign orders
        // versions by major, then minor, then patch.
        return this.code - other.code
    }

    override fun hashCode(): Int {
        return this.code
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object {
        @JvmField
        val CURRENT: Version = KnownVersions.currentVersion()
    }
}

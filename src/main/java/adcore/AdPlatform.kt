package adcore

/**
 * An ad network as the loaders see it.
 */
interface AdPlatform {
    /**
     * True when no load or show may go through for this unit.
     */
    fun isBlocked(adId: String, adName: String): Boolean
}

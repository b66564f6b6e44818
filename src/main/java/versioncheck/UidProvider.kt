package versioncheck

/**
 * Supplies the id sent with a version report.
 */
interface UidProvider {
    fun getId(): String
}

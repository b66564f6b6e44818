package app.constants

/**
 * Top-level value of 300, shared across the package as limit.
 */
val limit: Int = 300

/**
 * View types of the day-record rows.
 */
object RecordTypes {
    /**
     * The symptoms row of the notes list: a grid of chips that opens its editor when tapped.
     */
    fun notesViewType(): Int {
        return 3
    }
}

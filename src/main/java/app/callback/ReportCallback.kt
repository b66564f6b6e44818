package app.callback

/** Host of a report page, told when the page reports. */
interface ReportCallback {
    /**
     * Called by the page when it reports.
     */
    fun onReport()
}

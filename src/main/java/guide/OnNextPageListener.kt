package guide

/** Host of the guide pages, told to show the next one. */
interface OnNextPageListener {
    /**
     * Called when the current page is done; the host shows the next one.
     */
    fun onNextPage()
}

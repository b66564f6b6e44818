package model

/** A reminder kind's tab: its title string. */
class TabItem(val titleRes: Int) {
    /**
     * Same value as titleRes, under the name other callers read.
     */
    val titleResId: Int get() = titleRes
}

package helper

import co.melrenex.pinkbird.local.model.UserProfile

/**
 * The tracked categories of a profile: one bit of editVisibility per option id (1, 2, 4 ...).
 */
object ProfileRules {

    /**
     * A null editVisibility counts as no options. With flags 5 (1|4), id 4 is set and id 2 is not.
     */
    fun hasOption(profile: UserProfile, id: Int): Boolean = ((profile.editVisibility ?: 0) and id) != 0

    fun setOption(profile: UserProfile, id: Int, checked: Boolean) {
        val flags = profile.editVisibility ?: 0
        // Clearing uses and-not, so unchecking id 4 on flags 5 leaves 1.
        profile.editVisibility = if (checked) flags or id else flags and id.inv()
    }

    /**
     * Same as setOption, with item as the option id.
     */
    fun visibility(profile: UserProfile, item: Int, visible: Boolean) = setOption(profile, item, visible)
}

package co.melrenex.pinkbird.local.model

import androidx.annotation.Keep

/**
 * A row of the `new_function` table: one new function of the app, by id, and whether the user has
 * used it yet.
 */
@Keep
data class NewFunction(
    var id: Int,
    var used: Boolean
)

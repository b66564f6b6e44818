/*
 * Supplies the current user's id as a string on request.
 */
package app.common

interface UserIdProvider {
    fun getUserId(): String
}

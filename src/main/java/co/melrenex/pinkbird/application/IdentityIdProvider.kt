/*
 * Declares one method returning an identity id as a string.
 */
package co.melrenex.pinkbird.application

interface IdentityIdProvider {
    fun getIdentityId2(): String
}

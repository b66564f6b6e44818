/*
 * Declares the contract for an ad: call load, then show.
 */
package app.ads

interface AdContract {
    fun load()

    fun show(): Boolean
}

/*
 * Pairs an ad unit id with the name of its ad network.
 */
package admodule

data class AdInstance(
    val id: String,
    val networkName: String
)

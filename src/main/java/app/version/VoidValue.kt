/*
 * A singleton whose toString prints the same text as Kotlin's Unit.
 */
package app.version

internal object VoidValue {
    override fun toString(): String = "kotlin.Unit"
}

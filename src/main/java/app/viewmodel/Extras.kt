package app.viewmodel

abstract class Extras {

    interface ExtrasKey<T>

    object EmptyExtras : Extras() {
        override fun <T> get(key: ExtrasKey<T>): T? {
            return null // Return null since there are no extras.
        }
    }

    /**
     * Shared with subclasses so MutableExtras can copy another instance's entries.
     */
    internal val store: MutableMap<ExtrasKey<*>, Any?> = mutableMapOf()

    abstract operator fun <T> get(key: ExtrasKey<T>): T?
}

/*
 * An Extras with its own map, seeded with initialExtras' entries; put overwrites the value under a
 * key.
 */
package app.viewmodel

import app.viewmodel.Extras.ExtrasKey

class MutableExtras(initialExtras: Extras = Extras.EmptyExtras) : Extras() {

    init {
        store.putAll(initialExtras.store)
    }

    override fun <T> get(key: ExtrasKey<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return store[key] as T?
    }

    fun <T> put(key: ExtrasKey<T>, value: T) {
        store[key] = value
    }
}

/*
 * Collects class-and-builder pairs and turns them into an InitializerFactory on build.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class InitializerBuilder {
    private val initializers = ArrayList<Initializer<*>>()

    fun build(): ViewModelProvider.Factory {
        return InitializerFactory(*initializers.toTypedArray())
    }

    /**
     * A later initializer for the same class overrides an earlier one in the factory.
     */
    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (Extras) -> T) {
        initializers.add(Initializer(clazz.java, initializer))
    }
}

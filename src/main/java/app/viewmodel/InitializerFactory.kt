/*
 * Creates ViewModels by finding an initializer whose class equals modelClass and running it with
 * the given extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InitializerFactory(vararg initializers: Initializer<*>) : ViewModelProvider.Factory {

    private val initializers = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: Extras): T {
        var value: T? = null
        // The loop never stops early, so the last match wins; subclasses do not match.
        for (pair in initializers) {
            if (pair.clazz == modelClass) {
                value = pair.initializer.invoke(extras) as? T
            }
        }
        requireNotNull(value) {
            "No initializer set for given class ${modelClass.name}"
        }
        return value
    }
}

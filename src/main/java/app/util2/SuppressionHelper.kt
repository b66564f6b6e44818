/*
 * Calls Throwable.addSuppressed through reflection, found once when ThrowableMethods is first
 * used, and does nothing when the lookup finds no such method; both methods are open so subclasses
 * can replace them.
 */
package app.util2

import a9.b_2
import java.lang.reflect.Method
import kotlin.random.Random

open class SuppressionHelper {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random = b_2()

    private object ThrowableMethods {
        val addSuppressedMethod: Method? = Throwable::class.java.run {
            methods.find {
                it.name == "addSuppressed"
                        && it.parameterTypes.singleOrNull() == Throwable::class.java
            }
        }

        val getSuppressedMethod: Method? = Throwable::class.java.run {
            methods.find { it.name == "getSuppressed" }
        }
    }
}

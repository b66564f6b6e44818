/*
 * Returns the Activity found one or more ContextWrapper levels down, or else the given context
 * unchanged.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ContextResolver {

    fun unwrapActivityContext(context: Context): Context {
        return when (context) {
            is Activity -> context
            is ContextWrapper -> (context.baseContext as? ContextWrapper)?.let { unwrapActivityContext(it) as? Activity } ?: context
            else -> context
        }
    }
}

/*
 * Builds a Handler for a Looper, asynchronous when asked. It wraps an async handler on the main
 * looper into the file-level MAIN coroutine dispatcher.
 */
package app.mainthread

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.android.HandlerDispatcher

@Volatile private var choreographer: Choreographer? = null

fun createHandler(looper: Looper, async: Boolean): Handler {
    if (async) {
        // From API 28 the static Handler.createAsync exists; here it is looked up by reflection.
        if (Build.VERSION.SDK_INT >= 28) {
            val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            return method.invoke(null, looper) as Handler
        } else
            try {
                @SuppressLint("DiscouragedPrivateApi")
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                )
                return constructor.newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
            }
    }
    return Handler(looper)
}

@Suppress("UNCHECKED_CAST")
@JvmField
val MAIN: HandlerDispatcher? = try {
    // Any failure here leaves MAIN null instead of throwing.
    HandlerContext(createHandler(Looper.getMainLooper(), true), null)
} catch (ignored: Throwable) {
    null
}

/*
 * A coroutine exception handler that hands exceptions to the thread pre-handler that
 * Thread.getUncaughtExceptionPreHandler returns. That method is looked up once by reflection and
 * the result is cached. On API levels other than 26 and 27 the exception is dropped.
 */
package app.mainthread

import android.annotation.SuppressLint
import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * @suppress
 */
internal class ReflectiveExceptionHandler() : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
  
  /**
   * Holding this means the method has not been looked up yet. After the first lookup it holds the
   * Method or null, so a failed lookup is never tried again.
   */
  @Volatile
  private var _preHandler: Any? = this

  private fun findPreHandler() : Method? {
    if (_preHandler !== this) return _preHandler as Method?
    return try {
      @SuppressLint("DiscouragedPrivateApi")
      val result = Thread::class.java
        .getDeclaredMethod("getUncaughtExceptionPreHandler")
      // The method is accepted only if it is public and static, because it is invoked with a null
      // receiver.
      val isGetter = Modifier.isPublic(result.modifiers) && Modifier.isStatic(result.modifiers)
      if (isGetter) result else null
    } catch (t: Throwable) {
      null
    }.also { _preHandler = it }
  }

  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // Forward to the platform's pre-handler on API 26 and 27 only.
    if (Build.VERSION.SDK_INT in 26..27) {
      val preHandler = findPreHandler()
      val preHandlerInstance = preHandler?.invoke(null)
      val exceptionHandler = preHandlerInstance as? Thread.UncaughtExceptionHandler
      exceptionHandler?.uncaughtException(Thread.currentThread(), exception)
    }
  }
}

/*
 * Defines lazily created single-thread coroutine dispatchers, each on its own named thread, for
 * log work.
 */
package com.synerix.android.log.util

import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.ExecutorCoroutineDispatcher

object LogWorkDispatchers {
    val logSaveDispatcher: ExecutorCoroutineDispatcher by lazy { newSingleThreadContext("thread-save-log") }
    private val logSendDispatcher: ExecutorCoroutineDispatcher by lazy { newSingleThreadContext("thread-send-log") }

}

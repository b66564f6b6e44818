package com.synerix.android.log.util

import g9.y1_2
import kotlinx.coroutines.ExecutorCoroutineDispatcher

object LogWorkDispatchers {
    /**
     * Each dispatcher is created on first access only, so the named thread is not started until
     * the first log save.
     */
    val logSaveDispatcher: ExecutorCoroutineDispatcher by lazy { y1_2.d("thread-save-log") }
    private val logSendDispatcher: ExecutorCoroutineDispatcher by lazy { y1_2.d("thread-send-log") }

}

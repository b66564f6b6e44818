package app.mainthread

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Dispatches execution onto the application main thread - UI thread in terms of Android.
 */
@Suppress("ClassName")
@OptIn(InternalCoroutinesApi::class)
sealed class DispatcherBase : MainCoroutineDispatcher(), Delay

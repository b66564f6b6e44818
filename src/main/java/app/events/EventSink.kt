/*
 * Defines an event receiver with a suspending emit and a plain, non-suspending onEvent.
 */
package app.events

interface EventSink {
    suspend fun emit(event: Any)
    fun onEvent(event: Any)
}

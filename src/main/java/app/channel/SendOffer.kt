/*
 * Two-step handoff: a non-null tryResume claims it, completeResume delivers, offerResult reports
 * the outcome.
 */
package app.channel

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.y_2

interface SendOffer<in E> {
    fun tryResume(value: E, otherwise: LockFreeLinkedListNode.b_2?): y_2?
    fun completeResume(value: E)
    val offerResult: Any
}

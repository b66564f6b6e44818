/*
 * Limits an annotated Int to one of two values, symptom (0) or mood (1).
 */
package co.melrenex.pinkbird.bean

import androidx.annotation.IntDef

@IntDef(PredictType.TYPE_SYMPTOM, PredictType.TYPE_MOOD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PredictType {
    companion object {
        const val TYPE_SYMPTOM = 0
        const val TYPE_MOOD = 1
    }
}

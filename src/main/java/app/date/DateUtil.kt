package app.date

import app.util.AppHelper
import co.melrenex.pinkbird.local.model.UserRecord

/**
 * UserRecord.date is stored in seconds; readers want milliseconds.
 */
object DateUtil {

    /**
     * Reads the record without changing it. normalize is the only method here that writes date.
     */
    fun recordTime(record: UserRecord): Long = AppHelper.toMillis(record.date)

    /** Brings a record's date to the stored seconds unit, in place. */
    fun normalize(record: UserRecord) {
        // Overwrites record.date in place on the object passed in.
        record.date = AppHelper.toSeconds(record.date)
    }

    /**
     * Fields that incoming leaves null keep the existing row's value; the stored row's date is
     * kept.
     */
    fun merge(existing: UserRecord, incoming: UserRecord): UserRecord = existing.copy(
        state = incoming.state ?: existing.state,
        mf = incoming.mf ?: existing.mf,
        mood = incoming.mood ?: existing.mood,
        vd = incoming.vd ?: existing.vd,
        exercise = incoming.exercise ?: existing.exercise,
        other = incoming.other ?: existing.other,
        symptom = incoming.symptom ?: existing.symptom,
        sex = incoming.sex ?: existing.sex,
        drug = incoming.drug ?: existing.drug,
        temp = incoming.temp,
        weight = incoming.weight,
        note = incoming.note,
        timestamp = incoming.timestamp ?: existing.timestamp
    )
}

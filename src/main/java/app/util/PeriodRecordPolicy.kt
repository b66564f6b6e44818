/*
 * Marks a period on a day and fills the following days with numeric record states. markPeriod sets
 * the day to 11, fills the period length with 12 ending in 13, and marks up to five more days 10
 * while a mark lies ahead. It may then join up with a later existing record. Each change goes
 * through persistRecord.
 */
package app.util

import app.period.sync.PeriodSyncManager
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.calculator.MensesDataProvider
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.room.RecordsRepository
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.util.Calendar

object PeriodRecordPolicy {

  fun markPeriod(day: CalendarDay, selectDayRecord: UserRecord = getOrCreateRecord(day)) {
    val currentCal = day.calendar.clone() as Calendar
    selectDayRecord.state = 11
    persistRecord(selectDayRecord)
    // For example, with a length of 5 and empty days, day 0 is 11, days 1 to 3 become 12 and day 4
    // becomes 13; a length of 1 or less skips this loop.
    val periodLength = MensesDataProvider.getPeriodLength()
    var futureDaysAdded = true
    for (i in 1 until periodLength) {
      currentCal.add(Calendar.DATE, 1)
      val futureDay = CalendarDay.from(currentCal)
      if (futureDay.isAfter(App.TODAY)) {
        futureDaysAdded = false
      }
      val futureDayRecord = getOrCreateRecord(futureDay)
      val compactState = futureDayRecord.getCompactState()
      // An existing 11 becomes 12 and stops the fill, a 13 stops it unchanged, and any other
      // nonzero state is skipped. Both stops, like passing App.TODAY, disable the final joining
      // step.
      if (compactState != 0) {
        if (compactState == 11) {
          futureDayRecord.state = 12
          persistRecord(futureDayRecord)
        } else if (compactState != 13) {
          continue
        }
        futureDaysAdded = false
        break
      } else {
        if (i == periodLength - 1) {
          futureDayRecord.state = 13
        }
        if (i < periodLength - 1) {
          futureDayRecord.state = 12
        }
        persistRecord(futureDayRecord)
      }
    }
    // This loop continues from the day where the first loop stopped, because all three loops share
    // currentCal.
    for (i in 1..5) {
      currentCal.add(Calendar.DATE, 1)
      val futureDay = CalendarDay.from(currentCal)
      val futureDayRecord = getOrCreateRecord(futureDay)
      if (!CalendarDateUtils.hasMarkWithinNextDays(futureDay, 4)) {
        break
      }
      futureDayRecord.state = 10
      persistRecord(futureDayRecord)
    }
    if (futureDaysAdded) {
      for (i in 0 until 5) {
        currentCal.add(Calendar.DATE, 1)
        val futureDay = CalendarDay.from(currentCal)
        val futureDayRecord = PeriodSyncManager.getRecordForDay(futureDay)
        if (futureDayRecord != null && futureDayRecord.getCompactState() != 0) {
          futureDayRecord.state = 12
          persistRecord(futureDayRecord)
          // Walk back over the days before the found record and mark them too
          for (j in i downTo -1) {
            currentCal.add(Calendar.DATE, -1)
            val pastDay = CalendarDay.from(currentCal)
            var pastDayRecord = PeriodSyncManager.getRecordForDay(pastDay)
            if (pastDayRecord == null) {
              pastDayRecord = UserRecord(pastDay.calendar.timeInMillis)
            }
            pastDayRecord.state = 12
            persistRecord(pastDayRecord)
          }
          return
        }
      }
    }
  }

  fun getOrCreateRecord(day: CalendarDay): UserRecord {
    var record = PeriodSyncManager.getRecordForDay(day)
    if (record == null) {
      record = UserRecord(day.calendar.timeInMillis)
    }
    return record
  }

  private fun persistRecord(record: UserRecord) {
    val day = CalendarDay.from(UiUtils.convertTimestampToMillisUnit(record.date))
    PeriodSyncManager.saveRecord(day, record)
    // The PeriodSyncManager save runs on the calling thread, while the repository write runs later
    // on the io scheduler, so markPeriod returns before database writes finish.
    io.reactivex.Observable.just(record)
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .subscribe {
        insertRecord(it)
      }
  }

  private fun insertRecord(record: UserRecord) {
    DebugLog.logDebug(this, "PeriodRecordPolicy.applyChangesToDatabase thread: ${Thread.currentThread().name}")
    RecordsRepository.insertOrUpdate(record)
  }
}

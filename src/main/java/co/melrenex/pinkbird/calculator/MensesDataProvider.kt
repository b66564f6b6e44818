/*
 * Keeps an in-memory cache of the user's records, keyed by day, and predicts cycle and period
 * lengths from it. syncDiskAndMemData fills the cache from RecordsRepository on a coroutine when
 * the cache is empty. It then uses the main executor to watch DataStore.records and set dataReady.
 * rebuildCaches refills both day maps from a full list. updateRecord edits one day and recomputes
 * the predictions only when the number of period days changes. getCycleLength and getPeriodLength
 * compute lazily and cache the result, with 0 meaning not yet computed.
 */
package co.melrenex.pinkbird.calculator

import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.bean.PeriodBriefInfo
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.room.RecordsRepository
import app.alarm.AlarmScheduler
import app.period.PeriodCalculator
import app.period.sync.DataStore
import app.util.AppExecutors
import app.util.CalendarDateUtils
import app.util.DebugLog
import app.util.PeriodRecordPolicy
import com.prolificinteractive.materialcalendarview.CalendarDay
import app.date.DateUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 周期数据提供者
 */
object MensesDataProvider {

    /**
     * Only updateRecord increments this, once per call, even when nothing in the maps changed.
     */
    var recordChangeCount = 0
        private set
    /**
     * Holds only records whose isRecorded() is true, keyed by dayKey; SparseArray keeps its keys
     * in ascending order.
     */
    private val recordsByDay = SparseArray<UserRecord>()
    /**
     * Holds the subset of recordsByDay that passes isPeriodRecord, under the same keys.
     */
    val periodRecordsByDay = SparseArray<UserRecord>()
    /** 全量数据初始化完成信号，为 true 时表示数据已就绪 */
    val dataReady = MutableLiveData<Boolean>(false)

    /**
     * A value of 0 means not computed; predictCycleLength never returns 0, so a computed value
     * stays until the next reset.
     */
    private var cachedCycleLength: Int = 0

    private var cachedPeriodLength: Int = 0

    /**
     * Editing a day that stays a period day keeps the map size the same, so the cached predictions
     * are kept as they were.
     */
    fun updateRecord(day: CalendarDay, bean: UserRecord) {
        val key = dayKey(day)
        if (bean.isRecorded()) {
            recordsByDay.put(key, bean)
        } else {
            recordsByDay.remove(key)
        }

        val oldSize = periodRecordsByDay.size()
        // Predictions are recomputed only when the number of period records changes.
        if (isPeriodRecord(bean)) {
            periodRecordsByDay.put(key, bean)
        } else {
            periodRecordsByDay.remove(key)
        }
        val newSize = periodRecordsByDay.size()
        if (newSize != oldSize) {
            cachedCycleLength = predictCycleLength()
            cachedPeriodLength = predictPeriodLength()
        }
        recordChangeCount++
    }

    private fun observeRecords() {
        // Emissions are ignored while the cache holds data; a list loads only into an empty cache
        // and only if it is non-empty.
        DataStore.records.observeForever { list ->
            DebugLog.logDebug(this, "data-init: observeForever notify change:  registerRecordsDataChangeMonitor")
            if (recordsByDay.size() == 0 && list != null && list.isNotEmpty()) {
                loadRecords(list)
            }
        }
    }

    private fun loadRecords(list: List<UserRecord>?) {
        // A null list throws here; when called from reloadFromRepository, that exception is caught
        // and printed.
        rebuildCaches(list!!)
    }

    private fun cacheDailyRecords(sources: List<UserRecord>) {
        // 对状态不为 0 的记录按日期条件补充标记
        val dailies = ArrayList<UserRecord>(sources)
        // Iterates over a copy, so the caller's list is not the one being walked while markPeriod
        // runs.
        for (bean in dailies) {
            val d = DateUtil.recordTime(bean)
            val beanState = bean.state
            if (beanState == 0) {
                continue
            }
            // A record is skipped when a mark already exists within five days before or after its
            // date; only isolated non-zero-state records reach markPeriod.
            if (CalendarDateUtils.hasMarkWithinNext5Days(CalendarDay.from(d)) || CalendarDateUtils.hasMarkWithinPast5Days(CalendarDay.from(d))) {
                continue
            }
            PeriodRecordPolicy.markPeriod(CalendarDay.from(d), bean)
        }
    }

    private fun rebuildCaches(records: List<UserRecord>) {

        recordsByDay.clear()
        periodRecordsByDay.clear()
        for (bean in records) {
            if (!bean.isRecorded()) {
                continue
            }
            // This key equals dayKey(day) for the same date, so getRecord and updateRecord find
            // what is stored here.
            val key = CalendarDay.from(DateUtil.recordTime(bean)).hashCode()
            recordsByDay.put(key, bean)
            if (isPeriodRecord(bean)) {
                periodRecordsByDay.put(key, bean)
            }
        }
        cacheDailyRecords(records)
        // Resetting to 0 makes the next getCycleLength or getPeriodLength call recompute from the
        // new data.
        cachedCycleLength = 0
        cachedPeriodLength = 0
    }

    private fun isPeriodRecord(bean: UserRecord): Boolean {
        return bean.getCompactState() == 11 || bean.getCompactState() == 13
    }

    fun hasRecords(): Boolean {
        return recordsByDay.size() > 0
    }

    fun getRecord(day: CalendarDay): UserRecord? {
        return recordsByDay.get(dayKey(day))
    }

    fun clearCaches() {
        recordsByDay.clear()
        periodRecordsByDay.clear()
        cachedCycleLength = 0
        cachedPeriodLength = 0
    }

    fun reloadFromRepository() {
        try {
            val list: List<UserRecord>? = RecordsRepository.get()
            loadRecords(list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dayKey(day: CalendarDay): Int {
        return day.hashCode()
    }


    fun getAllRecords(): List<UserRecord> {

        val list: MutableList<UserRecord> = ArrayList()
        for (i in 0 until recordsByDay.size()) {
            list.add(recordsByDay.valueAt(i))
        }
        return list
    }

    fun getFirstRecordDate(): Long {
        return if (periodRecordsByDay.size() == 0) {
            0
        } else {
            // This returns the record with the smallest key in the map's ascending key order.
            DateUtil.recordTime(periodRecordsByDay.valueAt(0))
        }
    }

    fun getLatestRecordTime(): Long {
        val latestRecordTime: Long
        if (periodRecordsByDay.size() == 0) {
            latestRecordTime = 0
        } else {
            latestRecordTime =
                DateUtil.recordTime(periodRecordsByDay.valueAt(periodRecordsByDay.size() - 1))
        }
        // Limits the result to today, so a record dated in the future never pushes the value past
        // App.TODAY.
        return if (latestRecordTime > App.TODAY.date.time) {
            App.TODAY.date.time
        } else latestRecordTime
    }

    fun getPeriodBriefInfos(): ArrayList<PeriodBriefInfo> {
        return PeriodCalculator.getPeriodBriefList()
    }

    fun median(numberList: ArrayList<Int>): Int {
        if (numberList.isEmpty()) return 0
        // Sorts the caller's list in place. For an even count, the two middle values are averaged
        // and rounded half up: [26,28,29,30] gives (28+29)/2 + 0.5 = 29.
        numberList.sort()
        val middle = numberList.size / 2
        return if (numberList.size % 2 == 0) {
            (numberList.subList(middle - 1, middle + 1).average() + 0.5f).toInt()
        } else {
            numberList[middle]
        }
    }


    /*
    首次调用会进行相关计算，非首次调用会直接返回缓存的计算结果
    */
    fun getCycleLength(): Int {
        if (cachedCycleLength == 0)
            cachedCycleLength = predictCycleLength()
        return cachedCycleLength
    }

    fun getPeriodLength(): Int {
        if (cachedPeriodLength == 0)
            cachedPeriodLength = predictPeriodLength()
        return cachedPeriodLength
    }

    fun isValidCycleLength(value: Int): Boolean {
        // The upper bound is the profile's period length plus its cycle length plus 5; with the
        // defaults 5 and 28, the range is 15..38.
        val lastCycleLength = (DataStore.userProfile.value?.lop ?: 5) + (DataStore.userProfile.value?.loc ?: 28) + 5
        return value in 15..lastCycleLength
    }

    private fun isValidPeriodLength(value: Int): Boolean {
        return value in 2..14
    }

    //周期长度=最近最多6个有效周期长度与用户设置的周期长度的中位数
    private fun predictCycleLength(): Int {
        var rs = 0
        val defaultCycle = DataStore.userProfile.value?.loc ?: 28
        if (periodRecordsByDay.size() > 0) {
            val periodBriefInfos: ArrayList<PeriodBriefInfo> = getPeriodBriefInfos()
            if (!periodBriefInfos.isEmpty()) {
                //1. 拉取最近6个有效周期
                val list = ArrayList<Int>()
                // Walks from the end of the brief list and keeps at most six valid lengths. The
                // user's cycle is added after them, so the median uses up to seven values.
                var i = periodBriefInfos.size - 1
                while (i >= 0) {
                    val periodBriefInfo = periodBriefInfos[i]
                    val periodCycleLength = periodBriefInfo.periodCycleLength
                    if (isValidCycleLength(periodCycleLength)) {
                        list.add(periodCycleLength)
                        if (list.size >= 6) {
                            break
                        }
                    }
                    i--
                }
                list.add(defaultCycle)
                try {
                    // With valid lengths [30,27,29] and a default of 28, the sorted list is
                    // [27,28,29,30], giving (28+29)/2 + 0.5, which truncates to 29. With no valid
                    // lengths, the median is the default itself.
                    rs = median(list)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (rs == 0) {
            rs = defaultCycle
        }
        // Falls back to the profile's cycle, or to 28 when that is also 0, so the result is never
        // 0.
        return if (rs == 0) 28 else rs
    }


    // 预测生理期的持续长度
    fun predictPeriodLength(): Int {
        // 没有填写或为 0 的话，使用 5 天作为默认值
        var rs = 0
        val defaultPeriodLength = DataStore.userProfile.value?.lop ?: 5
        if (periodRecordsByDay.size() > 0) {
            val periodBriefInfos: ArrayList<PeriodBriefInfo> = getPeriodBriefInfos()
            if (!periodBriefInfos.isEmpty()) {
                //1. 拉取最近6个有效周期
                val list = ArrayList<Int>()
                var i = periodBriefInfos.size - 1
                while (i >= 0) {
                    val periodBriefInfo = periodBriefInfos[i]
                    val info = periodBriefInfo.periodLength
                    if (isValidPeriodLength(info)) {
                        list.add(info)
                        if (list.size >= 6) {
                            break
                        }
                    }
                    i--
                }
                list.add(defaultPeriodLength)
                //2. 取其出现频率最高（频率相同取均值）的经期长度来进行预测。
                val period_freq_map =
                    HashMap<Int, Int>()
                var period = defaultPeriodLength
                // Starts with the default as the leader at frequency 1. A value replaces it only
                // with a strictly higher count, so the first value to reach a new maximum wins
                // until the tie check below.
                var period_freq = 1

                for (info in list) {
                    if (period_freq_map.containsKey(info)) {
                        val freq = period_freq_map[info]!! + 1
                        period_freq_map[info] = freq
                        if (freq > period_freq) {
                            period_freq = freq
                            period = info
                        }
                    } else {
                        period_freq_map[info] = 1
                    }
                }
                val filter_map =
                    LinkedHashMap<Int, Int>()
                for ((key, value) in period_freq_map) {
                    if (value == period_freq) {
                        filter_map[key] = value
                    }
                }
                if (filter_map.size > 1) {
                    // Ties are averaged and the result truncated. For [4,6] plus a default of 5,
                    // every value has frequency 1, giving (4+6+5)/3 = 5; keys 4 and 5 tied would
                    // give 4.5, which becomes 4.
                    period = filter_map.keys.average().toInt()
                }
                rs = period

            }
        }

        if (rs == 0) {
            rs = defaultPeriodLength
        }
        // The result is never 0; it falls back to the profile's period length, then to 5.
        return if (rs == 0) 5 else rs
    }

    /**
     * 后台线程执行：同步内存和硬盘的数据
     */
    fun syncDiskAndMemData() {
        GlobalScope.launch {
            DebugLog.logDebug(this, "data-init: syncDiskAndMemData-start")
            // A reload happens only when memory is empty and the repository reports at least one
            // record, so an already filled cache is not rebuilt.
            if (recordsByDay.size() == 0 && RecordsRepository.getRecordsCount() > 0) {
                // 内存中没有数据
                DebugLog.logDebug(this, "data-init: syncDiskAndMemData-forceInit")
                reloadFromRepository()
            }
            // LiveData's value setter must run on the main thread. This block runs after any
            // reload, so the observer registered here finds the cache filled and skips loading
            // again, and dataReady turns true only after the data is in place.
            AppExecutors.getInstance().mainExecutor.execute {
                DataStore.userProfile
                observeRecords()
                AlarmScheduler.observeData()
                dataReady.value = true
            }
            DebugLog.logDebug(this, "data-init: syncDiskAndMemData-end")
        }
    }
}

/*
 * Edits the mood bits of the current period record using the bit-editing screen from
 * BitsEditActivity. A selection is written to the record's mood field and saved through
 * PeriodSyncManager. It is then persisted to the repository on an IO thread, followed by a medal
 * check.
 */
package co.melrenex.pinkbird.activity

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.view.MedalNoticeDialog
import co.melrenex.pinkbird.view.model.BitEditItem
import com.prolificinteractive.materialcalendarview.CalendarDay
import app.period.sync.DataStore
import app.period.sync.PeriodSyncManager
import app.util.UiUtils

class MoodsEditActivity : BitsEditActivity() {

    override fun onBitsSelected(bits: Int) {
        // With no current record, the selection is dropped and nothing is saved.
        val record = PeriodSyncManager.currentRecord ?: return

        record.mood = bits

        val date = CalendarDay.from(record.date)

        PeriodSyncManager.saveRecord(date, record)

        //store the record through the repository
        io.reactivex.Observable.just(record)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe {
                if (it != null) {
                    RecordsRepository.insertOrUpdate(it)
                }
            }

        // This runs right away, without waiting for the IO-thread insert to finish.
        MedalNoticeDialog.checkAndShow(this)
    }

    override val items: List<BitEditItem> get() {

        for (item in bitItems) {
            // Each bitId is a single power of two. For example, selectedBits of 96 (32 + 64) marks
            // the angry item and the item with bit 64 as selected, and no others.
            item.isSelected = selectedBits and item.bitId != 0
        }


        return bitItems
    }

    override fun onItemClick(viewData: BitEditItem) {
        super.onItemClick(viewData)

        // The mood event is posted only for bit 64, and only if that item is still selected after
        // super.onItemClick has run.
        if (viewData.isSelected && viewData.bitId == 64) {
            DataStore.moodSelectedEvent().postValue(true)
        }
    }

    override fun updateTitle() {
        toolbarTitleTv.text = getString(R.string.moods)
    }

    override val bitMask: Int get() {
        return 2
    }

    /**
     * Returns 0 when there is no current record, so no mood starts selected.
     */
    override fun getInitialBits(): Int {
        val record = PeriodSyncManager.currentRecord

        return record?.mood ?: 0
    }

    companion object {
        val bitItems = listOf(
                createBitItem(32, R.drawable.ic_mood_angry, R.string.feel_angry),
                createBitItem(64, R.drawable.ic_mood_me, R.string.feel_me),
                createBitItem(128, R.drawable.ic_mood_sad, R.string.feel_sad),
                createBitItem(256, R.drawable.ic_mood_clumsy, R.string.feel_clumsy),
                createBitItem(512, R.drawable.ic_mood_happy, R.string.feel_happy),
                createBitItem(1024, R.drawable.ic_mood_sensitive, R.string.feel_sensitive),
                createBitItem(2048, R.drawable.ic_mood_anxious, R.string.feel_anxious),
                createBitItem(4096, R.drawable.ic_mood_confident, R.string.feel_confident),
                createBitItem(8192, R.drawable.ic_mood_calm, R.string.feel_calm),
                createBitItem(16384, R.drawable.ic_mood_freaky, R.string.feel_freaky),
                createBitItem(32768, R.drawable.ic_mood_stressed, R.string.feel_stressed),
                createBitItem(65536, R.drawable.ic_mood_bored, R.string.feel_bored)

        )

        /**
         * iconSize defaults to 0. Each icon is resolved to a drawable once, when bitItems is
         * built.
         */
        fun createBitItem(bitId: Int, icon: Int, nameId: Int, iconSize: Int = 0): BitEditItem {
            return BitEditItem(bitId, nameId, iconSize, UiUtils.getDrawable(icon), false)
        }

    }
}

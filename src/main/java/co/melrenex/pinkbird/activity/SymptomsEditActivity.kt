/*
 * Edits the current record's symptom field as a bit set, where each list item carries one
 * power-of-two id. The starting bits come from the current record, and items are marked selected
 * wherever their id's bit is set. Clicks enforce exclusivity for item 32 before the base class
 * toggles the item. A confirmed selection is written into the record and saved through
 * PeriodSyncManager, then persisted to RecordsRepository on an io thread.
 */
package co.melrenex.pinkbird.activity

import app.period.sync.AppRepositories
import app.period.sync.PeriodSyncManager
import io.reactivex.schedulers.Schedulers
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.view.BitsEditView
import co.melrenex.pinkbird.view.MedalNoticeDialog
import co.melrenex.pinkbird.view.model.BitEditItem
import com.prolificinteractive.materialcalendarview.CalendarDay
import io.reactivex.Observable

class SymptomsEditActivity : BitsEditActivity() {

    override val bitMask: Int
        get() = 4

    override fun getInitialBits(): Int {
        // With no current record the editor starts with nothing selected (0).
        return PeriodSyncManager.currentRecord?.symptom ?: 0
    }

    override val items: List<BitEditItem>
        get() {
            // bitItems is one shared companion list, so each read rewrites isSelected on the same
            // objects. For example, selectedBits = 576 (64 or 512) marks only the 64 and 512 items
            // selected.
            val items = bitItems
            for (i in items) {
                i.isSelected = (selectedBits and i.bitId) != 0
            }
            return items
        }

    override fun onBitsSelected(selectedBits: Int) {
        // Without a current record nothing is stored and the medal check is skipped.
        val record = PeriodSyncManager.currentRecord ?: return
        record.symptom = selectedBits
        val calendarDay = CalendarDay.from(record.date)
        PeriodSyncManager.saveRecord(calendarDay, record)
        // The sync-manager save above runs on the calling thread; only the repository write is
        // moved to the io scheduler.
        Observable.just(record).subscribeOn(Schedulers.io()).subscribe { rec -> saveRecord(rec) }
        MedalNoticeDialog.checkAndShow(this)
    }

    override fun onItemClick(viewData: BitEditItem) {
        val bitsEditView = findViewById<BitsEditView>(R.id.rvEditListView)
        // Item 32 excludes all others: picking it clears the rest, picking any other clears it
        for (item in bitsEditView.getDataList()) {
            if (viewData.bitId == 32) {
                if (item.bitId != 32) {
                    item.isSelected = false
                }
            } else {
                if (item.bitId == 32) {
                    item.isSelected = false
                }
            }
        }
        // The other items are cleared before super toggles the clicked one, so the clicked item's
        // new state is not overwritten.
        super.onItemClick(viewData)
        // This reads isSelected after super has toggled it, so the event fires only when item 32
        // becomes selected, not when it is deselected.
        if (viewData.bitId == 32 && viewData.isSelected) {
            AppRepositories.selectionSubject().onNext(true)
        }
    }

    override fun updateTitle() {
        toolbarTitleTv.text = getString(R.string.title_symptoms)
    }

    companion object {

        /**
         * Every id is a distinct single bit, from 32 up to 1048576 (2^20), so any mix ORs into one
         * Int without collision. List order is display order, not bit order.
         */
        val bitItems: List<BitEditItem> = listOf(
            MoodsEditActivity.createBitItem(32, R.drawable.ic_symptom_ok, R.string.text_symptoms_ok),
            MoodsEditActivity.createBitItem(64, R.drawable.ic_symptom_cramps, R.string.text_symptoms_cramps),
            MoodsEditActivity.createBitItem(512, R.drawable.ic_symptom_abdominal_pain, R.string.text_symptoms_abdominal_pain),
            MoodsEditActivity.createBitItem(4096, R.drawable.ic_symptom_pms, R.string.pms),
            MoodsEditActivity.createBitItem(256, R.drawable.ic_symptom_headache, R.string.text_symptoms_headache),
            MoodsEditActivity.createBitItem(2048, R.drawable.ic_symptom_dizziness, R.string.dizziness),
            MoodsEditActivity.createBitItem(128, R.drawable.ic_symptom_tender_breasts, R.string.text_symptoms_breast_tenderness),
            MoodsEditActivity.createBitItem(1024, R.drawable.ic_symptom_bloating, R.string.bloating),
            MoodsEditActivity.createBitItem(8192, R.drawable.ic_symptom_body_aches, R.string.body_aches),
            MoodsEditActivity.createBitItem(16384, R.drawable.ic_symptom_night_sweats, R.string.night_sweats),
            MoodsEditActivity.createBitItem(32768, R.drawable.ic_symptom_sore_muscles, R.string.sore_muscles),
            MoodsEditActivity.createBitItem(65536, R.drawable.ic_symptom_backache, R.string.backache),
            MoodsEditActivity.createBitItem(131072, R.drawable.ic_symptom_insomnia, R.string.insomnia),
            MoodsEditActivity.createBitItem(262144, R.drawable.ic_symptom_nausea, R.string.nausea),
            MoodsEditActivity.createBitItem(524288, R.drawable.ic_symptom_constipation, R.string.constipation),
            MoodsEditActivity.createBitItem(1048576, R.drawable.ic_symptom_diarrhea, R.string.diarrhea)
        )

        /**
         * A null record is ignored.
         */
        private fun saveRecord(record: UserRecord?) {
            if (record != null) {
                RecordsRepository.insertOrUpdate(record)
            }
        }
    }
}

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

    /**
     * With no current record, editing starts from 0, so nothing is selected.
     */
    override fun getInitialBits(): Int {
        return PeriodSyncManager.currentRecord?.symptom ?: 0
    }

    override val items: List<BitEditItem>
        get() {
            // These are the shared companion items, so setting selection here also changes what
            // any other reader of bitItems sees.
            val items = bitItems
            for (i in items) {
                // An item counts as selected when its own bit is set in the mask; for example,
                // selectedBits 96 (32 + 64) marks items 32 and 64.
                i.isSelected = (selectedBits and i.bitId) != 0
            }
            return items
        }

    override fun onBitsSelected(selectedBits: Int) {
        // With no current record there is nowhere to store the choice, so the selection is
        // dropped.
        val record = PeriodSyncManager.currentRecord ?: return
        record.symptom = selectedBits
        val calendarDay = CalendarDay.from(record.date)
        PeriodSyncManager.saveRecord(calendarDay, record)
        // The same record object also goes to the repository on the IO scheduler, after the
        // in-memory save above.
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
        // The exclusive-item rule must run before the base class toggles the clicked item, so the
        // final state has either item 32 alone or no item 32 at all.
        super.onItemClick(viewData)
        // The selection event is only sent when item 32 ends up selected, not when it is cleared.
        if (viewData.bitId == 32 && viewData.isSelected) {
            AppRepositories.selectionSubject().onNext(true)
        }
    }

    override fun updateTitle() {
        toolbarTitleTv.text = getString(R.string.title_symptoms)
    }

    companion object {

        val bitItems: List<BitEditItem> = listOf(
            MoodsEditActivity.createBitItem(32, 2131231065, 2131952288),
            MoodsEditActivity.createBitItem(64, 2131231058, 2131952286),
            MoodsEditActivity.createBitItem(512, 2131231053, 2131952284),
            MoodsEditActivity.createBitItem(4096, 2131231066, 2131952085),
            MoodsEditActivity.createBitItem(256, 2131231061, 2131952287),
            MoodsEditActivity.createBitItem(2048, 2131231060, 2131951788),
            MoodsEditActivity.createBitItem(128, 2131231068, 2131952285),
            MoodsEditActivity.createBitItem(1024, 2131231055, 2131951676),
            MoodsEditActivity.createBitItem(8192, 2131231056, 2131951677),
            MoodsEditActivity.createBitItem(16384, 2131231064, 2131952030),
            MoodsEditActivity.createBitItem(32768, 2131231067, 2131952149),
            MoodsEditActivity.createBitItem(65536, 2131231054, 2131951671),
            MoodsEditActivity.createBitItem(131072, 2131231062, 2131951926),
            MoodsEditActivity.createBitItem(262144, 2131231063, 2131952029),
            MoodsEditActivity.createBitItem(524288, 2131231057, 2131951755),
            MoodsEditActivity.createBitItem(1048576, 2131231059, 2131951783)
        )

        private fun saveRecord(record: UserRecord?) {
            if (record != null) {
                RecordsRepository.insertOrUpdate(record)
            }
        }
    }
}

/*
 * Shows one of three fixed item lists, with selections taken from a bit-mask field of the current
 * record, and writes the field back on every toggle. setMode picks the list and publishes it
 * through items. The mode field starts at 3, but refresh runs only from setMode and toggleItem, so
 * items has no value until one of them is called. toggleItem enforces exclusivity, flips the item,
 * stores the new mask through saveValue and posts change signals on the shared AppRepositories
 * streams. The record is captured once at construction, so every save goes to that one day.
 */
package app.defaults;

import co.melrenex.pinkbird.R;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.view.model.BitEditItem;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.period.sync.AppRepositories;
import app.period.sync.PeriodSyncManager;

import app.util.BitMaskUtils;
import app.util.PeriodRecordPolicy;

import java.util.Arrays;
import java.util.List;

/**
 * Edits one bit-mask field of the record the day editor opened; mode 1 uses the vd field, 2 exercise, 3 other.
 */
public class BitEditor {
    /**
     * The published value is the same static list object each time, so observers see the selection
     * flags changed in place as well as the new value.
     */
    private final MutableLiveData<List<BitEditItem>> items = new MutableLiveData<>();
    /**
     * Modes 1, 2 and 3 each select a list, a record field and a type flag. Any other value makes
     * getTypeItems return null, so refresh and toggleItem publish and save nothing.
     */
    private int mode = 3;
    public static final List<BitEditItem> otherItems;
    private final UserRecord record;
    public static final List<BitEditItem> vdItems;

    public static final List<BitEditItem> exerciseItems;

    static {
        // Bit ids are powers of two starting at 2, so within a list each item owns its own bit and
        // bit 1 is never used. The lists are static and shared by every BitEditor, and toggleItem
        // and clearConflicts set selection flags on these same objects.
        BitEditItem[] vdItemArr = new BitEditItem[7];
        BitMaskUtils.Companion bitMaskUtils = BitMaskUtils.Companion;
        vdItemArr[0] = bitMaskUtils.createBitItem(2, R.drawable.no_discharge, R.string.no_discharge, android.R.color.transparent);
        vdItemArr[1] = bitMaskUtils.createBitItem(4, R.drawable.spotting, R.string.spotting, android.R.color.transparent);
        vdItemArr[2] = bitMaskUtils.createBitItem(8, R.drawable.sticky, R.string.sticky, android.R.color.transparent);
        vdItemArr[3] = bitMaskUtils.createBitItem(16, R.drawable.creamy, R.string.creamy, android.R.color.transparent);
        vdItemArr[4] = bitMaskUtils.createBitItem(32, R.drawable.egg_white, R.string.egg_white, android.R.color.transparent);
        vdItemArr[5] = bitMaskUtils.createBitItem(64, R.drawable.watery, R.string.watery, android.R.color.transparent);
        vdItemArr[6] = bitMaskUtils.createBitItem(128, R.drawable.unusual, R.string.unusual, android.R.color.transparent);
        vdItems = Arrays.asList(vdItemArr);
        BitEditItem[] exerciseItemArr = new BitEditItem[8];
        exerciseItemArr[0] = bitMaskUtils.createBitItem(2, R.drawable.did_not_exercise, R.string.did_not_exercise, android.R.color.transparent);
        exerciseItemArr[1] = bitMaskUtils.createBitItem(4, R.drawable.running, R.string.running, android.R.color.transparent);
        exerciseItemArr[2] = bitMaskUtils.createBitItem(8, R.drawable.cycling, R.string.cycling, android.R.color.transparent);
        exerciseItemArr[3] = bitMaskUtils.createBitItem(16, R.drawable.gym, R.string.gym, android.R.color.transparent);
        exerciseItemArr[4] = bitMaskUtils.createBitItem(32, R.drawable.aerobics, R.string.aerobics, android.R.color.transparent);
        exerciseItemArr[5] = bitMaskUtils.createBitItem(64, R.drawable.yoga, R.string.yoga, android.R.color.transparent);
        exerciseItemArr[6] = bitMaskUtils.createBitItem(128, R.drawable.team_sports, R.string.team_sports, android.R.color.transparent);
        exerciseItemArr[7] = bitMaskUtils.createBitItem(256, R.drawable.swimming, R.string.swimming, android.R.color.transparent);
        exerciseItems = Arrays.asList(exerciseItemArr);
        BitEditItem[] otherItemArr = new BitEditItem[4];
        otherItemArr[0] = bitMaskUtils.createBitItem(2, R.drawable.travel, R.string.travel, android.R.color.transparent);
        otherItemArr[1] = bitMaskUtils.createBitItem(4, R.drawable.stress, R.string.stress, android.R.color.transparent);
        otherItemArr[2] = bitMaskUtils.createBitItem(8, R.drawable.disease, R.string.disease, android.R.color.transparent);
        otherItemArr[3] = bitMaskUtils.createBitItem(16, R.drawable.alcohol, R.string.alcohol, android.R.color.transparent);
        otherItems = Arrays.asList(otherItemArr);
    }

    public BitEditor() {
        // The record is the one the day editor set as current when it opened this screen, fixed at
        // construction, so a pick is stored in that day and shows on the editor's row.
        this.record = PeriodSyncManager.INSTANCE.getCurrentRecord();
    }

    /**
     * Reads the stored mask for the current mode; a null field or an unknown mode gives 0. The
     * record must be non-null, which refresh checks before calling.
     */
    private int getRecordValue() {
        int mask;

        if (mode != 1) {
            int storedMask = 0;
            if (mode != 2) {
                if (mode != 3) {
                    mask = 0;
                } else {
                    if (this.record.getOther() != null) {
                        storedMask = this.record.getOther().intValue();
                    }
                    mask = storedMask;
                }
            } else {
                if (this.record.getExercise() != null) {
                    storedMask = this.record.getExercise().intValue();
                }
                mask = storedMask;
            }
        } else {
            mask = 0;
            if (this.record.getVd() != null) {

                mask = this.record.getVd().intValue();
            }
        }

        return mask;
    }

    /**
     * Maps mode 1, 2 and 3 to 256, 512 and 1024, and any other mode to 0. toggleItem posts this
     * value on both the edited-type and the refresh-type stream.
     */
    private Integer getTypeFlag() {
        int type;

        type = mode != 1 ? (mode == 2 ? 512 : (mode == 3 ? 1024 : 0)) : 256;
        return type;
    }

    /**
     * Returns null for any mode outside 1 to 3, and both callers test for null before using the
     * list.
     */
    private List<BitEditItem> getTypeItems() {
        List<BitEditItem> arrays = null;
        if (mode != 1) {
            if (mode == 2) {
                arrays = exerciseItems;
            } else if (mode == 3) {
                arrays = otherItems;
            }
        } else {
            arrays = vdItems;
        }
        return arrays;
    }

    // In modes 1 and 2 the item with bit 2 cannot be combined with any other item.
    private void clearConflicts(List<BitEditItem> list, BitEditItem bitEditItem) {
        // For example, in mode 2 tapping bit 2 deselects every exercise, while tapping bit 16
        // deselects only bit 2. This runs before the tapped item is flipped, so tapping an already
        // selected bit 2 item still leaves it deselected. Mode 3 has no exclusive item.
        if (mode == 1 || mode == 2) {
            for (BitEditItem other : list) {
                if (bitEditItem.getBitId() == 2) {
                    if (other.getBitId() != 2) {
                        other.setSelected(false);
                    }
                } else if (other.getBitId() == 2) {
                    other.setSelected(false);
                }
            }
        }
    }

    /**
     * Re-applies the stored mask to the current list and republishes it. With no record or an
     * unknown mode, items keeps its previous value. Because it reads the record again, the
     * published list reflects what saveValue has just stored.
     */
    private void refresh() {
        List<BitEditItem> typeItems = getTypeItems();
        if (this.record != null && typeItems != null) {
            int recordValue = getRecordValue();
            BitMaskUtils.Companion.applySelection(recordValue, typeItems);
            this.items.setValue(typeItems);
        }
    }

    public MutableLiveData<List<BitEditItem>> getItems() {
        return this.items;
    }

    /**
     * Writes mask into the field for the current mode, then hands the record to PeriodSyncManager
     * under its own date. With an unknown mode no field changes, but both saves still run.
     */
    public void saveValue(int mask) {
        if (this.record == null) {
            return;
        }
        if (mode != 1) {
            if (mode != 2) {
                if (mode == 3) {
                    this.record.setOther(mask);
                }
            } else {
                this.record.setExercise(mask);
            }
        } else {
            this.record.setVd(mask);
        }
        PeriodSyncManager.INSTANCE.saveRecord(CalendarDay.from(this.record.getDate()), this.record);
        // The database insert-or-update is queued on the RxJava io scheduler, so saveValue returns
        // before that write happens.
        io.reactivex.Observable.just(this.record).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<UserRecord>() {
            @Override
            public void accept(UserRecord userRecord) throws Exception {
                if (userRecord != null) {
                    Log.d("pinkBird::", "applyChanges: userRecord=" + String.valueOf(BitEditor.this.record));
                    RecordsRepository.INSTANCE.insertOrUpdate(userRecord);
                }
            }
        });
    }

    public void setMode(int mode) {
        // The mode must be set before refresh reads it, so that the published list and its
        // selections match the new mode.
        this.mode = mode;
        refresh();
    }

    /**
     * The steps run in order: conflicts are cleared, the item flips, then the mask is built from
     * the whole list and saved, so the stored value matches what is shown. Signals use postValue
     * and reach observers asynchronously. With an unknown mode only refresh runs. With a null
     * record the flag still flips, but saveValue stores nothing and refresh does not republish.
     */
    public void toggleItem(BitEditItem bitEditItem) {
        List<BitEditItem> typeItems = getTypeItems();
        if (typeItems != null) {
            clearConflicts(typeItems, bitEditItem);
            bitEditItem.setSelected(!bitEditItem.isSelected());
            AppRepositories.INSTANCE.getEditedType().postValue(getTypeFlag());
            AppRepositories.INSTANCE.getRefreshType().postValue(getTypeFlag());
            saveValue(BitMaskUtils.Companion.maskFromItems(typeItems));
            AppRepositories.INSTANCE.getRecordsChanged().postValue(Boolean.TRUE);
        }
        refresh();
    }
}

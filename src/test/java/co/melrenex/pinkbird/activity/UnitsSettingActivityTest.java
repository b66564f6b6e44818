/*
 * Checks that the units screen saves a weight unit picked by the user. Tapping the row opens the
 * picker, which is set to pounds, and tapping its Save text must store pounds in UnitManager and
 * show the unit's label on the row.
 */
package co.melrenex.pinkbird.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.units.WeightUnit;
import unit.UnitManager;

@RunWith(RobolectricTestRunner.class)
public class UnitsSettingActivityTest {

    /** J31: picking lbs for weight and saving stores it in UnitManager and shows it on the row. */
    @Test
    public void savedWeightUnitIsKept() {
        UnitsSettingActivity activity = Robolectric.buildActivity(UnitsSettingActivity.class).setup().get();
        activity.findViewById(R.id.llWeightUnit).performClick();
        View picker = activity.findViewById(R.id.epvWeight);
        // The picker value is set to POUNDS' ordinal, so its positions are taken to follow
        // WeightUnit's declaration order.
        ReminderActivityTest.find(picker, NumberPicker.class, null).setValue(WeightUnit.POUNDS.ordinal());
        ReminderActivityTest.find(picker, TextView.class, activity.getString(R.string.save)).performClick();

        assertEquals(WeightUnit.POUNDS, UnitManager.getWeightUnit());
        assertEquals(WeightUnit.POUNDS.label(), ((TextView) activity.findViewById(R.id.tvWeightUnit)).getText().toString());
    }
}

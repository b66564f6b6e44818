/*
 * Checks that ExpandablePickerView's save button reports each wheel's current choice through the
 * listener and then collapses the form.
 */
package co.melrenex.pinkbird.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.NumberPicker;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandablePickerViewTest {

    /** Save reports the wheel the user turned, by index and by label, and closes the form. */
    @Test
    public void saveReportsPickedValueAndCollapses() {
        ExpandablePickerView view = new ExpandablePickerView(RuntimeEnvironment.getApplication());
        // Wheel 0 starts at index 3, so getPickerSelected(0) reports "3", the index and not the
        // label "5".
        view.setPickerData(0, new String[]{"2", "3", "4", "5"}, 3);
        view.setPickerData(1, new String[]{"a", "b"}, 0);
        final String[] saved = new String[1];
        view.setOnSaveClickListener(v -> saved[0] = view.getPickerSelected(0) + ":" + view.getContentByCurrValue(1));
        view.expand();
        assertTrue(view.isExpanded());

        ((NumberPicker) view.pickersLayout.getChildAt(1)).setValue(1);
        // The first child of the button row acts as the save button.
        view.buttonsLayout.getChildAt(0).performClick();

        assertEquals("3:b", saved[0]);
        assertFalse(view.isExpanded());
    }
}

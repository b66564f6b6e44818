/*
 * Checks that PeriodCheckView tells its listener about user taps only, not about states set with
 * checkButton.
 */
package co.melrenex.pinkbird.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeriodCheckViewTest {

    /** A tap reports the tapped button; showing a state with checkButton reports nothing. */
    @Test
    public void tapReachesListenerButCheckButtonDoesNot() {
        PeriodCheckView view = new PeriodCheckView(RuntimeEnvironment.getApplication());
        List<Integer> clicked = new ArrayList<>();
        view.setOnPeriodRadioBtnClickListener(clicked::add);

        // 100 and 110 are ids of radio buttons inside the view, used here as the view defines
        // them.
        view.checkButton(100);
        assertTrue(((RadioButton) view.findViewById(100)).isChecked());
        assertTrue(clicked.isEmpty());

        // A real tap reports its button's id exactly once and checks that button.
        view.findViewById(110).performClick();
        assertEquals(Arrays.asList(110), clicked);
        assertTrue(((RadioButton) view.findViewById(110)).isChecked());
    }
}

/*
 * Checks that GuideLessonLayout saves progress per activity as steps are cleared. Two layouts
 * share one two-step adapter. The first clears step 0, the second resumes at step 1, and clearing
 * that last step marks the guide finished and drops the saved index.
 */
package com.zalsabex.android.userguide.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideLessonLayoutTest {

    /** Each cleared step is saved, a new overlay resumes there, and clearing the last step ends the guide. */
    @Test
    public void guideResumesAtSavedStepAndFinishesAfterLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two steps, each an empty View, so only the step counting is under test.
        GuideLessonLayout.LessonAdapter twoSteps = new GuideLessonLayout.LessonAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public View getLessonView(GuideLessonLayout parent, int step) {
                return new View(activity);
            }
        };
        // No step is saved before any guide has run.
        assertNull(GuideLessonLayout.getStepIndex(activity));

        GuideLessonLayout first = new GuideLessonLayout(activity);
        first.setup(activity, true, 0x99000000);
        first.setLessonAdapter(twoSteps);
        assertEquals(0, first.getNextStepIndex());
        // Clearing step 0 saves progress, so a new layout resumes at step 1.
        first.clear();

        GuideLessonLayout resumed = new GuideLessonLayout(activity);
        resumed.setup(activity, true, 0x99000000);
        resumed.setLessonAdapter(twoSteps);
        // The second layout reads the saved index on setLessonAdapter and starts at step 1.
        assertEquals(1, resumed.getNextStepIndex());
        assertEquals(Integer.valueOf(1), GuideLessonLayout.getStepIndex(activity));
        assertFalse(GuideLessonLayout.isGuideFinished(activity));

        // Clearing the last step ends the guide and removes the saved index.
        resumed.clear();
        assertTrue(GuideLessonLayout.isGuideFinished(activity));
        assertNull(GuideLessonLayout.getStepIndex(activity));
    }
}

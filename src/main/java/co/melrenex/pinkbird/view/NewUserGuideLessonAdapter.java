package co.melrenex.pinkbird.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.android.userguide.view.GuideLessonLayout;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;

/**
 * Lessons of the new-user guide, steps 0 to 6: calendar tab, picking the period start day, the
 * period check, the notes, the reminder tab, the Me tab and the Me lengths. Step 1 has a "set up
 * period" button, enabled only while the picked day is not in the future, which moves on to the
 * period-check step.
 */
public class NewUserGuideLessonAdapter extends GuideLessonLayout.LessonAdapter {
    private static final int[] LESSON_TEXTS = {
            R.string.guide_lesson_calendar_tab,
            R.string.guide_lesson_pick_day,
            R.string.guide_lesson_period_check,
            R.string.guide_lesson_notes,
            R.string.guide_lesson_reminder_tab,
            R.string.guide_lesson_me_tab,
            R.string.guide_lesson_me_lengths
    };

    private final Activity activity;
    private boolean setupPeriodEnabled = true;
    private TextView setupPeriodBtn;

    public NewUserGuideLessonAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The flag is kept so a step-1 button built later starts in this state. If step 1 is already
     * showing, its live button changes at once.
     */
    public void enableSetupPeriod(boolean enabled) {
        setupPeriodEnabled = enabled;
        if (setupPeriodBtn != null) {
            setupPeriodBtn.setEnabled(enabled);
        }
    }

    @Override
    public int getCount() {
        return LESSON_TEXTS.length;
    }

    @Override
    public View getLessonView(final GuideLessonLayout parent, int step) {
        LinearLayout lesson = new LinearLayout(activity);
        lesson.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        // Step indexes LESSON_TEXTS, so it must lie between 0 and getCount() - 1.
        text.setText(LESSON_TEXTS[step]);
        lesson.addView(text);
        // This is reset for every step, so enableSetupPeriod reaches only a button built for the
        // step-1 view that was created last.
        setupPeriodBtn = null;
        if (step == 1) {
            setupPeriodBtn = new TextView(activity);
            setupPeriodBtn.setTextColor(Color.WHITE);
            setupPeriodBtn.setText(R.string.guide_setup_period);
            setupPeriodBtn.setEnabled(setupPeriodEnabled);
            setupPeriodBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The guide is cleared before the period-check guide starts. In any activity
                    // but MainActivity the guide just ends.
                    parent.clear();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showPeriodCheckGuide();
                    }
                }
            });
            lesson.addView(setupPeriodBtn);
        }
        return lesson;
    }
}

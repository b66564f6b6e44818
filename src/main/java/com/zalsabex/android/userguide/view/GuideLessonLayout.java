package com.zalsabex.android.userguide.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen coach-mark overlay. Each lesson (step) masks the screen except a hole around the
 * highlighted view(s) and shows the adapter's view for that step beside the hole. Touches inside
 * the hole reach the app; touches elsewhere are held by the mask. The step reached is saved, so
 * the guide resumes where it was left; clear() moves on to the next step, and once the last step
 * is cleared the guide is finished.
 */
public class GuideLessonLayout extends FrameLayout {
    /**
     * One preferences file holds the reached step and the finished flag, read by the static
     * getters and by each instance.
     */
    private static final String PREFS_NAME = "user_guide_lessons";
    private static final String KEY_STEP_INDEX = "step_index";
    private static final String KEY_FINISHED = "finished";

    /**
     * Gives the view shown with each step of the guide.
     */
    public abstract static class LessonAdapter {
        public abstract int getCount();

        public abstract View getLessonView(GuideLessonLayout parent, int step);
    }

    private final ClipOutRectView maskView;
    private final List<Rect> holeRects = new ArrayList<>();
    private LessonAdapter lessonAdapter;
    private View lessonView;
    private boolean nextOnHoleClick;
    private int nextStepIndex;

    public GuideLessonLayout(Activity activity) {
        super(activity);
        maskView = new ClipOutRectView(activity);
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The overlay is hidden until showLesson has a laid-out target to place the hole on.
        setVisibility(GONE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The step the guide has reached, or null when it was never set up or is finished.
     */
    public static Integer getStepIndex(Context context) {
        SharedPreferences prefs = prefs(context);
        // A finished guide reports null here, although its step index is still stored.
        if (!prefs.contains(KEY_STEP_INDEX) || prefs.getBoolean(KEY_FINISHED, false)) {
            return null;
        }
        return prefs.getInt(KEY_STEP_INDEX, 0);
    }

    /**
     * How far the guide has got, finished or not: the saved step, or null when it was never
     * set up.
     */
    public static Integer getGuideVersion(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_STEP_INDEX)) {
            return null;
        }
        // Unlike getStepIndex, this returns the stored step even when the guide is finished.
        return prefs.getInt(KEY_STEP_INDEX, 0);
    }

    public static boolean isGuideFinished(Context context) {
        return prefs(context).getBoolean(KEY_FINISHED, false);
    }

    /**
     * Starts the guide at step 0 the first time, or resumes it at the saved step.
     *
     * @param touchOutsideBlocked whether touches outside the hole are held by the mask
     * @param maskColor           colour of the mask around the hole
     */
    public void setup(Activity activity, boolean touchOutsideBlocked, int maskColor) {
        SharedPreferences prefs = prefs(activity);
        // Only the first setup writes step 0. Later calls resume from the saved step.
        if (!prefs.contains(KEY_STEP_INDEX)) {
            prefs.edit().putInt(KEY_STEP_INDEX, 0).apply();
        }
        nextStepIndex = prefs.getInt(KEY_STEP_INDEX, 0);
        maskView.setMaskColor(maskColor);
        // When not clickable, the layout does not handle touches outside the hole, so they go on
        // to the views beneath it.
        setClickable(touchOutsideBlocked);
    }

    public void setLessonAdapter(LessonAdapter adapter) {
        this.lessonAdapter = adapter;
    }

    public int getNextStepIndex() {
        return nextStepIndex;
    }

    /**
     * Shows lesson step around target, or, when highlightedIds is given, around those views of
     * target. With nextOnHoleClick a tap in the hole also moves the guide to the next step.
     */
    public void showLesson(View target, int step, int[] highlightedIds, boolean nextOnHoleClick) {
        // A missing target or adapter, or a step at or past the adapter's count, shows nothing.
        if (target == null || lessonAdapter == null || step >= lessonAdapter.getCount()) {
            return;
        }
        if (target.getWidth() == 0) {
            // Not laid out yet: the hole and the lesson's place are worked out once it has its size.
            target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener stays until the target has a width. It is removed before the
                    // retry so that it runs once.
                    if (target.getWidth() > 0) {
                        target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        showLesson(target, step, highlightedIds, nextOnHoleClick);
                    }
                }
            });
            return;
        }
        this.nextOnHoleClick = nextOnHoleClick;
        // The rects are in screen coordinates, the same space as the raw touch points tested in
        // isInHole.
        holeRects.clear();
        if (highlightedIds == null) {
            holeRects.add(screenRect(target));
        } else {
            for (int id : highlightedIds) {
                View view = target.findViewById(id);
                // Ids that are not found under target are skipped. If none is found, no hole is
                // cut.
                if (view != null) {
                    holeRects.add(screenRect(view));
                }
            }
        }
        // Union treats the empty start Rect as nothing, so hole is the bounding box of all rects:
        // (0,0,10,10) and (20,20,30,30) give (0,0,30,30). isInHole tests the separate rects, not
        // this box.
        Rect hole = new Rect();
        for (Rect rect : holeRects) {
            hole.union(rect);
        }
        maskView.clipOutRect(hole, 0f);

        // Only one lesson view is attached at a time.
        if (lessonView != null) {
            removeView(lessonView);
        }
        lessonView = lessonAdapter.getLessonView(this, step);
        if (lessonView != null) {
            // The lesson goes below the hole when the hole is in the upper half, else above it.
            int[] location = new int[2];
            // Subtracting this layout's screen position turns the hole's screen coordinates into
            // margins inside the layout.
            getLocationOnScreen(location);
            // Before its first layout this view has height 0, so the display height stands in.
            int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // With the layout at y=0 and height 2000, a hole at 300..500 has its centre at 400,
            // which is under 1000, so the lesson goes below it with topMargin 500. A hole at
            // 1500..1700 gets bottomMargin 2000 - 1500 = 500.
            if (hole.centerY() - location[1] < height / 2) {
                params.gravity = Gravity.TOP;
                params.topMargin = hole.bottom - location[1];
            } else {
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = height - (hole.top - location[1]);
            }
            addView(lessonView, params);
        }
        setVisibility(VISIBLE);
    }

    private static Rect screenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getVisibility() == VISIBLE && isInHole(event)) {
            // Not handled here, so the view under the hole gets the whole gesture; the step moves
            // on as it starts.
            if (nextOnHoleClick && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                clear();
            }
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isInHole(MotionEvent event) {
        for (Rect rect : holeRects) {
            // Raw coordinates are screen coordinates, matching screenRect.
            if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the current step: the overlay goes away and the next step is saved; after the last
     * step the guide is finished.
     */
    public void clear() {
        hide();
        // Without an adapter the next step is still saved, but the guide is never marked finished.
        nextStepIndex++;
        // The step and the finished flag go in one edit, so they are stored together.
        SharedPreferences.Editor editor = prefs(getContext()).edit().putInt(KEY_STEP_INDEX, nextStepIndex);
        if (lessonAdapter != null && nextStepIndex >= lessonAdapter.getCount()) {
            editor.putBoolean(KEY_FINISHED, true);
        }
        editor.apply();
    }

    /**
     * Hides the overlay and keeps the step, so the same step can be shown again.
     */
    public void hide() {
        // The saved step and nextStepIndex stay unchanged.
        setVisibility(GONE);
        holeRects.clear();
        if (lessonView != null) {
            removeView(lessonView);
            lessonView = null;
        }
    }
}

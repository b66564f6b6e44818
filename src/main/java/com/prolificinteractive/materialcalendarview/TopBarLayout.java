/*
 * Builds a horizontal bar in code with a previous button, a centered title TextView and a next
 * button. Each gets a resource id so other code can look them up. Both arrow buttons start
 * INVISIBLE. The constructor then reads the arrow drawables from the MaterialCalendarView
 * styleable attributes, falling back to built-in drawables. setArrowColor colors both buttons, and
 * the getters return the last stored color and masks.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.R;

/**
 * The top area of a {@linkplain MaterialCalendarView} that has a title view and two arrow buttons.
 **/
public class TopBarLayout extends LinearLayout {

    private DirectionButton buttonPast;
    private DirectionButton buttonFuture;

    private int arrowColor = Color.BLACK;
    private Drawable leftArrowMask;
    private Drawable rightArrowMask;

    public TopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets children, such as the arrow buttons, draw outside their bounds and the padding.
        setClipToPadding(false);
        setClipChildren(false);
        setOrientation(HORIZONTAL);
        buttonPast = new DirectionButton(getContext());
        buttonPast.setId(R.id.mcv_action_previous);

        TextView title = new TextView(getContext());
        title.setId(R.id.mcv_action_title);

        buttonFuture = new DirectionButton(getContext());
        buttonFuture.setId(R.id.mcv_action_next);
        buttonFuture.setVisibility(View.INVISIBLE);
        buttonPast.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // This image is replaced when setLeftArrowMask runs in the try block below.
        buttonPast.setImageResource(R.drawable.mcv_action_previous);
        buttonPast.setVisibility(INVISIBLE);//隱藏起來.

        LayoutParams leftParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        leftParams.gravity = Gravity.CENTER_VERTICAL;
        addView(buttonPast, leftParams);

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        title.setGravity(Gravity.CENTER);
        // The minimum title width is 110 dp, converted with the system display density; at density
        // 2.0 that is 220 px.
        title.setMinWidth((int) (110 * metrics.density));
        addView(title, params);

        buttonFuture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LayoutParams rightParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        rightParams.gravity = Gravity.CENTER_VERTICAL;
        addView(buttonFuture, rightParams);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.MaterialCalendarView, 0, 0);

        // Any exception during the lookup is ignored. Masks not yet set by that point keep
        // whatever image the buttons already had.
        try {
            Drawable left = a.getDrawable(6);
            setLeftArrowMask(left == null ? getResources().getDrawable(R.drawable.mcv_action_previous) : left);
            Drawable right = a.getDrawable(8);
            setRightArrowMask(right == null ? getResources().getDrawable(R.drawable.mcv_action_next) : right);

        } catch (Exception e) {
            //Do nothing
        } finally {
            // The TypedArray is recycled on every path, including after an exception.
            a.recycle();
        }
    }

    public void setArrowColor(int color) {
        // A color of 0 is ignored, so Color.TRANSPARENT, which equals 0, cannot be set through
        // this method.
        if (color == 0) {
            return;
        }
        arrowColor = color;
        buttonPast.setColor(color);
        buttonFuture.setColor(color);
        invalidate();
    }

    public void setLeftArrowMask(Drawable drawable) {
        // Stored so getLeftArrowMask can return the same drawable that was set.
        leftArrowMask = drawable;

        buttonPast.setImageDrawable(drawable);
    }

    public void setRightArrowMask(Drawable drawable) {
        rightArrowMask = drawable;
        buttonFuture.setImageDrawable(drawable);
    }

    public int getArrowColor() {
        return arrowColor;
    }

    public Drawable getLeftArrowMask() {
        return leftArrowMask;
    }

    public Drawable getRightArrowMask() {
        return rightArrowMask;
    }

}

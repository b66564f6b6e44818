package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Stands in for material-calendarview's DirectionButton: an arrow image tinted in one colour.
 */
public class DirectionButton extends ImageView {

    public DirectionButton(Context context) {
        super(context);
    }

    public void setColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}

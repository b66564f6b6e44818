/*
 * The constructor inserts a title at index 0 of the inherited content layout and a cancel button
 * at index 0 of the inherited buttons layout, placing both before the children the parent added.
 * Callers supply the title text and the cancel action through the two setters.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import co.melrenex.pinkbird.R;

/**
 * Expandable picker for date dialogs: a title above the wheels and a cancel button beside save.
 */
public class DateSelectedExpandablePickerView extends ExpandablePickerView {
    private TextView titleView;
    private TextView cancelBtn;

    public DateSelectedExpandablePickerView(Context context) {
        this(context, null);
    }

    public DateSelectedExpandablePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateSelectedExpandablePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titleView = new TextView(context);
        contentLayout.addView(titleView, 0);
        cancelBtn = createButton(context, R.string.cancel);
        // Width 0 with weight 1 sizes the button from its share of the row rather than from its
        // text.
        buttonsLayout.addView(cancelBtn, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelBtn.setOnClickListener(listener);
    }
}

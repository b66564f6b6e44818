/*
 * Lays out a hidden content area holding a row of wheel pickers and a button row, and shows or
 * hides it by toggling that area's visibility. Pickers are created lazily by getPicker, which
 * keeps the pickers list and the pickerData list the same length so one column index addresses
 * both. setPickerData fills a column's range and labels, and the getters read the selected index
 * or its label. The save button calls the listener and then collapses the form.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Form that expands to show one wheel per column and a save button. Columns are created by
 * setPickerData, so column 2 may be filled before column 0. Save reports to the listener and
 * then collapses the form.
 */
public class ExpandablePickerView extends LinearLayout {
    protected LinearLayout contentLayout;
    protected LinearLayout pickersLayout;
    protected LinearLayout buttonsLayout;
    /**
     * These are parallel lists indexed by column. pickerData holds the labels last passed to
     * setPickerData, or an empty array for a column that only getPicker has created.
     */
    private final List<NumberPickerView> pickers = new ArrayList<>();
    private final List<String[]> pickerData = new ArrayList<>();
    private View.OnClickListener onSaveClickListener;

    public ExpandablePickerView(Context context) {
        this(context, null);
    }

    public ExpandablePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandablePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setupViews(context);
    }

    private void setupViews(Context context) {
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        // The form starts collapsed. isExpanded reads this same visibility, so no separate flag
        // can drift from what is shown.
        contentLayout.setVisibility(GONE);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pickersLayout = new LinearLayout(context);
        pickersLayout.setOrientation(HORIZONTAL);
        contentLayout.addView(pickersLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(HORIZONTAL);
        contentLayout.addView(buttonsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView saveBtn = createButton(context, R.string.save);
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSaveClickListener != null) {
                    onSaveClickListener.onClick(view);
                }
                // Collapse runs after the listener, so the listener still sees the form expanded
                // and can read the selections before it hides.
                collapse();
            }
        });
        buttonsLayout.addView(saveBtn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    protected TextView createButton(Context context, int textRes) {
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setGravity(android.view.Gravity.CENTER);
        // Converts 12 dp to pixels; at density 3 this gives 36 px of padding on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    private NumberPickerView getPicker(int column) {
        // Grows both lists one column at a time up to the requested index. Asking for column 2
        // first also creates columns 0 and 1 with empty data, which keeps the pickers in column
        // order in the layout.
        while (pickers.size() <= column) {
            NumberPickerView picker = new NumberPickerView(getContext());
            pickers.add(picker);
            pickerData.add(new String[0]);
            pickersLayout.addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return pickers.get(column);
    }

    public void setPickerData(int column, String[] data, int selected) {
        NumberPickerView picker = getPicker(column);
        pickerData.set(column, data);
        // Displayed values are cleared first, since NumberPicker checks them against the range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // The range is 0 to length - 1, so 5 labels give indices 0..4; an empty array gives 0..0
        // with no labels shown.
        picker.setMaxValue(Math.max(0, data.length - 1));
        picker.setDisplayedValues(data.length == 0 ? null : data);
        picker.setValue(selected);
    }

    public int getPickerSelected(int column) {
        return getPicker(column).getValue();
    }

    public String getContentByCurrValue(int column) {
        // Looks up the label at the picker's index in the array stored for that column, so it
        // reflects the last data passed to setPickerData.
        return pickerData.get(column)[getPickerSelected(column)];
    }

    public void setOnSaveClickListener(View.OnClickListener listener) {
        this.onSaveClickListener = listener;
    }

    public boolean isExpanded() {
        return contentLayout.getVisibility() == VISIBLE;
    }

    public void setExpanded(boolean expanded) {
        contentLayout.setVisibility(expanded ? VISIBLE : GONE);
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }
}

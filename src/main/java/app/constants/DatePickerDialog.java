/*
 * Shows a full-width dialog at the bottom of the screen around a two-column expandable picker; the
 * caller supplies its title, column data and save action. Cancel dismisses the dialog. Save only
 * runs the caller's listener, which can read the choices through getSelected.
 */
package app.constants;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.DateSelectedExpandablePickerView;

public class DatePickerDialog extends Dialog {

    private DateSelectedExpandablePickerView picker;

    public DatePickerDialog(Context context, String title) {
        super(context, R.style.dialog);
        setup(title);
    }

    private void setup(String title) {
        setContentView(R.layout.dialog_date_picker);
        setCancelable(true);

        // The window layout is set after setContentView, so the dialog spans the screen width but
        // is only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        picker = findViewById(R.id.expandablePickerView);
        picker.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        picker.setTitle(title);
    }

    @Override
    public void show() {
        // The picker is expanded on each call, before the window is shown.
        picker.setExpanded(true);
        super.show();
    }

    /**
     * Column 0 is the one filled by setFirstColumnData and column 1 the one filled by
     * setSecondColumnData.
     */
    public int getSelected(int column) {
        return picker.getPickerSelected(column);
    }

    public void setFirstColumnData(String[] data, int selected) {
        picker.setPickerData(0, data, selected);
    }

    public void setSecondColumnData(String[] data, int selected) {
        picker.setPickerData(1, data, selected);

    }

    public void setOnSaveClickListener(View.OnClickListener listener) {
        picker.setOnSaveClickListener(listener);
    }
}

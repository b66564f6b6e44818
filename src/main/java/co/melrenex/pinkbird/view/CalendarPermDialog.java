/*
 * Shows the calendar-permission layout and passes the clicked view, confirm or cancel, to the
 * caller's listener, so the caller tells them apart by id; the dialog then closes.
 */
package co.melrenex.pinkbird.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import co.melrenex.pinkbird.R;

public class CalendarPermDialog extends Dialog implements View.OnClickListener {
    View.OnClickListener listener;

    public CalendarPermDialog(Context context, View.OnClickListener listener) {
        super(context);
        setContentView(R.layout.calendar_read_permission_dialog);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // A null listener still closes the dialog on either button.
        if (listener != null) {
            listener.onClick(view);
        }
        dismiss();
    }
}

/*
 * Dialog fragment that shows one message from the caller, with a dismiss button, over a
 * transparent window, and sizes itself to its content on resume. The message is set through the
 * chainable setMessage and copied into the text view when the view is created.
 */
package app.constants;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.melrenex.pinkbird.R;

public class MessageDialogFragment extends DialogFragment {

    /**
     * Kept only in this field, so it must be set before the view is created to appear.
     */
    private String message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.fragment_dialog_message, container, false);
        TextView messageText = v.findViewById(co.melrenex.pinkbird.R.id.txt_dismiss_msg);
        messageText.setText(message);
        v.findViewById(R.id.txt_dismiss_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }


    @Override
    public void onResume() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // Both dimensions wrap content, so the window takes the size of the message layout
            // rather than the size set by the dialog theme.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
            super.onResume();
        }
    }

    /**
     * Returns this so that creation and message can be chained, as in new
     * MessageDialogFragment().setMessage(text).
     */
    public MessageDialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }
}

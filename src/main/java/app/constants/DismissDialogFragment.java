/*
 * Dialog fragment that shows a fixed layout over a transparent window and closes itself when its
 * dismiss button is tapped.
 */
package app.constants;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import co.melrenex.pinkbird.R;

public class DismissDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background lets the inflated layout's own background set the
        // visible shape; this line needs the dialog to exist when the view is created.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.fragment_dialog, container, false);
        v.findViewById(R.id.txt_dismiss_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}

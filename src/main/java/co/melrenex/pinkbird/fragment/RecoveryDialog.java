/*
 * A full-screen dialog that offers to restore a backup or to cancel, acting on its host only when
 * that host is a RecoveryActivity. Cancel dismisses the dialog and finishes the host. Restore
 * first asks the host to restore and then dismisses.
 */
package co.melrenex.pinkbird.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.fragment.app.DialogFragment;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.RecoveryActivity;

public class RecoveryDialog extends DialogFragment {

    @BindView(R.id.tv_cancel_btn)
    TextView tvCancelBtn;
    @BindView(R.id.tv_restore_btn)
    TextView tvRestoreBtn;
    Context context;

    @OnClick({R.id.tv_cancel_btn, R.id.tv_restore_btn})
    void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_btn:
                // Dismissing comes first, so the dialog closes even when the host is some other
                // activity, which then stays open.
                dismiss();
                if (getActivity() instanceof RecoveryActivity) {
                    ((RecoveryActivity) getActivity()).finish();
                }
                break;
            case R.id.tv_restore_btn:
                // restoreBackup runs before dismiss, while the dialog is still attached to its
                // activity.
                if (getActivity() instanceof RecoveryActivity) {
                    ((RecoveryActivity) getActivity()).restoreBackup();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent full-screen theme without a title bar lets the dialog cover the host
        // screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_recovery, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stretches the dialog window to the display's full width and height in pixels, which
        // needs both getActivity() and getDialog() to be non-null at this point.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }

    public void setContext(Context context) {
        this.context = context;
    }
}

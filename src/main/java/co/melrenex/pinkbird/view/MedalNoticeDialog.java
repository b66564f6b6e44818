/*
 * Decides whether to show a one-time notice and shows it. The constructor is private, so
 * checkAndShow is the only way to build the dialog. It checks for a context and for logged
 * records, then for any stored medal row. Only when there are none does it insert the first-record
 * medal and show the dialog. Because the insert comes before the show, the next call finds a row
 * and returns false, so the notice appears once.
 */
package co.melrenex.pinkbird.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.calculator.MensesDataProvider;
import co.melrenex.pinkbird.local.model.PbMedal;
import co.melrenex.pinkbird.room.AppDatabase;
import co.melrenex.pinkbird.room.PbMedalDao;

/**
 * Badge notice after logging: the first time the user has any record, the first-record medal is
 * stored (and synced with the medal table) and this dialog tells about it. Later checks find the
 * medal and show nothing.
 */
public class MedalNoticeDialog extends Dialog {
    /** Medal for the first logged record. */
    private static final int MEDAL_FIRST_RECORD = 1;

    /**
     * Both callbacks are optional; either may be null, and each button checks for null before
     * calling.
     */
    private View.OnClickListener okListener;
    private View.OnClickListener closeListener;

    private MedalNoticeDialog(Context context, View.OnClickListener okListener, View.OnClickListener closeListener) {
        super(context, R.style.dialog);
        this.okListener = okListener;
        this.closeListener = closeListener;
        setupViews(context);
    }

    private void setupViews(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(context);
        title.setText(R.string.medal_notice_title);
        content.addView(title);
        TextView message = new TextView(context);
        message.setText(R.string.medal_notice_first_record);
        content.addView(message);

        TextView okBtn = new TextView(context);
        okBtn.setText(R.string.btn_got);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons dismiss the dialog first and only then run their callback.
                dismiss();
                if (okListener != null) {
                    okListener.onClick(view);
                }
            }
        });
        content.addView(okBtn);
        TextView closeBtn = new TextView(context);
        closeBtn.setText(R.string.cancel);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (closeListener != null) {
                    closeListener.onClick(view);
                }
            }
        });
        content.addView(closeBtn);
        setContentView(content);
        // Not cancelable, so a back press or an outside tap does not close it; only the two
        // buttons dismiss it.
        setCancelable(false);
    }

    public static void checkAndShow(Context context) {
        checkAndShow(context, null, null);
    }

    /**
     * Returns whether the dialog was shown; when it was, one of the listeners runs as it closes.
     */
    public static boolean checkAndShow(Context context, View.OnClickListener okListener, View.OnClickListener closeListener) {
        if (context == null || !MensesDataProvider.INSTANCE.hasRecords()) {
            return false;
        }
        PbMedalDao medalDao = AppDatabase.Companion.getInstance(context).pbMedalDao();
        // A count above zero ends the check without inserting or showing anything.
        if (medalDao.getCount() > 0) {
            return false;
        }
        // The medal is stored with the current time in milliseconds before the dialog is shown. A
        // second call therefore returns false at the count check, even while this dialog is still
        // open.
        medalDao.insert(new PbMedal(MEDAL_FIRST_RECORD, System.currentTimeMillis()));
        new MedalNoticeDialog(context, okListener, closeListener).show();
        return true;
    }
}

package callback;

import android.view.View;

/**
 * Forwards a view click to the binding with the sourceId it was created for, so one binding can
 * tell its click listeners apart.
 */
public final class ClickForwarder implements View.OnClickListener {
    final ClickCallback mListener;
    final int mSourceId;

    public ClickForwarder(ClickCallback listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        // Passes the clicked view on, with the id fixed at construction. A null listener throws
        // only at click time.
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface ClickCallback {
        void onClick(int sourceId, View callbackArg_0);
    }
}

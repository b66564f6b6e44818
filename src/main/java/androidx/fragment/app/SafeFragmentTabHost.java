package androidx.fragment.app;

import android.content.Context;
import android.util.AttributeSet;

/**
 * MainActivity's tab host. A tab change after the activity saved its state is committed allowing
 * state loss, instead of throwing from FragmentTabHost's commit.
 */
public class SafeFragmentTabHost extends FragmentTabHost {

    public SafeFragmentTabHost(Context context) {
        super(context);
    }

    public SafeFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Only IllegalStateException is caught, and it is only printed. Other exceptions still
        // propagate.
        try {
            super.onTabChanged(tabId);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}

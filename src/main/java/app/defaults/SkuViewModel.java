package app.defaults;

import android.app.Activity;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.ViewModel;

/**
 * State of the subscription page: the chosen sku slot, whether purchases can be restored, and the
 * offer shown. A user with purchases on record (restorable) gets state 2 ("get premium") and no
 * free-trial badge; everyone else is offered the free trial with its badge.
 */
public class SkuViewModel extends ViewModel {
    private final ObservableInt selectedIndex = new ObservableInt(0);
    private final ObservableBoolean restorable = new ObservableBoolean(false);
    /**
     * Starts at 1 (the free trial) and changes only through the restorable callback.
     */
    private final ObservableInt state = new ObservableInt(1);
    private final ObservableBoolean expanded = new ObservableBoolean(true);

    public SkuViewModel() {
        // ObservableBoolean notifies only when the value changes, so the start values of state and
        // expanded must match restorable being false.
        restorable.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                state.set(restorable.get() ? 2 : 1);
                // expanded is always the opposite of restorable.
                expanded.set(!restorable.get());
            }
        });
    }

    public ObservableInt getSelectedIndex() {
        return selectedIndex;
    }

    public ObservableBoolean getRestorable() {
        return restorable;
    }

    public ObservableInt getState() {
        return state;
    }

    public ObservableBoolean isExpanded() {
        return expanded;
    }

    /**
     * The page the subscription screen was opened from (VipActivity.launch extra), or null.
     */
    public static String getFromPage(Activity activity) {
        // Null when the activity or the intent is null, or the extra is absent.
        return activity == null || activity.getIntent() == null ? null : activity.getIntent().getStringExtra("FromPage");
    }

    /**
     * The in-app message campaign that opened the screen, or null.
     */
    public static String getCampaignId(Activity activity) {
        return activity == null || activity.getIntent() == null ? null : activity.getIntent().getStringExtra("CampaignId");
    }
}

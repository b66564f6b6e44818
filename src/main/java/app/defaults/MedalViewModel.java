/*
 * Exposes two flags for a medal screen. One tells whether the database holds any medal and is read
 * once at construction on the calling thread; the other tells whether tips show and is the inverse
 * of ReviewPolicy.canRequestReview.
 */
package app.defaults;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.ViewModel;

import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.room.AppDatabase;

import app.util.ReviewPolicy;

public class MedalViewModel extends ViewModel {
    private ObservableBoolean hasMedals = new ObservableBoolean(false);
    private ObservableBoolean showTips = new ObservableBoolean(false);

    public MedalViewModel() {
        this.hasMedals.set(AppDatabase.Companion.getInstance(App.context).pbMedalDao().getCount() > 0);
        this.showTips.set(!ReviewPolicy.canRequestReview());
    }

    public ObservableBoolean getHasMedals() {
        return this.hasMedals;
    }

    public ObservableBoolean getShowTips() {
        return this.showTips;
    }

    public void refreshTips() {
        // Recomputes only the tips flag; the medal flag keeps its first value.
        this.showTips.set(!ReviewPolicy.canRequestReview());
    }
}

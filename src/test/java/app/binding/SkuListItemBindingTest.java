/*
 * Drives a generated data binding by hand. It is built over an inflated layout with no binding
 * component and given a SkuViewModel. executePendingBindings runs before each read, so the
 * assertions see the views after the binding expressions have been applied.
 */
package app.binding;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.defaults.SkuViewModel;
import co.melrenex.pinkbird.R;

@RunWith(RobolectricTestRunner.class)
public class SkuListItemBindingTest {

    /** J38: a new user is offered the free trial with its badge; one with purchases on record gets premium, no badge. */
    @Test
    public void offerFollowsPurchasesOnRecord() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.vip_fragment, null);
        // The statusText and badgeText fields the test reads are views in the vip_fragment root
        // passed here.
        SkuListItemBindingImpl binding = new SkuListItemBindingImpl(null, root);
        SkuViewModel viewModel = new SkuViewModel();
        binding.setViewModel(viewModel);
        binding.executePendingBindings();
        assertEquals(activity.getString(R.string.try_for_free), binding.statusText.getText().toString());
        assertEquals(View.VISIBLE, binding.badgeText.getVisibility());

        // Setting the observable only schedules a rebind. The next line applies it at once instead
        // of waiting for a frame.
        viewModel.getRestorable().set(true);
        binding.executePendingBindings();
        assertEquals(activity.getString(R.string.get_premium), binding.statusText.getText().toString());
        assertEquals(View.INVISIBLE, binding.badgeText.getVisibility());
    }
}

/*
 * Hosts a VipFragment in the layout's container with the toolbar hidden, and passes activity
 * results on to that fragment. The static launch method starts the screen with a "FromPage" extra
 * and logs a "Page_Vip_Show" event. When the screen is opened by an intent that carries a
 * non-empty data URI, onCreate logs a second show event with the source set to "InAppMessage".
 */
package co.melrenex.pinkbird.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.R;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsLogger;
import app.constants.VipFragment;

public class VipActivity extends BaseActivity {
    /**
     * The field is set on a fresh start or restored from the fragment manager after recreation; it
     * stays null if the container holds some other fragment.
     */
    VipFragment contentFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is created on a fresh start and looked up again from the manager after
        // recreation, so results reach the current instance.
        Fragment fragment = this.contentFragment;
        // The fragment is null when the restored container did not hold a VipFragment; in that
        // case the result is dropped.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The from value is stored as the "FromPage" extra and is also sent as the event parameter;
     * the event is logged right after the start is requested.
     */
    public static void launch(Context context, String from) {
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("FromPage", from);
        context.startActivity(intent);
        AnalyticsLogger.logEventWithParam(context, "Page_Vip_Show", "FromPage", from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(co.melrenex.pinkbird.R.layout.vip_activity);
        // The fragment is only added on a fresh start. After recreation the fragment manager
        // brings the old fragment back, and adding a new one would put a second fragment in the
        // container. commitAllowingStateLoss does not throw if the state has already been saved.
        if (savedInstanceState == null) {
            this.contentFragment = VipFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, contentFragment)
                    .commitAllowingStateLoss();
        } else {
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
            if (restored instanceof VipFragment) {
                this.contentFragment = (VipFragment) restored;
            }
        }

        // The toolbar comes from the base activity and is hidden, so the fragment fills the
        // screen.
        toolbar.setVisibility(View.GONE);

        // A non-empty data URI marks an in-app message launch. If the intent has no "CampaignId"
        // extra, getStringExtra returns null and that null is logged as the value.
        if (getIntent() != null && getIntent().getData() != null && !TextUtils.isEmpty(getIntent().getData().toString())) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("FromPage", "InAppMessage");
            map.put("CampaignId", getIntent().getStringExtra("CampaignId"));
            AnalyticsLogger.logEventWithParams(this, "Page_Vip_Show",map);
        }
    }

    @Override
    protected int getLayoutId() {
        return co.melrenex.pinkbird.R.layout.vip_activity;
    }
}

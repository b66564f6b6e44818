/*
 * Shows a rating screen inside a RateFragment and reports what the user does there. start passes
 * the calling page as an extra, and onCreate reads it back, so every analytics event from the
 * screen carries it as FromView. The fragment gets a preselected star count through its arguments.
 * The activity's listener logs star taps and stores the chosen count, closes the screen on cancel,
 * and opens a support email for the other action.
 */
package co.melrenex.pinkbird.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import analytics.AnalyticsLogger;

import app.util.AppPrefs;
import app.util.SupportMail;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.fragment.RateFragment;

import java.util.HashMap;
import java.util.Map;

public class RateActivity extends BaseActivity {
    String fromPage;
    /**
     * Star count preselected in the fragment through its default_select argument.
     */
    private int defaultSelect = 5;

    /**
     * The page name travels under the FromPage key, which onCreate reads; there a null or empty
     * value becomes InAppMessage.
     */
    public static void start(Context context, String fromPage) {
        Intent intent = new Intent(context, RateActivity.class);
        intent.putExtra("FromPage", fromPage);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setVisibility(View.GONE);
        fromPage = getIntent().getStringExtra("FromPage");
        if (TextUtils.isEmpty(fromPage)) {
            fromPage = "InAppMessage";
        }
        RateFragment rateFragment = new RateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("default_select", defaultSelect);
        rateFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flRoot, rateFragment)
                .commit();
        rateFragment.setListener(new RateFragment.OnRateListener() {
            @Override
            public void onRatesClick(int stars) {
                Map<String, Object> params = new HashMap<>();
                params.put("star", String.valueOf(stars));
                params.put("FromView", fromPage);
                AnalyticsLogger.logEventWithParams(RateActivity.this, "Rate_Click", params);
                // Only the latest chosen star count is kept, under num_rate_star, replacing any
                // earlier value.
                AppPrefs.putInt("num_rate_star", stars);
            }

            @Override
            public void onCancelClick(View view) {
                // The tapped view picks the event name: tvCancel logs the close event, and any
                // other cancel view logs the low-star cancel event.
                finish();
                AnalyticsLogger.logEventWithParam(RateActivity.this, view.getId() ==
                        R.id.tvCancel ? "Rate_Click_X " : "Rate_LowStar_Click_Cancel", "FromView", fromPage);
            }

            @Override
            public void onOtherActionClick(View view) {
                // Writes back the value it has just read, so the stored rate-shown state does not
                // change.
                AppPrefs.setRateShown(AppPrefs.getRateShown());
                SupportMail.sendSupportEmail(RateActivity.this);
                AnalyticsLogger.logEventWithParam(RateActivity.this, "Rate_LowStar_Click_Feedback", "FromView", fromPage);
            }
        });
        ButterKnife.bind(this);
        AnalyticsLogger.logEventWithParam(this, "Rate_Show", "FromView", fromPage);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rate;
    }
}

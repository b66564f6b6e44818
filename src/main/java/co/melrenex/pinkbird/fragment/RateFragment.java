/*
 * Shows a five-star rating prompt with a pulsing hint arrow. Tapping a star stops the arrow,
 * reports a score from 1 to 5 to the listener, and switches the prompt into one of two states: a
 * feedback state for scores below maxFeedbackStars, or a store state that calls AppHelper.rateApp.
 * The other-action button stays disabled until a star is tapped, and it reaches the listener only
 * while feedback is pending. The arrow is scheduled 300 ms after each resume and torn down on
 * pause.
 */
package co.melrenex.pinkbird.fragment;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;

import app.util.AppHelper;
import app.util.UiHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RateFragment extends BaseFragment {

    public interface OnRateListener {

        //评分值为1-5
        void onRatesClick(int rates);

        //反馈
        void onOtherActionClick(View view);

        //关闭
        void onCancelClick(View view);
    }
    @BindView(R.id.rate_title)
    TextView rateTitleTv;

    @BindViews({R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5})
    List<ImageView> starsIv;

    @BindView(R.id.rate_tips)
    TextView cancelTv, rateTipsTv;
    @BindView(R.id.tv_other_action)
    TextView otherActionTv;
    @BindView(R.id.iv_close)
    View iv_close;

    /**
     * Read by showArrowDelayed and the arrow runnable, which do nothing while it is true; onResume
     * resets it to false.
     */
    private boolean paused = false;
    private boolean feedbackEnabled = true;
    /**
     * Scores strictly below this value lead to the feedback state. The default of 5 is replaced in
     * onViewCreated by AppHelper.getMarketMinStars().
     */
    private int maxFeedbackStars = 5;
    private ImageView arrowView;
    private AnimatorSet arrowAnimator;

    OnRateListener listener;

    /**
     * Each run makes a new pulse animator and stores it, so that onPause and star taps can cancel
     * the one currently running.
     */
    private Runnable showArrowRunnable = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                return;
            }

            // Pulse arrow animation
            arrowView.setVisibility(View.VISIBLE);
            arrowAnimator = UiHelper.createPulseAnimation(arrowView);
            arrowAnimator.cancel();
            arrowAnimator.start();
        }
    };

    private void showArrowDelayed() {
        if (!paused) {
            arrowView.postDelayed(showArrowRunnable, 300);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_rate;
    }

    boolean feedbackPending = false;

    /**
     * rating is the zero-based star index from onStarClick, or -1 for an unrecognised view.
     */
    void applyRating(int rating) {
        // Example: with maxFeedbackStars at 4, the third star gives rating 2 and rates 3, so the
        // feedback branch fills stars 0 to 2. The fifth star gives rates 5 and takes the store
        // branch.
        int rates = rating + 1;
        // An unrecognised view gives rates 0, so the listener is skipped, yet the feedback branch
        // still runs when feedback is enabled, and with all stars left empty.
        if (listener!=null&& rating != -1) {
            listener.onRatesClick(rates);
        }

        Map<String, String> props = new HashMap<>();
        props.put("star", String.valueOf(rates));
        if(feedbackEnabled && rates < maxFeedbackStars){
            // Show feedback
            for(int i=0; i<starsIv.size(); i++){
                starsIv.get(i).setImageResource(rating >= i ? R.drawable.dlg_rate_star_filled : R.drawable.dlg_rate_star);
            }
            // Arms the single listener call in onViewClick; the store branch below clears it
            // instead.
            feedbackPending = true;

            otherActionTv.setText(getString(R.string.feedback));
            rateTipsTv.setText(getString(R.string.rate_to_feedback_tips));
        }
        else {
            // Show app store
            feedbackPending = false;
            for(int i=0; i<starsIv.size(); i++){
                starsIv.get(i).setImageResource(rating >= i ? R.drawable.dlg_rate_ic_like2 : R.drawable.dlg_rate_star);
            }
            otherActionTv.setText(getString(R.string.rate_now));
            rateTipsTv.setText(getString(R.string.rate_to_app_market_tips));
            //try to show app rate dialog.
            AppHelper.rateApp(mContext);
        }

        //update UI
        cancelTv.setVisibility(View.VISIBLE);
        otherActionTv.setVisibility(View.VISIBLE);
        otherActionTv.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        arrowView.clearAnimation();
        if (arrowAnimator != null) {
            arrowAnimator.cancel();
        }
        // Removing the callback keeps an arrow that onResume scheduled from appearing after the
        // pause.
        arrowView.removeCallbacks(showArrowRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        showArrowDelayed();
    }

    @OnClick({R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5})
    void onStarClick(ImageView starIv){
        arrowView.setVisibility(View.INVISIBLE);
        arrowView.clearAnimation();
        if(arrowAnimator!=null){
            arrowAnimator.cancel();
        }
        int rating;
        switch (starIv.getId()){
            case R.id.star_1:
                rating = 0;
                break;
            case R.id.star_2:
                rating = 1;
                break;
            case R.id.star_3:
                rating = 2;
                break;
            case R.id.star_4:
                rating = 3;
                break;
            case R.id.star_5:
                rating = 4;
                break;
            default:
                rating = -1;
                break;
        }
        applyRating(rating);
    }

    @OnClick({R.id.tv_cancel, R.id.tv_other_action, R.id.iv_close})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
            case R.id.iv_close:
                if(listener!=null){
                    listener.onCancelClick(view);
                }
                break;
            // The other-action button reaches the listener only once per feedback state. In the
            // store state, or after one tap, clicks do nothing until a new low rating arms it
            // again.
            case R.id.tv_other_action:
                // Feedback / rate now click
                if (feedbackPending) {
                    feedbackPending = false;

                    if (listener != null) {
                        listener.onOtherActionClick(view);
                    }
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arrow is looked up by hand, not bound, and onResume's showArrowDelayed depends on it
        // being set here first.
        arrowView = view.findViewById(R.id.iv_arrow);
        otherActionTv.setEnabled(false); // Disable rate button initially

        maxFeedbackStars = AppHelper.getMarketMinStars();
    }

    public void setListener(OnRateListener listener) {
        this.listener = listener;
    }
}

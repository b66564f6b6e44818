/*
 * Shows a five-star rating strip with a guide animation and sends a tapped rating either to the
 * app-store rating flow or to a cancel/feedback button area. startClickGuideAnim pops the stars in
 * one after another, then resets them and pulses a dot. Any click sets clickSomething and
 * detaching sets isPause; the pending runnables check these flags when they run, so the guide
 * stops. A tap at or above the market threshold lights the stars and opens the rating flow, while
 * a lower tap shows the low-rating icons and the buttons. Every star tap and button tap logs an
 * analytics event.
 */
package co.melrenex.pinkbird.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.AnalyticsLogger;

import co.melrenex.pinkbird.R;

import app.util.AppHelper;
import app.util.AppPrefs;
import app.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RateMiniBar extends LinearLayout implements View.OnClickListener {
    LinearLayout llBtnArea;
    TextView tvCancel;
    TextView tvFeedback;

    /**
     * Filled in star1..star5 order by setupViews, so list index i is the (i+1)-th star;
     * updateStarIcon and clickStar rely on that order.
     */
    List<ImageView> starsIv= new ArrayList<>();

    private onRateClickListener rateClickListener;
    /**
     * Star count of the last tap (1-5); stays 0 until a star is tapped, and is what gotoFeedback
     * saves.
     */
    private int userSelectStars=0;
    /**
     * Counts finished pop animations in one guide pass; postStartAnim resets it to 0 so the next
     * pass can again detect its fifth end.
     */
    private int fiveStar=0;
    /**
     * Set on detach and cleared by startClickGuideAnim; pending guide runnables return early while
     * it is true.
     */
    private boolean isPause=false;
    /**
     * Set by any click so the guide animation and the dot pulse do not resume after the user has
     * interacted.
     */
    private boolean clickSomething =false;
    private boolean enableFeedback =true;
    private ImageView dotIv;
    private AnimatorSet dotAnimatorSet;
    private Animator scaleAnimator;
    /**
     * Minimum star count that goes to the market instead of the feedback buttons; the constructor
     * replaces this default.
     */
    private int gotoMarketRateNum =5;

    public RateMiniBar(Context context) {
        this(context,null);
    }
    public RateMiniBar(Context context,  AttributeSet attrs) {
        this(context, attrs,0);
    }
    public RateMiniBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read once here, so a later change to the threshold only affects bars created afterwards.
        gotoMarketRateNum = AppHelper.getMarketMinStars();
        // Inflate child views from layout.
        setupViews(context);
    }
    protected int getViewLayout(){
        return R.layout.view_rate_mini;
    }


    private void setupViews( Context context) {
        // Children are inflated straight into this layout, so the findViewById calls below search
        // its own subtree.
        inflate(context,getViewLayout(), this);
        ImageView star1= findViewById(R.id.star1);
        ImageView star2=findViewById(R.id.star2);
        ImageView star3=findViewById(R.id.star3);
        ImageView star4=findViewById(R.id.star4);
        ImageView star5=findViewById(R.id.star5);
        // Only the stars are ImageViews with this listener, which is how onClick tells a star tap
        // from a button tap.
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
        tvCancel= findViewById(R.id.tv_cancel);
        tvFeedback= findViewById(R.id.tv_feedback);
        tvCancel.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        dotIv= findViewById(R.id.iv_dot);
        llBtnArea= findViewById(R.id.ll_btn_area);
        starsIv.add(star1);
        starsIv.add(star2);
        starsIv.add(star3);
        starsIv.add(star4);
        starsIv.add(star5);
    }
    public void resetView(){
        // Posted so the reset runs in a later message on the UI thread, after the click handling
        // that triggered it has finished.
        post(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<starsIv.size();i++){
                    starsIv.get(i).setImageResource(R.drawable.rating_star_off);
                }
                if (llBtnArea!= null){
                    llBtnArea.setVisibility(GONE);
                }
            }
        });
    }

    public void setOnRateClickListener(onRateClickListener l) {
        this.rateClickListener = l;
    }
    @Override
    public void onClick(View v) {
        // Flag is set before dispatch so that any guide runnable still queued sees it and returns
        // without restarting the animation.
        clickSomething =true;
        dotIv.setVisibility(INVISIBLE);
        dotIv.clearAnimation();
        if (dotAnimatorSet!= null){
            dotAnimatorSet.cancel();
        }
        if (v instanceof ImageView) {
            onStarClick((ImageView) v);
        } else {
            onViewClick(v);
        }
    }





    /**
     * Final step of a guide pass: turns all stars off and starts a pulse on the dot, unless the
     * user has clicked meanwhile.
     */
    private Runnable rateGuiderRunnable =new Runnable() {
        @Override
        public void run() {
            if (clickSomething){
                return;
            }
            rebaseStars();
            dotIv.setVisibility(VISIBLE);
            dotAnimatorSet = UiHelper.createPulseAnimation(dotIv);
            // Calling cancel on a fresh set before start leaves it stopped and then starts it from
            // the beginning.
            dotAnimatorSet.cancel();
            dotAnimatorSet.start();
        }
    };
    private void postStartAnim(){
        // fiveStar is reset here, before the dot pulse runs after 300 ms, so the counter is at 0
        // for the next pass.
        if (!clickSomething && !isPause) {
            fiveStar =0;
            postDelayed(rateGuiderRunnable,300);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isPause=true;
        dotIv.clearAnimation();
        // Drops a queued dot pulse; the staggered star runnables are not removed but return early
        // because isPause is now true.
        removeCallbacks(rateGuiderRunnable);
    }

    void onStarClick(ImageView v){
        // Stays -1 for any id not in the switch; clickStar then skips the listener and uses 0 as
        // the star count.
        int index =-1;
        switch (v.getId()){
            case R.id.star1:{
                index=0;
                break;
            }
            case R.id.star2:{
                index=1;
                break;
            }
            case R.id.star3:{
                index=2;
                break;
            }
            case R.id.star4:{
                index=3;
                break;
            }
            case R.id.star5:{
                index=4;
                break;
            }
        }

        clickStar(index);
    }
    void onViewClick(View v){
        switch (v.getId()){
            case R.id.tv_cancel:{
                if (rateClickListener!= null){
                    rateClickListener.onCancel();
                }
                // The same event names and "HomeBirdCard" source are logged whatever screen hosts
                // this bar.
                AnalyticsLogger.logEventWithParam(getContext(),"Rate_LowStar_Click_Cancel","FromView","HomeBirdCard");
                break;
            }
            case R.id.tv_feedback:{
                gotoFeedback();
                AnalyticsLogger.logEventWithParam(getContext(),"Rate_LowStar_Click_Feedback","FromView","HomeBirdCard");
                break;
            }

        }
    }

    private void clickStar(int index){
        // Converts the 0-based index to a 1-5 rating, e.g. star3 gives index 2 and rating 3.
        int selectedStarNum = index +1;
        if (rateClickListener!= null && index!= -1){
            rateClickListener.onRatesClick(selectedStarNum);
        }

        userSelectStars = selectedStarNum;
        Map<String,Object> logParam =new HashMap<>();
        logParam.put("star",String.valueOf(selectedStarNum));
        logParam.put("FromView","HomeBirdCard");
        AnalyticsLogger.logEventWithParams(getContext(),"Rate_Click",logParam);
        // With a threshold of 4, tapping star4 gives 4 >= 4: the buttons hide, stars 1-4 light,
        // and the market opens. Tapping star2 gives 2 < 4: stars 1-2 get the low-rating icon and
        // the buttons show.
        if (!enableFeedback || selectedStarNum>= gotoMarketRateNum){
            if (llBtnArea!= null){
                llBtnArea.setVisibility(GONE);
            }
            updateStarIcon(index, R.drawable.ic_rate_star_22, R.drawable.rating_star_off);
            // The market launch is posted to a later message, so the icon update above is applied
            // before the rating flow opens and resets the view.
            post(new Runnable() {
                @Override
                public void run() {
                    gotoMarketToRate();
                }
            });
        }else {
            // low-rating star icon
            updateStarIcon(index, R.drawable.ic_star_low_rating, R.drawable.rating_star_off);
            if (llBtnArea!= null) {
                llBtnArea.setVisibility(VISIBLE);
                tvFeedback.setText(R.string.give_feedback_text);
            }
        }
    }


    private void gotoFeedback(){
        // Stores the last tapped rating before the view is reset; the same call path saves the
        // rate time read back from AppPrefs.
        AppPrefs.saveRateStars(userSelectStars);
        AppPrefs.saveRateTime(AppPrefs.getRateTime());
        AppHelper.initTracking(getContext());
        resetView();
    }

    private void gotoMarketToRate(){
        AppHelper.rateApp(getContext());
        resetView();
    }

    private void kickOffStarAnim(){
        // Each star starts 90 ms after the previous one, at 200, 290, 380, 470 and 560 ms.
        long delay=200;

        for (final ImageView star: starsIv){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flags are checked when each delayed runnable runs, not when it is
                    // posted, so a click mid-pass stops the remaining stars.
                    if (clickSomething || isPause){
                        return;
                    }
                    // Overwritten for each star, so the field only ever holds the most recently
                    // started pop animation.
                    scaleAnimator = scaleAnimatorSet(star);
                    scaleAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Post-increment compares the old value: the first four ends see 0-3,
                            // and the fifth sees 4 and schedules the reset after 480 ms.
                            if (fiveStar++ >=4){
                                //finished 5 items
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rechecked after the pause because the view may have been
                                        // detached or hidden during the 480 ms wait.
                                        if (!isPause && getVisibility() == VISIBLE) {
                                            rebaseStars();
                                            postStartAnim();
                                        }
                                    }
                                },160*3);
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The star is lit when its pop begins, so stars turn on one by one as
                            // the stagger reaches them.
                            star.setImageResource(R.drawable.ic_rate_star_22);
                            star.setVisibility(VISIBLE);
                        }
                    });
                    scaleAnimator.start();
                }
            },delay);
            delay +=90;
        }
    }

    private void rebaseStars() {
        for (ImageView starImageView: starsIv){
            starImageView.setVisibility(VISIBLE);
            starImageView.setImageDrawable(getResources().getDrawable(R.drawable.rating_star_off));
        }
    }

    public static AnimatorSet scaleAnimatorSet(View view){
        // Scales from nothing to 110% and settles at 100% over 500 ms, a pop effect; X and Y run
        // together so the star keeps its shape.
        ObjectAnimator animatorSetX = ObjectAnimator.ofFloat(view,View.SCALE_X,0f,1.1f,1f).setDuration(500);
        ObjectAnimator animatorSetY = ObjectAnimator.ofFloat(view,View.SCALE_Y,0f,1.1f,1f).setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorSetX,animatorSetY);
        return animatorSet;
    }

    /**
     * Entry point for the guide; it clears both stop flags so a bar that was clicked or detached
     * can be animated again.
     */
    public void startClickGuideAnim(){
        isPause=false;
        clickSomething =false;
        // Visibility is checked only at call time; a hidden bar does not start the pass at all.
        if (getVisibility() == VISIBLE){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    kickOffStarAnim();
                }
            },100);
        }
    }

    private void updateStarIcon(int realIndex, int heightLightIcon, int darkIcon){
        for (int i = 0; i< starsIv.size(); i++){
            // Stars at or below realIndex get the highlight: realIndex 2 lights stars 1-3 and
            // darkens 4-5, and -1 darkens all of them.
            starsIv.get(i).setImageResource(realIndex>= i ? heightLightIcon: darkIcon);
        }
    }

    public interface onRateClickListener{
        /**
         * stars is the 1-5 rating from the tapped star; it is not called when the tap could not be
         * mapped to a star.
         */
        void onRatesClick(int stars);
        void onCancel();
    }
}

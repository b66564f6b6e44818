/*
 * Shows and edits the user's profile screen: avatar, nickname, birthday, height and tracking goal,
 * plus account linking and logout. init, run from onStart, loads the stored profile into the views
 * and wires listeners. Each edit changes the shared profile field and is written back through
 * saveProfile on an IO thread. Logout first starts a sync service, and a broadcast receiver routes
 * its result either to logout or to a data-loss dialog. The syncing and syncReceiverRegistered
 * flags keep a second sync from starting and keep the receiver from being registered or
 * unregistered twice.
 */
package co.melrenex.pinkbird.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.sync.ChangeSyncManager;
import co.melrenex.pinkbird.units.HeightUnit;
import co.melrenex.pinkbird.view.ExpandablePickerView;
import co.melrenex.pinkbird.view.GImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prolificinteractive.materialcalendarview.CalendarUtils;

import analytics.AnalyticsLogger;

import app.api.ApiClient;
import app.constants.RotatingLoadingDialog;
import app.period.sync.AppRepositories;
import app.util.AppHelper;
import app.util.AppPrefs;
import app.util.BitmapUtils;
import app.util.S3FileSync;
import app.util.UiHelper;

import io.reactivex.functions.Consumer;

import unit.UnitManager;

import io.reactivex.schedulers.Schedulers;

import app.navigation.Navigator;

import io.reactivex.Observable;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import kotlin.Pair;

//设置页面
public class SettingActivity extends BaseActivity {
    @BindView(R.id.goto_record_ll) GImageView userPicIv;
    @BindView(R.id.graph) LinearLayout userPicLayout;
    @BindView(R.id.graph_wrap) EditText nicknameTv;
    @BindView(R.id.grouping) LinearLayout nicknameLayout;
    @BindView(R.id.bgContent) TextView birthdayTv;
    @BindView(R.id.birthday_expand_layout) LinearLayout birthdayLayout;
    @BindView(R.id.bestChoice) ExpandablePickerView birthdayPickView;
    @BindView(R.id.bindAws2) ExpandablePickerView heightPickView;
    @BindView(R.id.bottom) LinearLayout heightLayout;
    @BindView(R.id.body) TextView heightTv;
    @BindView(R.id.vgRemindTimeContainer) TextView stepTv;
    @BindView(R.id.switchOvulationDayNotice) RadioGroup stepRg;
    @BindView(R.id.actionDown) RadioButton periodRb;
    @BindView(2131361612) RadioButton prePregnantRb;
    @BindView(R.id.onAttachStateChangeListener) RadioButton pregnantRb;
    @BindView(R.id.action_divider) TextView accountName;
    @BindView(R.id.tvMeta) ViewGroup accountContainer;
    @BindView(R.id.link_btn) TextView linkBtn;
    @BindView(R.id.logout) TextView logoutBtn;
    /**
     * Working copy of the profile, set in init. Every picker, radio and text listener changes it
     * and then calls saveProfile.
     */
    private UserProfile profile;
    /**
     * Set once a new picture has been picked, so later passes through init keep it instead of
     * reloading the stored avatar over it.
     */
    private boolean picChanged = false;
    /**
     * True from startSync until the receiver gets a result extra; while it is set, further
     * startSync calls return at once.
     */
    private boolean syncing = false;
    /**
     * Tracks registration so the receiver is registered at most once and unregisterReceiver, which
     * throws for an unregistered receiver, is only called when needed.
     */
    private boolean syncReceiverRegistered = false;

    /**
     * Holds the logout or data-loss dialog, whichever was built last; each builder dismisses the
     * previous one first, and onDestroy dismisses it.
     */
    private MaterialDialog dialog;
    /**
     * Spinner shown while the sync service runs; each new sync replaces it, and the result
     * handlers dismiss it.
     */
    private RotatingLoadingDialog syncDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected CharSequence getDefaultTitle() {
        return getString(R.string.profile_title);
    }

    /**
     * BaseActivity hook; the nickname field hides its cursor once it loses focus, matching the
     * focus listener set in init.
     */
    @Override
    protected void onEditTextFocusLost(EditText editText) {
        nicknameTv.setCursorVisible(false);
    }

    /**
     * Fire-and-forget write of the whole profile on an RxJava IO thread, so the UI thread never
     * waits on the repository. It runs on every edit, including each nickname keystroke, and the
     * returned Disposable is not kept.
     */
    @SuppressLint("CheckResult")
    private void saveProfile() {
        Observable.just(profile)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<UserProfile>() {
                    @Override
                    public void accept(UserProfile value) throws Exception {
                        ProfileRepository.INSTANCE.update(value);
                    }
                });
    }

    /**
     * Loads the picked image through Glide at 100 dp square, sized from screen density; on a 3.0
     * density screen that is a 300 by 300 pixel request.
     */
    private void loadUserPicture(Uri userPicUri) {
        picChanged = true;
        Glide.with(this)
                .load(userPicUri)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // If the picked image can't load, the activity finishes with
                        // RESULT_CANCELED; returning true tells Glide the failure was handled
                        // here.
                        Intent data = new Intent();
                        setResult(RESULT_CANCELED, data);
                        finish();
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Only bitmap-backed results are shown and uploaded; any other drawable
                        // type is dropped. The view update is posted to the UI thread with
                        // runOnUiThread.
                        if (resource instanceof BitmapDrawable) {
                            runOnUiThread(() -> showBitmap(resource));
                        }
                        return true;
                    }

                    // The view gets a circle-cropped copy, while applyAvatar uploads the uncropped
                    // bitmap.
                    private void showBitmap(Drawable resource) {
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        userPicIv.setImageBitmap(BitmapUtils.toCircle(bitmap));
                        applyAvatar(bitmap);
                    }
                })
                .submit((int) (100 * getResources().getDisplayMetrics().density), (int) (100 * getResources().getDisplayMetrics().density));
    }

    /**
     * Every finish, including the one from a failed image load, fades out instead of using the
     * default transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2000 matches the ChoosePicActivity launch in onClick; a cancelled pick or a
        // result with no URI leaves the avatar as it is.
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            Uri userPicUri = data.getData();
            if (userPicUri != null) {
                loadUserPicture(userPicUri);
            }
        }
    }

    /**
     * Routes taps on the profile rows. The birthday and height rows toggle their pickers, the
     * nickname row shows the cursor, the avatar row either links an account or picks a picture,
     * and the last two buttons start linking or logout.
     */
    @OnClick({R.id.user_pic_layout, R.id.nickname_tv, R.id.nickname_layout, R.id.birthday_tv, R.id.birthday_layout, R.id.height_tv, R.id.height_layout, R.id.link_btn, R.id.logout_btn})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.birthday_tv:
            case R.id.birthday_layout:
                if (birthdayPickView.isExpanded()) {
                    birthdayPickView.collapse();
                } else {
                    birthdayPickView.expand();

                    // Opening one picker closes the other, so the two expanded pickers never
                    // stack.
                    if (heightPickView.isExpanded()) {
                        heightPickView.collapse();
                    }
                }
                break;
            case R.id.height_tv:
            case R.id.height_layout:
                if (heightPickView.isExpanded()) {
                    heightPickView.collapse();
                } else {
                    heightPickView.expand();

                    if (birthdayPickView.isExpanded()) {
                        birthdayPickView.collapse();
                    }
                }
                break;
            case R.id.nickname_layout:
            case R.id.nickname_tv:
                nicknameTv.setCursorVisible(true);
                break;
            case R.id.user_pic_layout:
                // Account type 0 is the unlinked state that logout also writes; a picture can only
                // be chosen after linking an account.
                if (AppPrefs.getAccountType() == 0) {
                    openLinkActivity();
                } else {
                    Intent intent = new Intent(context, ChoosePicActivity.class);
                    startActivityForResult(intent, 2000);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            case R.id.link_btn:
                openLinkActivity();
                AnalyticsLogger.logEventSimple(this, "Page_Profile_Click_SaveData");
                break;
            case R.id.logout_btn:
                showLogoutDialog();
                break;
        }
    }

    private void openLinkActivity() {
        Intent intent = new Intent(this, LinkActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the logout confirmation. With a profile, the negative button only cancels. Without
     * one, the message warns that there is no account and the negative button offers to sign in.
     * The positive button always starts the sync that ends in logout.
     */
    private void showLogoutDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

        boolean hasProfile = AppHelper.hasProfile();
        int msg = hasProfile ? R.string.do_you_want_to_log_out : R.string.hint_logout_no_account;
        int nega = hasProfile ? android.R.string.cancel : R.string.sign_in_backup;

        dialog = new MaterialDialog.Builder(this).content(msg)
                .positiveColor(ContextCompat.getColor(context, R.color.text_dialog_button))
                .positiveText(android.R.string.yes)
                .negativeColor(ContextCompat.getColor(context, R.color.text_dialog_button))
                .negativeText(nega)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        // Logout does not happen here. It waits for the sync broadcast, which ends
                        // in logout or the data-loss dialog.
                        startSync();
                        AnalyticsLogger.logEventSimple(SettingActivity.this, "Page_Profile_Click_LogOut");
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // hasProfile is checked again at click time rather than reusing the value
                        // read when the dialog was built.
                        if (AppHelper.hasProfile()) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            openLinkActivity();
                        }
                    }
                }).build();

        dialog.show();
    }

    /**
     * Unregistering first means no later sync broadcast can reach the handlers once local data is
     * gone. Local user data and pending change records are cleared, the API session is dropped,
     * and the account prefs are reset. The user is also signed out of AWSMobileClient before the
     * main screen opens.
     */
    private void logout() {
        unregisterSyncReceiver();

        AppHelper.clearUserData();
        ChangeSyncManager.clearChangeRecords();

        ApiClient.clearSession();

        AppHelper.clearUserData();
        AppPrefs.setAccountType(0);
        AppPrefs.setAccountName("");
        AppPrefs.setLoggedIn(false);

        AWSMobileClient.getInstance().signOut();

        // The close_main extra tells the caller, if it started this screen for a result, that the
        // main screen is being replaced.
        setResult(RESULT_OK, new Intent().putExtra("close_main", true));

        Navigator.openMain(this);
    }

    /**
     * A from value of -1 means no earlier color, so the first call sets the color directly. Later
     * calls fade the background over 240 ms using ArgbEvaluator, because plain int interpolation
     * would blend the channels wrongly.
     */
    private void animateBackground(View view, int from, int to) {
        if (from == -1) {
            view.setBackgroundColor(to);
        } else {
            ObjectAnimator colorFade = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(), from, to);
            colorFade.setDuration(240);
            colorFade.start();
        }
    }

    /**
     * Builds the three birthday columns: month names in column 0, days 1 to 31 in column 1 and
     * years in column 2. It then selects the stored birthday or the default, and ends by setting
     * up the height picker.
     */
    private void initBirthdayPicker() {
        Calendar now = Calendar.getInstance(); // Calendar类是个抽象类，不能用new
        now.setTime(new Date());
        int thisYear = now.get(Calendar.YEAR);
        int startYear = 1900; // 开始日期
        // Years run from 1900 to the current year inclusive. firstYear is 1899 whatever the year,
        // so years[i] is 1900 + i, and a year maps back to index year - 1900.
        String[] years = new String[thisYear - startYear + 1];
        int firstYear = thisYear - years.length;
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(firstYear + i + 1);
        }
        String[] months = new String[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = String.valueOf(i + 1);
        }

        String[] days = new String[31];
        for (int i = 0; i < days.length; i++) {
            days[i] = String.valueOf(i + 1);
        }

        DateFormatSymbols dfs = new DateFormatSymbols();
        // DateFormatSymbols.getMonths can return 13 entries, the last being empty, so only the
        // first 12 are kept. Index 0 is January, which matches Calendar.MONTH.
        String[] monthNames = Arrays.copyOf(dfs.getMonths(), 12);

        Calendar instance = Calendar.getInstance();

        // The birth value is stored in seconds and converted to milliseconds for Calendar; a
        // stored 0 is replaced by the default just below.
        instance.setTimeInMillis(AppHelper.toMillis(profile.getBirth()));

        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH);
        int day = instance.get(Calendar.DAY_OF_MONTH);

        // no birthday stored yet: preselect 1990-06-15
        if (profile.getBirth() == 0) {
            year = 1990;
            month = 5;
            day = 15;
        }

        // This overwrites the empty text that init set when no birthday is stored, so the row
        // shows the preselected 1990-06-15. month is zero-based here, so June (5) is printed as
        // 06.
        String formated = String.format("%d-%02d-%02d", year, month + 1, day);
        birthdayTv.setText(formated);

        // Selection indices are year - 1900, the zero-based month, and day - 1; for the default
        // that gives 90, 5 and 14.
        birthdayPickView.setPickerData(2, years, year - startYear);
        birthdayPickView.setPickerData(0, monthNames, month);
        birthdayPickView.setPickerData(1, days, day - 1);
        birthdayPickView.setOnSaveClickListener(birthdaySaveListener);

        initHeightPicker();
    }

    /**
     * String resource for the current goal. The step listener uses its length to trim the checked
     * button's text down to the goal line.
     */
    int goalTextRes = 0;
    /**
     * Last color applied to the goal header; -1 means none yet, so the first selection is set
     * without animation.
     */
    int stepColor = -1;

    /**
     * Runs when the goal radio selection changes, including the check made in init. It updates the
     * button labels and step, colors the header and saves the new step to the profile.
     */
    RadioGroup.OnCheckedChangeListener stepCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton rb = group.findViewById(checkedId);
            int color = -1;
            switch (checkedId) {
                case R.id.step_period:
                    color = R.color.color_goal_period;

                    // The checked button gets the two-line label with cycle lengths, while the
                    // other button goes back to its plain one-line text.
                    setStepText(periodRb, R.string.text_period_tracking);
                    prePregnantRb.setText(R.string.text_prepare_pregnancy);

                    step = 0;

                    goalTextRes = R.string.text_period_tracking;

                    break;
                case R.id.step_pre_pregnancy:
                    color = R.color.color_goal_pre_pregnancy;

                    setStepText(prePregnantRb, R.string.text_prepare_pregnancy);
                    periodRb.setText(R.string.text_period_tracking);

                    step = 1;

                    goalTextRes = R.string.text_prepare_pregnancy;

                    AnalyticsLogger.logEventSimple(SettingActivity.this, "Page_Profile_MyGoal_Click_Conceive");

                    break;
                case R.id.step_pregnanyct:
                    color = R.color.color_goal_expecting;

                    step = 2;

                    goalTextRes = R.string.text_period_tracking;

                    break;
            }

            String before = rb.getText().toString();
            String after = getString(goalTextRes);

            // The checked button may carry the extra cycle-length line, so its text is cut to the
            // goal string's length to keep only the first line. For example, "Period tracking\n…"
            // is cut to the length of "Period tracking".
            int minLength = Math.min(before.length(), after.length());
            stepTv.setText(getString(R.string.text_step_goal, before.substring(0, minLength)));
            // The fade starts from the last applied color, and stepColor is updated afterwards so
            // the next change fades from this one.
            animateBackground(stepTv, stepColor, getResources().getColor(color));
            stepColor = getResources().getColor(color);

            profile.setStep(step);
            saveProfile();
        }
    };

    /**
     * Builds a label with the goal name on the first line and, below it, the two profile cycle
     * values in 12 dp gray. Both spans start right after the goal name, so the newline and the
     * second line are styled.
     */
    private void setStepText(TextView textView, int main) {
        String str = getString(main) + "\n" +
                getString(R.string.text_menstrual_lengths, String.valueOf(profile.getLoc()), String.valueOf(profile.getLop()));
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GRAY);
        spannableString.setSpan(colorSpan, getString(main).length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
        spannableString.setSpan(sizeSpan, getString(main).length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
    }

    //region initdata
    private int step;

    /**
     * Fills every view from the stored profile, or from a blank UserProfile when none is loaded,
     * and attaches the edit listeners. It runs on each onStart, so the views reflect the stored
     * data every time the screen comes back.
     */
    private void init() {
        UserProfile fetchUserProfile = (UserProfile) AppRepositories.DataStore.getProfile().getValue();

        profile = fetchUserProfile == null ? new UserProfile() : fetchUserProfile;

        step = profile.getStep();

        // Steps other than 0 and 1 leave goalTextRes as it was; for step 2, the radio listener
        // sets it when the check below fires.
        if (step == 0) {
            goalTextRes = R.string.text_period_tracking;

        } else if (step == 1) {
            goalTextRes = R.string.text_prepare_pregnancy;
        }
        // Only two goal values are logged: step 0 is logged as TrackCycle and every other step as
        // Conceive.
        AnalyticsLogger.logEventWithParam(this, "Page_Profile_MyGoal", "Goal",
                step == 0 ? "TrackCycle" : "Conceive");

        int checkedId = R.id.step_period;

        if (step == 1) {
            checkedId = R.id.step_pre_pregnancy;
        } else if (step == 2) {
            checkedId = R.id.step_pregnanyct;
        }

        // The listener is set before check so that checking a different button runs it, which sets
        // the labels, header text and color, and saves the step.
        stepRg.setOnCheckedChangeListener(stepCheckListener);
        stepRg.check(checkedId);

        // An unset birthday shows as empty here, but initBirthdayPicker, called next, replaces it
        // with the default date text.
        CharSequence birth = profile.getBirth() > 0 ? DateFormat.format("yyyy-MM-dd", AppHelper.toMillis(profile.getBirth())) : "";
        birthdayTv.setText(birth);

        nicknameTv.setText(profile.getNickname());

        initBirthdayPicker();

        // Only afterTextChanged acts: it copies the full text into the profile and saves, so each
        // keystroke is a repository write.
        nicknameTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                profile.setNickname(s.toString());
                saveProfile();
            }
        });

        // Shows the stored avatar at the avatar dimension size, or the default avatar drawable,
        // unless a new picture was already picked on this screen.
        if (!picChanged) {
            UiHelper.loadAvatar(this, userPicIv, UiHelper.getDimensionPixelSize(R.dimen.user_avatar_size), profile.getIcon(), R.drawable.ic_user_avatar);
        }

        nicknameTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                nicknameTv.setCursorVisible(false);
                // The cursor hides on any editor action, but the keyboard is hidden only for a
                // real Enter key event; an IME action arrives with a null event. Returning false
                // lets the default handling run as well.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nicknameTv.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        nicknameTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == nicknameTv && !hasFocus) {
                    nicknameTv.setCursorVisible(false);
                }
            }
        });

        // The link button and the account row are shown in turn: the button only without a
        // profile, the account row only with one.
        linkBtn.setVisibility(AppHelper.hasProfile() ? View.GONE : View.VISIBLE);
        accountContainer.setVisibility(AppHelper.hasProfile() ? View.VISIBLE : View.GONE);

        if (AppHelper.hasProfile()) {
            // Account type 4 shows the stored account name, while types 1 and 3 show fixed
            // provider labels; any other type leaves the text untouched.
            if (AppPrefs.getAccountType() == 4) {
                accountName.setText(AppPrefs.getAccountName());
            } else if (AppPrefs.getAccountType() == 1) {
                accountName.setText(getString(R.string.facebook));
            } else if (AppPrefs.getAccountType() == 3) {
                accountName.setText(getString(R.string.google));
            }
        }
    }

    /**
     * Saves the picked birthday. Day and year are parsed from the displayed column text, and month
     * is taken from the selected index because column 0 shows names.
     */
    private View.OnClickListener birthdaySaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int day = Integer.valueOf(birthdayPickView.getContentByCurrValue(1));
            int month = birthdayPickView.getPickerSelected(0);
            int year = Integer.valueOf(birthdayPickView.getContentByCurrValue(2));

            Calendar now = CalendarUtils.getInstance();
            now.set(year, month, day);
            // The date is kept in seconds; the Calendar's time of day comes from
            // CalendarUtils.getInstance and is not cleared.
            profile.setBirth(AppHelper.toSeconds(now.getTimeInMillis()));
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    birthdayTv.setText(DateFormat.format("yyyy-MM-dd", AppHelper.toMillis(profile.getBirth())));
                }
            });
            saveProfile();
        }
    };

    /**
     * Builds the height picker for the current unit and selects the stored height. Height is
     * stored in tenths of a centimetre, so 1655 means 165.5 cm. Values of 910 or below are treated
     * as unset and select 160 cm.
     */
    private void initHeightPicker() {
        int profileHeight = profile.getHeight();

        if (UnitManager.getHeightUnit() == HeightUnit.CM) {
            // Whole centimetres run from 90 to 280 (191 entries, index i shows i + 90), paired
            // with a tenths column from .0 to .9.
            String[] cms = new String[191];
            for (int i = 0; i < 191; i++) {
                cms[i] = String.valueOf(i + 90);
            }

            String[] mms = new String[]{".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"};
            // no height stored yet: preselect 160 cm
            int selectedCm = 70;
            // For example, 1655 gives 165, which is above 90, so the selected index is 75 and the
            // label reads 165.5. The tenths column below uses 1655 % 10 = 5 in both branches.
            if (profileHeight / 10 > 90) {
                selectedCm = profileHeight / 10 - 90;
                heightTv.setText(getString(R.string.format_height_cm,
                        "",
                        profile.getHeight() / 10 + "." + (profile.getHeight() % 10)));
            } else {
                heightTv.setText(getString(R.string.format_height_cm,
                        "",
                        "160.0"));
            }

            heightPickView.setPickerData(0, cms, selectedCm);
            heightPickView.setPickerData(1, mms, profileHeight % 10);
        } else if (UnitManager.getHeightUnit() == HeightUnit.FEET) {
            // Feet run from 2' to 9' (index i shows i + 2) and inches from 0" to 11". The
            // selection comes from converting the stored centimetres through HeightUnit.
            String[] f = new String[8];
            for (int i = 0; i < 8; i++) {
                f[i] = String.valueOf(i + 2) + "'";
            }
            String[] in = new String[12];
            for (int i = 0; i < 12; i++) {
                in[i] = String.valueOf(i) + "\"";
            }

            Pair<Integer, Integer> pair;
            if (profileHeight / 10 > 90) {
                pair = HeightUnit.CM.setUnitValue(((float) profileHeight) / 10).getFeetDescInt();
                heightTv.setText(HeightUnit.CM.setUnitValue(((float) profileHeight) / 10).toFeet().formatString());
            } else {
                pair = HeightUnit.CM.setUnitValue(160f).getFeetDescInt();
                heightTv.setText(HeightUnit.CM.setUnitValue(160f).toFeet().formatString());
            }

            // The first value of the pair is whole feet, shifted by 2 to get the column index; the
            // second is used directly as the inch index.
            heightPickView.setPickerData(0, f, pair.getFirst() - 2);
            heightPickView.setPickerData(1, in, pair.getSecond());
        }

        heightPickView.setOnSaveClickListener(heightSaveListener);
    }

    /**
     * Turns the picker selection back into tenths of a centimetre, updates the label on the UI
     * thread and saves the profile.
     */
    private View.OnClickListener heightSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String content = "";
            int finalHeight = 0;

            if (UnitManager.getHeightUnit() == HeightUnit.CM) {
                content = getString(R.string.format_height_cm, "", heightPickView.getContentByCurrValue(0) + heightPickView.getContentByCurrValue(1));
                // This is the inverse of the setup mapping: index 75 with tenths index 5 gives (75
                // + 90) * 10 + 5 = 1655.
                finalHeight = (heightPickView.getPickerSelected(0) + 90) * 10 + heightPickView.getPickerSelected(1);
            } else if (UnitManager.getHeightUnit() == HeightUnit.FEET) {
                content = heightPickView.getContentByCurrValue(0) + heightPickView.getContentByCurrValue(1);
                // Feet and inches are merged into decimal feet (index 3 and 6 inches give 5 + 6/12
                // = 5.5), converted to centimetres, multiplied by 10 and truncated by the int
                // cast.
                finalHeight = (int) (10 * HeightUnit.FEET.setUnitValue(heightPickView.getPickerSelected(0) + 2 + heightPickView.getPickerSelected(1) / 12f).toCm().getUnitValue());
            }

            profile.setHeight(finalHeight);
            final String finalContent = content;
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    heightTv.setText(finalContent);
                }
            });
            saveProfile();
        }
    };
    //endregion

    private void showDataLossDialog() {
        // Shown after a failed sync when a profile exists. Uploading retries the sync, and if that
        // fails again this dialog comes back. Declining logs out without the data being pushed.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new MaterialDialog.Builder(this).content(R.string.hint_logout_data_loss)
                .positiveColor(ContextCompat.getColor(context, R.color.text_dialog_button))
                .positiveText(R.string.upload_now)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        startSync();
                    }
                })
                .negativeText(R.string.dont_sync)
                .negativeColor(ContextCompat.getColor(context, R.color.text_dialog_button))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (syncDialog != null) {
                            syncDialog.dismiss();
                        }
                        logout();
                    }
                }).build();

        dialog.show();
    }

    /**
     * The receiver is registered before the service starts so the finish broadcast cannot arrive
     * unheard. The syncing flag stops repeated taps from starting parallel syncs.
     */
    private void startSync() {
        if (syncing) {
            return;
        }

        syncing = true;

        registerSyncReceiver();

        if (syncDialog != null) {
            syncDialog.dismiss();
        }
        syncDialog = new RotatingLoadingDialog(this);
        syncDialog.show();
        ChangeSyncManager.startSyncService(this);
    }

    private void onSyncFailure() {
        if (syncDialog != null) {
            syncDialog.dismiss();
        }

        // After a failed sync, a user with a profile is warned through the data-loss dialog.
        // Retrying starts another sync, and declining logs out.
        if (AppHelper.hasProfile()) {
            showDataLossDialog();
        } else {
            logout();
        }
    }

    /**
     * Any result other than 1, whether pushed or nothing to push, goes straight to logout once the
     * spinner is gone.
     */
    private void onSyncSuccess() {
        if (syncDialog != null) {
            syncDialog.dismiss();
        }
        logout();
    }

    /**
     * Listens for the sync service's finish broadcast; it is registered only between startSync and
     * logout or onDestroy.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the result extra are ignored and leave syncing set. ChangeSyncManager
            // sends 1 for a failed push; 0 (pushed) and 2 (nothing to push) let the logout go on.
            if (intent != null && intent.hasExtra("extra_sync_result")) {
                syncing = false;
                // hasExtra has been checked, so the default of 1 applies only if the extra holds a
                // non-int value, which counts as a failure.
                int resultCode = intent.getIntExtra("extra_sync_result", 1);
                if (resultCode == 1) {
                    onSyncFailure();
                } else {
                    onSyncSuccess();
                }
            }
        }
    };

    private void registerSyncReceiver() {
        if (syncReceiverRegistered) {
            return;
        }
        // Registered as not exported, so only broadcasts from within the app can reach it.
        ContextCompat.registerReceiver(this, syncReceiver, new IntentFilter("co.melrenex.pinkbird.ACTION_FINISHED_SYNC"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        syncReceiverRegistered = true;
    }

    private void unregisterSyncReceiver() {
        if (syncReceiverRegistered) {
            syncReceiverRegistered = false;
            unregisterReceiver(syncReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        // This covers a user leaving the screen while a sync is running, since the receiver holds
        // a reference to this activity.
        unregisterSyncReceiver();
        super.onDestroy();
    }

    /**
     * init runs on each start rather than in onCreate, so returning from LinkActivity or the
     * picture chooser refreshes the account views and profile fields.
     */
    @Override
    protected void onStart() {
        super.onStart();
        init();
    }

    /**
     * Uploads the bitmap on S3FileSync's async path; the view has already been updated before this
     * call.
     */
    private void applyAvatar(Bitmap bm) {
        S3FileSync.uploadAvatarAsync(bm);
    }
}

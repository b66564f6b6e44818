/*
 * Runs one of several data jobs behind a progress bar, then leaves for the home screen or restarts
 * the app. onCreate picks the job from the intent action and records it in step. Each job feeds
 * percentages into updateProgress, and a value of 100 calls finishRecovery, which reads step and
 * hasRecords to choose the exit. pullData can also leave directly from its own callbacks.
 */
package co.melrenex.pinkbird.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Property;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import butterknife.BindView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.bean.BackupInnerData;
import co.melrenex.pinkbird.calculator.MensesDataProvider;
import co.melrenex.pinkbird.fragment.RecoveryDialog;
import co.melrenex.pinkbird.net.response.ActivateResponse;
import co.melrenex.pinkbird.net.response.ApiCallback;
import co.melrenex.pinkbird.net.response.PullResponse;
import co.melrenex.pinkbird.room.DBMigrateHelper;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.server.model.PullData;

import com.prolificinteractive.materialcalendarview.CalendarUtils;

import app.api.ApiClient;
import app.util.AccountBindManager;
import app.util.AppHelper;
import app.util.BackupManager;
import app.util.ExecutorHolder;
import com.me.game.pm_tools.IoUtils;
import app.util.NoteCacheUtil;
import app.util.UiHelper;
import app.period.sync.DataStore;
import app.period.sync.PeriodSyncManager;
import app.period.sync.PullDataStore;

import app.navigation.Navigator;

import java.io.InputStream;
import java.util.Calendar;

public class RecoveryActivity extends BaseActivity {

    @BindView(R.id.ivTopBgPic)
    ImageView ivTopBgPic;
    @BindView(R.id.vBottomArea)
    View vBottomArea;
    @BindView(R.id.tvRightsAnnounceYear)
    TextView tvRightsAnnounceYear;
    @BindView(R.id.pbProgressBar)
    ProgressBar pbProgressBar;
    @BindView(R.id.rollingIcon)
    ImageView rollingIcon;
    @BindView(R.id.tvRecoveryLabel)
    TextView tvRecoveryLabel;
    @BindView(R.id.tvPercentValue)
    TextView tvPercentValue;
    /**
     * Backup parsed from the opened file; recoverFromUri must set it before restoreBackup hands it
     * to the sync manager.
     */
    private BackupInnerData backupData;
    /**
     * Last target given to setProgressAnimated. It is where the next animated step starts, and the
     * bar is set to it when a running animation is cut short.
     */
    private int progress;
    private ObjectAnimator progressAnimator;
    private boolean hasRecords;
    /**
     * Job marker set in onCreate: 10 file import, 20 default pull, 30 upgrade, 40 merge, 50
     * pulled-data observe, 60 activation. finishRecovery and the callbacks in pullData check it.
     */
    private int step = 20;
    private AlertDialog dialog;
    private boolean mergeDone = false;
    private boolean pullDone = false;

    /**
     * Feeds raw, unsmoothed values from from to to into updateProgress over duration milliseconds;
     * the animator reaching 100 is what ends the job through finishRecovery.
     */
    private void animateProgress(int from, int to, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (animatedValue instanceof Integer) {
                    updateProgress((Integer) animatedValue, false);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so it is not left on the window of a destroyed
        // activity.
        dismissDialog();
    }

    private void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns DISPLAY_NAME from the first row. It returns null when there is no cursor, when the
     * column is missing, or when any exception occurs. An empty cursor makes getString throw,
     * which also ends in null. The cursor is closed in every case.
     */
    private String readDisplayName(android.content.ContentResolver resolver, Uri uri) {
        Cursor c = null;
        String displayName = null;
        try {
            c = resolver.query(uri, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    displayName = c.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return displayName;
    }

    @SuppressLint("SetTextI18n")
    private void setupViews() {
        toolbar.setVisibility(View.GONE);
        startRollingAnimation();
        int year = CalendarUtils.getInstance().get(Calendar.YEAR);
        tvRightsAnnounceYear.setText(year + "");
        pbProgressBar.setMax(100);
    }

    /**
     * Flags a pending rating prompt on App before opening home; it is reached only when the
     * upgrade job ends without records.
     */
    private void goHome() {
        App.isRatingPending = true;
        Navigator.openHome(this, true);
    }
    /**
     * Replaces any tracked dialog with a success message whose OK button restarts the app;
     * touching outside does not close it.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dismissDialog();
        dialog = builder.setMessage(R.string.data_recovery_success)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                AppHelper.restartApp();
                            }
                        });

                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @SuppressLint("SetTextI18n")
    private void finishRecovery() {
        if (step != 30) {
            // The first activation ends the first run: the start choice under it closes.
            if (step == 60) DataStore.INSTANCE.getFinishSignal().setValue(true);
            Navigator.openHome(this, true);
            return;
        }
        tvRecoveryLabel.setText("");
        if (hasRecords) {
            tvPercentValue.setText("100%");
            showSuccessDialog();
            return;
        }
        tvPercentValue.setText("");
        goHome();
    }

    /**
     * Reads the whole stream as text and parses it as a backup. If it parses, the confirmation
     * dialog opens. A null parse or any exception shows the file error toast and closes the
     * activity.
     */
    private void recoverFromUri(Uri uri) {
        Intent intent = getIntent();
        String action = intent.getAction();
        String scheme = intent.getScheme();
        String fileName = null;
        // The file name comes from the provider for content URIs and from the last path segment
        // for file URIs; any other scheme leaves it null.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            fileName = readDisplayName(getContentResolver(), uri);
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            fileName = uri.getLastPathSegment();
        }
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            String json = IoUtils.readStreamText(is);
            backupData = BackupManager.parseBackup(json);
            if (backupData != null) {
                // the dialog asks for confirmation before the backup is restored
                RecoveryDialog dialog = new RecoveryDialog();
                dialog.setContext(this);
                dialog.show(getSupportFragmentManager(), "recovery");
            } else {
                UiHelper.showToast(getString(R.string.data_file_error), false);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.showToast(getString(R.string.data_file_error), false);
            finish();
        }
    }
    /**
     * Animates to 80 while the request runs, then to 100 on every outcome, so finishRecovery runs
     * with step 60 whether or not activation succeeded. Only success stores the returned login
     * data and signs in with it.
     */
    private void activateUser() {
        animateProgress(0, 80, 800);
        ApiClient.getInstance().activateAsync(true, new ApiCallback<ActivateResponse>() {
            @Override
            public void onSuccess(ActivateResponse response) {
                AccountBindManager.saveLoginIdentity(response.data, 0, "");
                AccountBindManager.signInWithAws(response.data);
                animateProgress(80, 100, 700);
            }

            @Override
            public void onError(int code, String message) {
                animateProgress(80, 100, 700);
            }

            @Override
            public void onFailure() {
                animateProgress(80, 100, 700);
            }
        });
    }
    /**
     * Calls refresh and then the provider reload between three animation segments that are not
     * tied to that work; the final 60 to 100 segment is what triggers finishRecovery.
     */
    private void mergeHistoricalData() {
        mergeDone = false;
        animateProgress(0, 40, 500);
        PullDataStore.INSTANCE.refresh();
        animateProgress(40, 60, 500);
        MensesDataProvider.INSTANCE.reloadFromRepository();
        animateProgress(60, 100, 500);
        mergeDone = true;
    }

    /**
     * Handles the pulled data once. Records or alerts set App.isPurchased, and records also start
     * note downloads. The bar then runs from 80 to 100, which ends the job.
     */
    private void pullRemoteData() {
        pullDone = false;
        animateProgress(0, 80, 1000);
        PullDataStore.INSTANCE.getPullDataLive().observe(this, new Observer<PullData>() {
            @Override
            public void onChanged(PullData pullData) {
                // only the first delivered value is handled
                PullDataStore.INSTANCE.getPullDataLive().removeObserver(this);
                if (pullData != null
                        && ((pullData.getRecords() != null && !pullData.getRecords().isEmpty())
                        || (pullData.getAlerts() != null && !pullData.getAlerts().isEmpty()))) {
                    App.isPurchased = true;
                }
                if (pullData != null && pullData.getRecords() != null && !pullData.getRecords().isEmpty()) {
                    NoteCacheUtil.downloadRecordNotes(pullData.getRecords());
                }
                animateProgress(80, 100, 500);
            }
        });
    }
    /**
     * One turn around the vertical axis per 3000 ms, repeated 1000 times; the hardware layer lets
     * the rotation render without redrawing the view on every frame.
     */
    private void startRollingAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(rollingIcon, "rotationY", 360f, 0f);
        animator.setDuration(3000);
        animator.setRepeatCount(1000);
        animator.setInterpolator(new LinearInterpolator());
        rollingIcon.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animator.start();
    }

    /**
     * If the migration helper reports success for 8 and the repository holds records, the bar runs
     * 0 to 100 over 1500 ms and finishRecovery shows the success dialog. Otherwise the job falls
     * back to a remote pull.
     */
    private void upgradeDatabase() {
        if (DBMigrateHelper.Companion.hasMigrateSuccess(8) && RecordsRepository.INSTANCE.getRecordsCount() > 0) {
            hasRecords = true;
            animateProgressTo(0, 100);
        } else {
            pullData();
        }
    }

    /**
     * Animates the bar toward progress through a Property that also writes the percent text. A
     * running animation is cancelled first and the bar is snapped to the previous target, so the
     * new animation starts from a settled value.
     */
    private void setProgressAnimated(final int progress) {
        final int i_progress = progress - this.progress;
        if (null != progressAnimator && progressAnimator.isRunning()) {
            progressAnimator.cancel();
            pbProgressBar.setProgress(this.progress);
        }
        Property<ProgressBar, Integer> property = new Property<ProgressBar, Integer>(Integer.class, "progress") {

            @Override
            public Integer get(ProgressBar object) {
                return object.getProgress();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void set(ProgressBar object, Integer value) {
                object.setProgress(value);
                tvPercentValue.setText(value + "%");
            }
        };
        progressAnimator = ObjectAnimator.ofInt(pbProgressBar, property, progress);
        // duration grows with the distance to the new value
        progressAnimator.setDuration(Math.round(Math.abs(i_progress / (0.025F))));
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        // The target is stored at once, before the animation ends, so the next call measures its
        // distance from this value.
        this.progress = progress;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setupViews();
        String action = getIntent().getAction();
        if (isViewAction(action)) {
            if (getIntent().getData() != null) {
                step = 10;
                recoverFromUri(getIntent().getData());
            } else if (hasStreamExtra(getIntent())) {
                step = 10;
                recoverFromUri(getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
            } else {
                finish();
            }
        } else if (isUpgradeAction(action)) {
            step = 30;
            tvRecoveryLabel.setText(R.string.data_recovery_label);
            upgradeDatabase();
        } else if (isMergeAction(action)) {
            step = 40;
            tvRecoveryLabel.setText(R.string.recovery_single_step_2);
            mergeHistoricalData();
        } else if (isPullAction(action)) {
            step = 50;
            tvRecoveryLabel.setText(R.string.recovery_single_step_3);
            pullRemoteData();
        } else if (isActivateAction(action)) {
            step = 60;
            tvRecoveryLabel.setText(R.string.recovery_single_step_3);
            activateUser();
        } else {
            step = 20;
            pullData();
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_loading;
    }

    private void animateProgressTo(int from, int to) {
        animateProgress(from, to, 1500);
    }

    /**
     * True only when the stream extra exists and is non-null, since the key can be present with a
     * null value.
     */
    private boolean hasStreamExtra(Intent intent) {
        return intent.hasExtra(Intent.EXTRA_STREAM) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null;
    }

    private boolean isUpgradeAction(String action) {
        return "upgrade_database".equals(action);
    }
    private boolean isActivateAction(String action) {
        return "first_activate_user".equals(action);
    }
    private boolean isMergeAction(String action) {
        return "historical_data_merge".equals(action);
    }

    private boolean isPullAction(String action) {
        return "pulling_remote_data".equals(action);
    }

    /**
     * Sending a file to the app and opening a file with it both start the import job.
     */
    private boolean isViewAction(String action) {
        return Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action);
    }

    /**
     * finishRecovery touches views, so callers that may be on other threads go through here.
     */
    private void finishRecoveryOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishRecovery();
            }
        });
    }

    /**
     * Runs the remote pull on the shared executor. On success, an empty or missing record list
     * shows a toast, and pending updates are always applied. The upgrade job then finishes through
     * finishRecovery, with hasRecords true on success and false on error or failure. Every other
     * job posts the finish signal and opens home directly.
     */
    private void pullData() {
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PeriodSyncManager.INSTANCE.pullRemoteData(new ApiCallback<PullResponse>() {
                    @Override
                    public void onSuccess(PullResponse response) {
                        if (response != null && response.getData() != null && (response.getData().getRecords() == null ||
                                response.getData().getRecords().size() == 0)) {
                            runOnUiThread(() -> UiHelper.showToast(getString(R.string.data_recovery_recovery_none), false));
                        }
                        PeriodSyncManager.INSTANCE.applyPendingUpdates();
                        if (step == 30) {
                            hasRecords = true;
                            finishRecoveryOnUi();
                        } else {
                            // postValue can be called from any thread, unlike the setValue in
                            // finishRecovery, which runs on the UI thread.
                            DataStore.INSTANCE.getFinishSignal().postValue(true);
                            Navigator.openHome(RecoveryActivity.this, true);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (step == 30) {
                            hasRecords = false;
                            finishRecoveryOnUi();
                        } else {
                            DataStore.INSTANCE.getFinishSignal().postValue(true);
                            Navigator.openHome(RecoveryActivity.this, true);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (step == 30) {
                            hasRecords = false;
                            finishRecoveryOnUi();
                        } else {
                            DataStore.INSTANCE.getFinishSignal().postValue(true);
                            Navigator.openHome(RecoveryActivity.this, true);
                        }
                    }
                }, new PeriodSyncManager.ProgressListener() {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onProgress(int progress) {
                        updateProgress(progress, true);
                    }
                });
            }
        });
    }

    /**
     * Always runs on the UI thread. smooth chooses between the animated path and a direct set. In
     * both cases a value of 100 or more ends the job through finishRecovery, unless the activity
     * is already finishing.
     */
    private void updateProgress(final int progress, final boolean smooth) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvPercentValue.setText(progress + "%");
                if (smooth) {
                    setProgressAnimated(progress);
                } else {
                    pbProgressBar.setProgress(progress);
                }
                if (!isFinishing()) {
                    if (progress >= 100) {
                        finishRecovery();
                    }
                }
            }
        });
    }

    /**
     * Restores backupData through the sync manager and feeds its progress into updateProgress; at
     * 100, finishRecovery opens home because the import job's step is 10.
     */
    public void restoreBackup() {
        PeriodSyncManager.INSTANCE.restoreUserData(backupData, new PeriodSyncManager.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                updateProgress(progress, true);
            }
        });
    }
}

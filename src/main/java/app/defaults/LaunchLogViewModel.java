/*
 * Binds the quick daily-log screen to one LaunchLogState, forwarding date moves, taps and period
 * marks and exposing its observable values. The More and Close buttons both save first. When save
 * reports a change, MedalNoticeDialog.checkAndShow is consulted; if it returns true, the follow-up
 * (opening notes or closing) is left to its first listener, and its second listener posts 0 as the
 * logged day. Otherwise the follow-up runs at once. Cancel closes without saving.
 */
package app.defaults;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.view.MedalNoticeDialog;
import co.melrenex.pinkbird.view.model.BitEditItem;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.period.sync.AppRepositories;
import app.period.sync.PeriodSyncManager;

import analytics.AnalyticsLogger;
import app.util.ContextResolver;
import app.util.PeriodRecordPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchLogViewModel extends ViewModel {
    private LaunchLogState logState = new LaunchLogState();

    /**
     * Makes the viewed day's record PeriodSyncManager's current record, so the notes screen edits
     * that day. It then starts that screen with item id 0 and source LaunchLogMore and finishes
     * this activity. Does nothing when the context resolves to null.
     */
    private void openNotesEditor(Context context) {
        Context activityContext = ContextResolver.INSTANCE.unwrapActivityContext(context);
        if (activityContext == null) {
            return;
        }
        UserRecord record = PeriodRecordPolicy.INSTANCE.getOrCreateRecord(CalendarDay.from(this.logState.getCurrentDate()));
        PeriodSyncManager.INSTANCE.setCurrentRecord(record);
        Intent intent = new Intent(activityContext, NotesEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("edit_item_id", 0);
        bundle.putString("FromPage", "LaunchLogMore");
        intent.putExtras(bundle);
        activityContext.startActivity(intent);
        if (activityContext instanceof Activity) {
            ((Activity) activityContext).finish();
        }
    }

    public ObservableField<String> getDateLabel() {
        return this.logState.getDateText();
    }

    public LiveData<List<BitEditItem>> getBitItems() {
        return this.logState.getBitItems();
    }

    /**
     * Finishes without saving. The cancel event is logged after finish, with the scene still read
     * from the state.
     */
    public void onCancelClick(View view) {
        Context activity = ContextResolver.INSTANCE.unwrapActivityContext(view.getContext());
        if (activity instanceof Activity) {
            ((Activity) activity).finish();
        }
        AnalyticsLogger.logEventWithParam(activity, "Page_LaunchLog_Click_Cancel", "Scene", getScene());
    }

    public void onMoreClick(final View view) {
        // The click event reports Logged when save returned true, and its scene is read after
        // saving. The notes editor opens directly when nothing changed or when checkAndShow
        // returns false.
        boolean save = this.logState.save();
        Map<String, Object> params = new HashMap<>();
        params.put("Log", save ? "Logged" : "None");
        params.put("Scene", getScene());
        AnalyticsLogger.logEventWithParams(App.context, "Page_LaunchLog_Click_More", params);
        if (save ? !MedalNoticeDialog.checkAndShow(view.getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchLogViewModel.this.openNotesEditor(v.getContext());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRepositories.INSTANCE.getLoggedDay().postValue(0L);
            }
        }) : true) {
            openNotesEditor(view.getContext());
        }
    }

    public int getPeriodDay() {
        return this.logState.getPeriodDay();
    }

    public void onCloseClick(final View view) {
        // The activity is finished here only when it is an Activity and either nothing changed or
        // checkAndShow returned false.
        boolean save = this.logState.save();
        final Context activity = ContextResolver.INSTANCE.unwrapActivityContext(view.getContext());
        if ((save ? !MedalNoticeDialog.checkAndShow(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = activity;
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRepositories.INSTANCE.getLoggedDay().postValue(0L);
            }
        }) : true) && activity instanceof Activity) {
            ((Activity) activity).finish();
        }
    }

    public void nextDay() {
        this.logState.nextDay();
    }

    public String getScene() {
        return this.logState.getScene();
    }

    public void onBitClicked(BitEditItem bitEditItem) {
        this.logState.onBitClicked(bitEditItem);
    }

    public void previousDay() {
        this.logState.previousDay();
    }

    public LiveData<Integer> getStateLive() {
        return this.logState.getStateLive();
    }

    public void setPeriodMarked(boolean checked) {
        this.logState.markPeriod(checked);
    }

    public ObservableInt getMoodSelection() {
        return this.logState.getMoodSelectionValue();
    }
}

/*
 * Runs a background push of queued change records to the server, kicked off by a timer loop. The
 * first call to getInstance builds the singleton, whose handler then ticks every 10 seconds. Each
 * tick starts DataSyncService when a login token is stored, and calls
 * NoteCacheUtil.syncLocalNotes. The service calls performSync, which reads every queued
 * ChangeRecord from Room and sends them in one request. On a 200 reply it removes the sent rows
 * and puts back only those the server lists as failed. Each run ends with a broadcast carrying a
 * result code.
 */
package co.melrenex.pinkbird.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.api.ApiClient;
import app.util.AppPrefs;
import app.util.NoteCacheUtil;

import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.bean.PushBean;
import co.melrenex.pinkbird.local.model.ChangeRecord;
import co.melrenex.pinkbird.net.response.PushResponse;
import co.melrenex.pinkbird.room.AppDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChangeSyncManager {
    /**
     * Built lazily by double-checked locking in getInstance; volatile makes a thread that sees a
     * non-null value also see a fully built object.
     */
    private static volatile ChangeSyncManager instance;
    /**
     * Shared by every caller of performSync; a call that finds it set returns at once, without a
     * push and without a result broadcast.
     */
    private static volatile boolean isSyncing = false;

    /**
     * Each tick first drops any pending tick, so one message stays queued at most, then schedules
     * the next one 10 seconds later; the loop keeps going for as long as the handler lives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            removeMessages(0);
            startSyncService(App.context);
            NoteCacheUtil.syncLocalNotes();
            sendEmptyMessageDelayed(0, 10000);
        }
    };

    /**
     * Schedules the first tick, so the loop starts with the first getInstance call.
     */
    private ChangeSyncManager() {
        handler.sendEmptyMessageDelayed(0, 10000);
    }

    /**
     * The same list object is used later to resolve failed indices and to delete the sent rows, so
     * its order must match what the server indexes.
     */
    private static PushBean buildPushBean(List<ChangeRecord> list) {
        PushBean pushBean = new PushBean();
        pushBean.setQueue(list);
        return pushBean;
    }

    public static ChangeSyncManager getInstance() {
        if (instance == null) {
            synchronized (ChangeSyncManager.class) {
                if (instance == null) {
                    instance = new ChangeSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the service's worker thread. result starts at 1, so an exception from pushChanges is
     * reported as a failure, and the finally block always clears the flag and sends the broadcast.
     */
    static void performSync(Context context) {
        Log.d("pinkBird::", "onPerformSync() called with: " + "thread = [" + Thread.currentThread() + "]");

        if (isSyncing) {
            return;
        }
        isSyncing = true;
        // sync result codes: 0 = success, 1 = failure, 2 = cancelled
        int result = 1;
        try {
            result = pushChanges();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isSyncing = false;
            sendSyncResult(context, result);
        }
    }

    /**
     * Returns 2 when there is nothing to send. It returns 0 on a 200 reply with no data or an
     * empty failQueue. It returns 1 for a null body, any other code, or a reply that names failed
     * records, in which case the failed records are requeued first.
     */
    private static int pushChanges() throws IOException {
        List<ChangeRecord> sendingQueue = AppDatabase.Companion.getInstance(App.context).changesDao().get();

        if (sendingQueue.size() == 0) {
            Log.d("pinkBird::", "SyncAdapter.pushChangeItemsToServer sendingQueue empty, cancel sync");
            return 2;
        }

        Log.d("pinkBird::", "SyncAdapter.pushChangeItemsToServer start push change items to server");
        PushBean pushBean = buildPushBean(sendingQueue);
        if (pushBean == null) {
            Log.d("pinkBird::", "SyncAdapter.pushChangeItemsToServer pushBean null, cancel sync");
            return 2;
        }

        // A null body or a code other than 200 skips every queue change and falls through to
        // return 1, so all records stay queued for the next tick.
        PushResponse pushResponse = (PushResponse) ApiClient.getInstance().pushData(pushBean).body();
        if (pushResponse != null && pushResponse.getCode() == 200) {
            PushResponse.PushData respData = pushResponse.getData();
            if (respData == null) {
                return 0;
            }

            // failQueue holds string indices into sendingQueue. With three records sent and
            // failQueue ["0","2"], records 0 and 2 are put back and record 1 is dropped. A bad
            // index throws before any row is deleted, so the queue stays whole and performSync
            // reports 1.
            if (respData.failQueue != null && respData.failQueue.size() > 0) {
                List<ChangeRecord> failQueue = new ArrayList<ChangeRecord>();
                for (String index : respData.failQueue) {
                    failQueue.add(sendingQueue.get(Integer.valueOf(index)));
                }

                // Delete the records sent, then reinsert only the failed ones, so the accepted
                // records drop out of the queue and a change logged meanwhile stays.
                deleteSentRecords(sendingQueue);

                AppDatabase.Companion.getInstance(App.context).changesDao().insertList(failQueue);
                Log.d("pinkBird::", "SyncAdapter.pushChangeItemsToServer, sync failed");
                Log.d("pinkBird::", "sync failQueue: " + Arrays.toString(respData.failQueue.toArray()));
            } else {
                Log.d("pinkBird::", "SyncAdapter.pushChangeItemsToServer, sync success");
                deleteSentRecords(sendingQueue);
                return 0;
            }
        }
        return 1;
    }

    /**
     * The result code travels as the "extra_sync_result" int extra on the ACTION_FINISHED_SYNC
     * broadcast.
     */
    private static void sendSyncResult(Context context, int result) {
        Intent intent = new Intent("co.melrenex.pinkbird.ACTION_FINISHED_SYNC");
        intent.putExtra("extra_sync_result", result);

        context.sendBroadcast(intent);
        isSyncing = false;
    }

    public static void startSyncService(final Context context) {
        try {
            // Without a stored token no service is started. Any exception from startService is
            // swallowed, so the handler goes on to its next steps and reschedules.
            if (!TextUtils.isEmpty(AppPrefs.getToken())) {
                context.startService(new Intent(context, DataSyncService.class));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Deletes each sent record only while it still holds the change that was sent, so a change
     * logged during the request, also one to the same key, stays queued.
     */
    private static void deleteSentRecords(List<ChangeRecord> sent) {
        // The raw SQL deletes only rows whose key and change both match the sent record.
        // runInTransaction applies all the deletes together, or none if one throws.
        AppDatabase db = AppDatabase.Companion.getInstance(App.context);
        db.runInTransaction(() -> {
            for (ChangeRecord record : sent) {
                db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM changes WHERE `key` = ? AND change = ?",
                        new Object[]{record.getKey(), record.getChange()});
            }
        });
    }

    /**
     * Removes every queued record, sent or not, through the DAO.
     */
    public static void clearChangeRecords() {
        AppDatabase.Companion.getInstance(App.context).changesDao().deleteAll();
    }
}

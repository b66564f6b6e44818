/*
 * Handles each start intent on the IntentService worker thread, one at a time, by calling
 * ChangeSyncManager.performSync.
 */
package co.melrenex.pinkbird.sync;

import android.app.IntentService;
import android.content.Intent;

/**
 * Service Handler accepting calls to onPerformSync
 */
public class DataSyncService extends IntentService {

    public DataSyncService() {
        super("data-Sync-service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ChangeSyncManager.performSync(this);
    }
}

/*
 * Shows the activity_backup layout inside BaseActivity's toolbar frame, with no behaviour of its
 * own.
 */
package co.melrenex.pinkbird.activity;

import co.melrenex.pinkbird.R;

public class BackupActivity extends BaseActivity {

    @Override
    int getLayoutId() {
        return R.layout.activity_backup;
    }
}

/*
 * Shows the recovery guide layout with a fixed toolbar title and has no other logic.
 */
package co.melrenex.pinkbird.activity;

import android.os.Bundle;

import co.melrenex.pinkbird.R;

public class RecoveryGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        toolbarTitleTv.setText(R.string.data_recovery_guide);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_recovery_guide;
    }

}

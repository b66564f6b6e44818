package co.melrenex.pinkbird.activity;

/**
 * Supplies only its layout; the toolbar, title and back button come from BaseActivity.
 */
public class BackupActivity extends BaseActivity {

    @Override
    int getLayoutId() {
        return 2131558431;
    }
}

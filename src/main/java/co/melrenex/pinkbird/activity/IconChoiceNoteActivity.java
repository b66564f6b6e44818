/*
 * Hosts a BitGridFragment in the container and titles the toolbar from the "type" intent extra.
 */
package co.melrenex.pinkbird.activity;

import android.os.Bundle;

import com.google.android.material.R;

import app.constants.BitGridFragment;

public class IconChoiceNoteActivity extends BaseActivity {
    @Override
    int getLayoutId() {
        return co.melrenex.pinkbird.R.layout.activity_icon_choice_note;
    }

    /**
     * Type 1 gives the icon title, 2 the note title, and 3 the tag-choice text. Type 3 is also
     * used when there is no intent or no extra. Any other value, such as 7, falls back to
     * app_name.
     */
    private int getTitleRes() {
        int type = 3;
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 3);
        }
        switch (type) {
            case 1:
                return co.melrenex.pinkbird.R.string.activity_icon_choice_title;

            case 2:
                return co.melrenex.pinkbird.R.string.activity_note_choice_title;

            case 3:
                return co.melrenex.pinkbird.R.string.tag_choice_btn;

            default:
                return co.melrenex.pinkbird.R.string.app_name;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container id comes from the Material library's R imported here, while the layout and
        // strings use the app's fully qualified R.
        int containerId = R.id.container;
        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores it, and replacing it again would create a second instance.
        if (savedInstanceState == null) {
            BitGridFragment fragment = BitGridFragment.newInstance();
            this.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        }

        this.toolbarTitleTv.setText(getTitleRes());
    }
}

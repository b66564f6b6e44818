/*
 * Binds SettingActivity's views to its fields once the shared base bindings are done, searching
 * for each id under the given root view. Each clickable view is looked up once. It is cast into
 * the activity's field, kept in a private field here, and given a debounced listener that calls
 * the activity's single onClick(View). The two picker views, the step radio group with its three
 * buttons and the account views are bound as fields only, with no click handling. Every lookup is
 * required, so a layout missing any of these ids, or holding one under another view type, fails
 * here rather than later with a null field.
 */
package co.melrenex.pinkbird.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.ExpandablePickerView;
import co.melrenex.pinkbird.view.GImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * The activity whose fields this constructor fills; it is assigned once and not read again in
     * this class.
     */
    private SettingActivity target;

    /**
     * These nine fields hold the same views that received click listeners; the constructor is the
     * only place they are set.
     */
    private View userPicLayoutView;
    private View nicknameTvView;
    private View nicknameLayoutView;
    private View birthdayTvView;
    private View birthdayLayoutView;
    private View heightTvView;
    private View heightLayoutView;
    private View linkBtnView;
    private View logoutBtnView;

    /**
     * The source must be the inflated root that contains every id below, and the activity must be
     * the one that owns the fields being written.
     */
    public SettingActivity_ViewBinding(final SettingActivity activity, View source) {
        // The base binding runs first, so the shared views it handles are already bound before
        // these fields are filled.
        super(activity, source);

        this.target = activity;

        View view;
        // findRequiredViewAsType does the lookup and the cast in one step, and fails with the
        // quoted description naming the field if the id is absent or the view has another type.
        activity.userPicIv = Utils.findRequiredViewAsType(source, R.id.user_pic_iv, "field 'userPicIv'", GImageView.class);
        // The lookup and the cast are split here so that the raw View can be kept for the listener
        // as well as cast into the field; the description names both the field and the method, so
        // a missing id reports both.
        view = Utils.findRequiredView(source, R.id.user_pic_layout, "field 'userPicLayout' and method 'onClick'");
        activity.userPicLayout = Utils.castView(view, R.id.user_pic_layout, "field 'userPicLayout'", LinearLayout.class);
        userPicLayoutView = view;
        // Clicks go through DebouncingOnClickListener, which calls doClick rather than onClick, so
        // every handler here must override doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every clickable view below calls this same handler, so it must tell the views
                // apart by the View it receives; quick repeated taps are dropped by the debouncing
                // listener until clicks are re-enabled on the main thread.
                activity.onClick(v);
            }
        });
        // The nickname field is an EditText, yet it is routed to onClick like the plain layouts
        // around it.
        view = Utils.findRequiredView(source, R.id.nickname_tv, "field 'nicknameTv' and method 'onClick'");
        activity.nicknameTv = Utils.castView(view, R.id.nickname_tv, "field 'nicknameTv'", EditText.class);
        nicknameTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.nickname_layout, "field 'nicknameLayout' and method 'onClick'");
        activity.nicknameLayout = Utils.castView(view, R.id.nickname_layout, "field 'nicknameLayout'", LinearLayout.class);
        nicknameLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.birthday_tv, "field 'birthdayTv' and method 'onClick'");
        activity.birthdayTv = Utils.castView(view, R.id.birthday_tv, "field 'birthdayTv'", TextView.class);
        birthdayTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.birthday_layout, "field 'birthdayLayout' and method 'onClick'");
        activity.birthdayLayout = Utils.castView(view, R.id.birthday_layout, "field 'birthdayLayout'", LinearLayout.class);
        birthdayLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        // The birthday picker is bound without a listener; only the text and the row above it
        // react to clicks.
        activity.birthdayPickView = Utils.findRequiredViewAsType(source, R.id.birthday_pick_view, "field 'birthdayPickView'", ExpandablePickerView.class);
        view = Utils.findRequiredView(source, R.id.height_tv, "field 'heightTv' and method 'onClick'");
        activity.heightTv = Utils.castView(view, R.id.height_tv, "field 'heightTv'", TextView.class);
        heightTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.height_layout, "field 'heightLayout' and method 'onClick'");
        activity.heightLayout = Utils.castView(view, R.id.height_layout, "field 'heightLayout'", LinearLayout.class);
        heightLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        // The height picker follows the same pattern as the birthday picker: it is bound as a
        // field only.
        activity.heightPickView = Utils.findRequiredViewAsType(source, R.id.height_pick_view, "field 'heightPickView'", ExpandablePickerView.class);
        view = Utils.findRequiredView(source, R.id.link_btn, "field 'linkBtn' and method 'onClick'");
        activity.linkBtn = Utils.castView(view, R.id.link_btn, "field 'linkBtn'", TextView.class);
        linkBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.logout_btn, "field 'logoutBtn' and method 'onClick'");
        activity.logoutBtn = Utils.castView(view, R.id.logout_btn, "field 'logoutBtn'", TextView.class);
        logoutBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        // The remaining views, the step group with its three radio buttons and the account views,
        // are bound as fields only, so any click or check handling for them has to be set up by
        // the activity.
        activity.stepTv = Utils.findRequiredViewAsType(source, R.id.step_tv, "field 'stepTv'", TextView.class);
        activity.stepRg = Utils.findRequiredViewAsType(source, R.id.step_rg, "field 'stepRg'", RadioGroup.class);
        activity.periodRb = Utils.findRequiredViewAsType(source, R.id.period_rb, "field 'periodRb'", RadioButton.class);
        activity.prePregnantRb = Utils.findRequiredViewAsType(source, R.id.pre_pregnant_rb, "field 'prePregnantRb'", RadioButton.class);
        activity.pregnantRb = Utils.findRequiredViewAsType(source, R.id.pregnant_rb, "field 'pregnantRb'", RadioButton.class);
        activity.accountName = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'accountName'", TextView.class);
        activity.accountContainer = Utils.findRequiredViewAsType(source, R.id.account_container, "field 'accountContainer'", ViewGroup.class);
    }

}

/*
 * Butter Knife binding for the toolbar views that every BaseActivity has; subclass bindings call
 * this constructor first.
 */
package co.melrenex.pinkbird.activity;

import co.melrenex.pinkbird.R;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class BaseActivity_ViewBinding implements Unbinder {
    private BaseActivity target;

    public BaseActivity_ViewBinding(BaseActivity baseActivity, View view) {
        this.target = baseActivity;
        // A missing toolbar or title view in the layout fails here with an exception naming the
        // field.
        baseActivity.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        baseActivity.toolbarTitleTv = Utils.findRequiredViewAsType(view, R.id.tvToolbarTitle, "field 'toolbarTitleTv'", TextView.class);
    }

    @Override
    public void unbind() {
        // Clearing target makes a second unbind throw IllegalStateException instead of nulling the
        // fields again.
        BaseActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.toolbarTitleTv = null;
    }
}

/*
 * Connects DeviceAccountActivity's list and empty-text fields to views in the inflated layout
 * after the base class binds its own. Utils.findRequiredViewAsType fails with an error naming the
 * field when a view is missing or has another type.
 */
package co.melrenex.pinkbird.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.melrenex.pinkbird.R;

import butterknife.internal.Utils;

public class DeviceAccountActivity_ViewBinding extends BaseActivity_ViewBinding {
    private DeviceAccountActivity target;

    public DeviceAccountActivity_ViewBinding(DeviceAccountActivity target, View source) {
        super(target, source);
        this.target = target;
        target.lvAccountList = Utils.findRequiredViewAsType(source, R.id.lv_account_list, "field 'lvAccountList'", ListView.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    }
}

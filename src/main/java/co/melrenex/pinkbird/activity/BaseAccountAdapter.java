/*
 * Base ListView adapter with view recycling. getView inflates the subclass layout only for a new
 * row view and caches its two TextViews in a ViewHolder stored as the view's tag. bindView then
 * fills the holder on every call, whether the view is new or reused.
 */
package co.melrenex.pinkbird.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.server.model.DeviceAccount;

import java.util.ArrayList;

/**
 * List adapter of bound accounts: subclasses give the row layout (with tvAccountLabel and
 * tvAccount) and fill each row in bindView.
 */
public abstract class BaseAccountAdapter extends BaseAdapter {
    protected Context context;
    protected ArrayList<DeviceAccount> accounts;

    public BaseAccountAdapter(Context context, ArrayList<DeviceAccount> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    protected abstract int getLayoutId();

    protected abstract void bindView(ViewHolder holder, DeviceAccount data);

    @Override
    public int getCount() {
        // A null list shows as empty instead of throwing.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public DeviceAccount getItem(int position) {
        // Not null-guarded like getCount. ListView asks only for positions below getCount, which
        // is 0 for a null list.
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in the tag; only new rows are inflated.
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        public final TextView labelTv;
        public final TextView accountTv;

        ViewHolder(View view) {
            labelTv = view.findViewById(R.id.tvAccountLabel);
            accountTv = view.findViewById(R.id.tvAccount);
        }
    }
}

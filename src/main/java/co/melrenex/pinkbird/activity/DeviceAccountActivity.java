/*
 * Lists the accounts tied to this device, each row showing a login-type label and the account
 * name. onCreate sets the title and empty view, shows a loading dialog and asks ApiClient for the
 * accounts. accountCallback dismisses that dialog first, then either builds a fresh
 * DeviceAccountAdapter from the response data or runs the onLoadFailed hook, adding a toast for
 * server errors. The progressDialog field is the state shared between starting the request and its
 * callbacks.
 */
package co.melrenex.pinkbird.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.net.response.ApiCallback;
import co.melrenex.pinkbird.net.response.DeviceAccountsResponse;
import co.melrenex.pinkbird.server.model.DeviceAccount;

import app.api.ApiClient;
import app.constants.RotatingLoadingDialog;
import app.util.UiHelper;

import java.util.ArrayList;

public class DeviceAccountActivity extends BaseActivity {
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.lv_account_list)
    ListView lvAccountList;
    /**
     * Holds at most one loading dialog at a time, because showProgress closes any earlier one
     * before replacing it.
     */
    private RotatingLoadingDialog progressDialog;

    /**
     * Each branch dismisses the dialog before doing anything else, so the dialog does not stay up
     * after the request ends.
     */
    protected ApiCallback<DeviceAccountsResponse> accountCallback = new ApiCallback<DeviceAccountsResponse>() {
        @Override
        public void onSuccess(DeviceAccountsResponse rst) {
            dismissProgress();
            showAccounts(rst.getData());
        }

        // Server-reported error: the code is ignored, the failure hook runs, and msg is shown as a
        // short toast.
        public void onError(int code, String msg) {
            dismissProgress();
            onLoadFailed();
            UiHelper.showToast(msg, false);
        }

        @Override
        public void onFailure() {
            dismissProgress();
            onLoadFailed();
        }
    };

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_device_accounts;
    }

    protected void initViews() {
        toolbarTitleTv.setText(R.string.account_number_title);
        // AdapterView shows its empty view whenever the adapter is null or empty, so tv_empty is
        // visible while loading and also when the list comes back with no rows.
        if (tvEmpty != null) {
            lvAccountList.setEmptyView(tvEmpty);
        }
    }

    protected void showAccounts(ArrayList<DeviceAccount> accounts) {
        // Each result builds a new adapter that replaces the previous one instead of updating it
        // in place. The list is used as given and is not copied.
        DeviceAccountAdapter adapter = new DeviceAccountAdapter(this, accounts);
        lvAccountList.setAdapter(adapter);
    }

    protected void showProgress() {
        // Closing the old dialog first keeps repeated calls from stacking several dialogs on
        // screen.
        dismissProgress();
        this.progressDialog = new RotatingLoadingDialog(this);
        this.progressDialog.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // The dialog is created before the request starts so that whichever callback answers has a
        // dialog to dismiss.
        showProgress();
        loadAccounts();
    }

    protected void loadAccounts() {
        ApiClient.getInstance().fetchDeviceAccounts(accountCallback);
    }

    /**
     * Empty hook that runs on both error paths after the dialog is closed; subclasses can override
     * it to react to a failed load.
     */
    protected void onLoadFailed() {
    }

    /**
     * Adapter over the given account list, with one row per entry using the view-holder pattern.
     */
    public static class DeviceAccountAdapter extends BaseAdapter {
        protected Context context;
        protected ArrayList<DeviceAccount> accounts;

        public DeviceAccountAdapter(Context context, ArrayList<DeviceAccount> accounts) {
            this.context = context;
            this.accounts = accounts;
        }

        protected void bindView(AccountViewHolder holder, DeviceAccount item) {
            // Zero means no known type. Only the three listed types set a label, and only then are
            // both texts written; for example, type 2 leaves the row's label and account text
            // untouched.
            int bindTypeResId = 0;
            // bind types: 1 = Facebook, 3 = Google, 4 = email
            switch (item.getBindType()) {
                case 4:
                    bindTypeResId = R.string.bind_type_email;
                    break;
                case 1:
                    bindTypeResId = R.string.bind_type_facebook;
                    break;
                case 3:
                    bindTypeResId = R.string.bind_type_google;
                    break;
            }
            if (bindTypeResId > 0) {
                holder.bindTypeText.setText(bindTypeResId);
                holder.accountText.setText(item.getAccount());
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and its holder created only when no recycled view is offered.
            // Recycled rows reuse the holder stored in the tag, so view lookups run only at
            // creation.
            if (convertView == null) {
                convertView = View.inflate(context, getItemLayoutId(), null);
                convertView.setTag(new AccountViewHolder(convertView));
            }
            AccountViewHolder holder = (AccountViewHolder) convertView.getTag();
            bindView(holder, getItem(position));
            return convertView;
        }

        @Override
        public DeviceAccount getItem(int position) {
            return accounts.get(position);
        }

        protected int getItemLayoutId() {
            return R.layout.item_device_account;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an item's id changes whenever the list order
            // changes.
            return position;
        }

        /**
         * Caches the row's two text views, looked up once when the row is inflated.
         */
        public static class AccountViewHolder {
            TextView accountText;
            TextView bindTypeText;

            public AccountViewHolder(View view) {
                this.accountText = view.findViewById(R.id.tv_account);
                this.bindTypeText = view.findViewById(R.id.tv_bind_type);
            }
        }
    }
}

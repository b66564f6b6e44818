/*
 * Shows which sign-in accounts are tied to the current user and device, as a fixed list of three
 * rows. loadAccounts first runs the parent's loader, then puts up a masked placeholder list.
 * showAccounts swaps in an adapter built from real DeviceAccount data. AccountAdapter reduces any
 * input to one row per bind type, in the order 3, 1, 4, and for each row sets the label, the
 * account text and a tap action that opens login or password reset.
 */
package co.melrenex.pinkbird.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.net.NetClient;
import co.melrenex.pinkbird.server.model.DeviceAccount;
import app.userid.UserIdStore;
import device.DeviceIds;

import java.util.ArrayList;

public class CurrentAccountActivity extends DeviceAccountActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    toolbarTitleTv.setText(R.string.account);
  }

  @Override protected void loadAccounts() {
    super.loadAccounts();
    // Runs after the parent's load, so any adapter the parent has set by then is replaced by the
    // masked placeholder rows.
    showDefaultAccounts2();
  }

  @Override int getLayoutId() {
    return R.layout.activity_current_account;
  }

  protected void fetchAccounts() {
    // Passes the stored user id and the device id to the network client; nothing in this method
    // touches the list.
    NetClient.getInstance().getDeviceAccounts(new UserIdStore(this).getUserId(), DeviceIds.INSTANCE.getDeviceId());
  }

  @Override protected void showAccounts(ArrayList<DeviceAccount> accounts) {
    AccountAdapter adapter = new AccountAdapter(this, accounts);
    lvAccountList.setAdapter(adapter);
  }


  protected void showDefaultAccounts() {
    showDefaultAccounts2();
  }

  private void showDefaultAccounts2() {
    ArrayList<DeviceAccount> data = new ArrayList<>();
    // The empty names here never show, because masking replaces every row's account text with the
    // platform's unknown-name string.
    data.add(new DeviceAccount("", 3));
    data.add(new DeviceAccount("", 1));
    data.add(new DeviceAccount("", 4));
    AccountAdapter adapter = new AccountAdapter(this, data);
    adapter.setMaskAccounts(true);
    lvAccountList.setAdapter(adapter);
  }

  public class AccountAdapter extends BaseAccountAdapter {
    private boolean maskAccounts = false;

    public AccountAdapter(Context context, ArrayList<DeviceAccount> data) {
      super(context, data);
      // Overwrites the parent's accounts field with the normalised three-row list.
      accounts = buildBindList(data);
    }

    public void setMaskAccounts(boolean maskAccounts) {
      this.maskAccounts = maskAccounts;
    }

    /**
     * Always returns three rows, bind types 3, 1 and 4 in that order, whatever the input holds. A
     * type missing from the input gets a null name, and input rows of any other type are dropped.
     * Example: input [("acct1", 4), ("acct2", 1)] yields [(null, 3), ("acct2", 1), ("acct1", 4)].
     */
    private ArrayList<DeviceAccount> buildBindList(ArrayList<DeviceAccount> data) {
      SparseArray<DeviceAccount> bindTypeMap = toBindTypeMap(data);
      ArrayList<DeviceAccount> result = new ArrayList<>();
      result.add(new DeviceAccount(accountName(bindTypeMap.get(3)), 3));
      result.add(new DeviceAccount(accountName(bindTypeMap.get(1)), 1));
      result.add(new DeviceAccount(accountName(bindTypeMap.get(4)), 4));
      return result;
    }

    private SparseArray<DeviceAccount> toBindTypeMap(ArrayList<DeviceAccount> data) {
      SparseArray<DeviceAccount> result = new SparseArray<>();
      for (DeviceAccount item : data) {
        // A later item with the same bind type overwrites an earlier one, so with duplicates the
        // last one wins.
        result.put(item.getBindType(), item);
      }
      return result;
    }

    private String accountName(DeviceAccount account) {
      if (account != null) return account.getAccount();
      return null;
    }

    @Override protected int getLayoutId() {
      return R.layout.binded_account_item;
    }

    @Override protected void bindView(ViewHolder holder, DeviceAccount data) {
      int typeLabelRes = 0;
      switch (data.getBindType()) {
        case 1:
          typeLabelRes = R.string.facebook_account_label;
          break;

        case 3:
          typeLabelRes = R.string.google_plus_account_label;
          break;

        case 4:
          typeLabelRes = R.string.email_label;
          break;
      }

      // Types with no label mapping leave the row untouched; all three rows built by buildBindList
      // have one.
      if (typeLabelRes > 0) {
        if (maskAccounts) {
          holder.labelTv.setText(typeLabelRes);
          holder.accountTv.setText(context.getString(android.R.string.unknownName));
          holder.accountTv.setCompoundDrawables(null, null, null, null);
        } else {
          String unbound = context.getString(R.string.unbound);
          holder.labelTv.setText(typeLabelRes);
          // A null name from a missing type counts as empty, so the row shows as unbound and a tap
          // opens login.
          if (TextUtils.isEmpty(data.getAccount())) {
            holder.accountTv.setText(unbound);
            setLoginClick(holder.accountTv);
          } else {
            holder.accountTv.setText(data.getAccount());
            // Only a bound type-4 row gets a tap action, which opens password reset; other bound
            // rows lose their side drawable instead.
            if (data.getBindType() == 4) {
              holder.accountTv.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                  startActivity(new Intent(context, ResetPwdActivity.class));
                }
              });
            } else {
              holder.accountTv.setCompoundDrawables(null, null, null, null);
            }
          }
        }
      }
    }

    private void setLoginClick(View view) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          startActivity(new Intent(context, LoginActivity.class));
        }
      });
    }
  }
}

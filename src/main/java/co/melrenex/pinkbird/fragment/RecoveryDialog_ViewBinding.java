/*
 * Binds RecoveryDialog's cancel and restore buttons and sends clicks on either one to onBtnClick
 * through debouncing listeners, which ignore repeat taps until they re-enable. The button views
 * are kept here so that unbind, which may run only once, can remove the listeners after nulling
 * the dialog's fields.
 */
package co.melrenex.pinkbird.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;

public class RecoveryDialog_ViewBinding implements Unbinder {

  private RecoveryDialog target;

  private View cancelBtnView;

  private View restoreBtnView;

  public RecoveryDialog_ViewBinding(final RecoveryDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if the layout lacks this id, and
    // castView throws if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_cancel_btn, "field 'tvCancelBtn' and method 'onBtnClick'");
    target.tvCancelBtn = Utils.castView(view, R.id.tv_cancel_btn, "field 'tvCancelBtn'", TextView.class);
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_restore_btn, "field 'tvRestoreBtn' and method 'onBtnClick'");
    target.tvRestoreBtn = Utils.castView(view, R.id.tv_restore_btn, "field 'tvRestoreBtn'", TextView.class);
    restoreBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    RecoveryDialog target = this.target;
    // Clearing target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCancelBtn = null;
    target.tvRestoreBtn = null;

    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    restoreBtnView.setOnClickListener(null);
    restoreBtnView = null;
  }
}

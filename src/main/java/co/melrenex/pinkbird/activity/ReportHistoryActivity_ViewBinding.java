/*
 * Assigns the history list field of ReportHistoryActivity from source after the parent binding
 * runs; a layout without that id as a RecyclerView fails at the lookup.
 */
package co.melrenex.pinkbird.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;

public class ReportHistoryActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ReportHistoryActivity target;

  public ReportHistoryActivity_ViewBinding(ReportHistoryActivity target, View source) {
    super(target, source);
    this.target = target;

    target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rvHistory, "field 'rvHistory'", RecyclerView.class);
  }
}

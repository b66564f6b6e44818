/*
 * Connects the view fields of RecoveryActivity to the views of the inflated layout. The
 * constructor first lets the parent binding handle the shared fields and keeps the target, then
 * looks up each id in source and assigns it, checking the type where the field needs one. Each
 * lookup is required, so a layout missing any of these ids fails here, and the quoted field name
 * labels that failure.
 */
package co.melrenex.pinkbird.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;

public class RecoveryActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RecoveryActivity target;

  public RecoveryActivity_ViewBinding(RecoveryActivity target, View source) {
    super(target, source);
    this.target = target;

    target.ivTopBgPic = Utils.findRequiredViewAsType(source, R.id.ivTopBgPic, "field 'ivTopBgPic'", ImageView.class);
    target.vBottomArea = Utils.findRequiredView(source, R.id.vBottomArea, "field 'vBottomArea'");
    target.tvRightsAnnounceYear = Utils.findRequiredViewAsType(source, R.id.tvRightsAnnounceYear, "field 'tvRightsAnnounceYear'", TextView.class);
    target.pbProgressBar = Utils.findRequiredViewAsType(source, R.id.pbProgressBar, "field 'pbProgressBar'", ProgressBar.class);
    target.rollingIcon = Utils.findRequiredViewAsType(source, R.id.rollingIcon, "field 'rollingIcon'", ImageView.class);
    target.tvRecoveryLabel = Utils.findRequiredViewAsType(source, R.id.tvRecoveryLabel, "field 'tvRecoveryLabel'", TextView.class);
    target.tvPercentValue = Utils.findRequiredViewAsType(source, R.id.tvPercentValue, "field 'tvPercentValue'", TextView.class);
  }
}

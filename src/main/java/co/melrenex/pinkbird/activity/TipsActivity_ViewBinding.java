/*
 * Binds TipsActivity's tip icon, title, content text and container layout to its fields by id.
 * Each lookup fails with its field description if the view is missing or is not of the expected
 * type, and no click handlers are set.
 */
package co.melrenex.pinkbird.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import co.melrenex.pinkbird.R;

public class TipsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private TipsActivity target;

  @UiThread public TipsActivity_ViewBinding(TipsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTipIconIv = Utils.findRequiredViewAsType(source, R.id.tip_icon, "field 'mTipIconIv'", ImageView.class);
    target.mTipTitleTv = Utils.findRequiredViewAsType(source, R.id.tips_title_tv, "field 'mTipTitleTv'", TextView.class);
    target.mTipContentTv =
        Utils.findRequiredViewAsType(source, R.id.tips_content_tv, "field 'mTipContentTv'", TextView.class);
    target.mTipsLayout = Utils.findRequiredViewAsType(source, R.id.tips_layout, "field 'mTipsLayout'", RelativeLayout.class);
  }
}

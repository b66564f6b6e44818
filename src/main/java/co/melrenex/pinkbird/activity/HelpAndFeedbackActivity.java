/*
 * Shows the help and feedback screen, whose two entries open Instabug's chat list or its
 * new-feedback form. On each resume it asks Instabug for the unread message count. It shows that
 * count as a numbered pink badge, or hides the badge when there is none.
 */
package co.melrenex.pinkbird.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.nekocode.badge.BadgeDrawable;

import butterknife.BindView;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;
import app.util.UiHelper;
import app.util.UiUtils;

import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationMode;
import com.prolificinteractive.materialcalendarview.LocaleConfig;

public class HelpAndFeedbackActivity extends BaseActivity {

  @BindView(R.id.tvOnlineService) TextView tvOnlineService;
  @BindView(R.id.tvSuggestion) TextView tvSuggestion;
  @BindView(R.id.tvFeedbackUnreadMsg) TextView tvFeedbackUnreadMsg;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    toolbarTitleTv.setText(R.string.text_feedback_and_help);
  }

  @Override protected void onResume() {
    super.onResume();
    // Read on every resume, so the badge reflects messages read in the chat list once the user
    // comes back.
    int msgCount = Instabug.getUnreadMessagesCount();
    if (msgCount > 0) {
      float padding = UiUtils.INSTANCE.getDimen(R.dimen.red_dot_text_padding);
      // badge drawable showing the unread message count
      BadgeDrawable shape = new BadgeDrawable.Builder()
          .type(BadgeDrawable.TYPE_NUMBER)
          .badgeColor(UiHelper.getColor(R.color.pinkBase))
          .number(msgCount)
          .padding(padding, padding, padding, padding, padding)
          .build();
      tvFeedbackUnreadMsg.setBackground(shape);
      tvFeedbackUnreadMsg.setVisibility(View.VISIBLE);
    } else {
      tvFeedbackUnreadMsg.setVisibility(View.GONE);
    }
  }

  @OnClick({ R.id.tvOnlineService, R.id.tvSuggestion }) void onClickView(View v) {
    // Applied before each invocation so that Instabug's screens use the app's current locale
    // setting.
    Instabug.setLocale(LocaleConfig.getAppLocale());
    switch (v.getId()) {
      case R.id.tvOnlineService:
        // Hidden at once as the chats open; the next onResume shows it again if unread messages
        // remain.
        tvFeedbackUnreadMsg.setVisibility(View.GONE);
        Instabug.invoke(InstabugInvocationMode.CHATS_LIST);
        break;
      case R.id.tvSuggestion:
        Instabug.invoke(InstabugInvocationMode.NEW_FEEDBACK);
      default:
        break;
    }
  }

  @Override int getLayoutId() {
    return R.layout.activity_help_and_feedback;
  }
}

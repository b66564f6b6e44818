/*
 * Empty-state screen whose record button opens MainActivity with a "tab" extra of 1.
 */
package co.melrenex.pinkbird.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;

public class ReportEmptyFragment extends BaseFragment {

    @BindView(R.id.tv_record_btn)
    TextView tvRecordBtn;

    @OnClick(R.id.tv_record_btn)
    void onRecordBtnClicked(View view) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // The value 1 matches the tab index ReportFragment passes to selectTab when it is already
        // hosted by MainActivity.
        intent.putExtra("tab", 1);
        startActivity(intent);
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_report_empty;
    }
}

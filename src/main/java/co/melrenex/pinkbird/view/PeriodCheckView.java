/*
 * Builds a title, a horizontal radio group of two buttons with fixed ids, and a state text, and
 * forwards button clicks to one listener. The view is itself each button's click listener and
 * passes on the clicked view's id, so callers compare against 100 and 110. checkButton goes
 * through the group's check, which sets the selection without a click, so it does not reach the
 * listener.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.melrenex.pinkbird.R;

/**
 * "Period started?" row: a yes button (id 100) and a no button (id 110) above a state text. A tap
 * reports the tapped button's id; checkButton only shows a state and reports nothing.
 */
public class PeriodCheckView extends LinearLayout implements View.OnClickListener {

    public interface OnPeriodRadioBtnClickListener {
        void onPeriodRadioBtnClick(int id);
    }

    private RadioGroup radioGroup;
    private TextView stateText;
    private OnPeriodRadioBtnClickListener listener;

    public PeriodCheckView(Context context) {
        this(context, null);
    }

    public PeriodCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeriodCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setupViews(context);
    }

    private void setupViews(Context context) {
        TextView title = new TextView(context);
        title.setText(R.string.period_started_text);
        addView(title);

        radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        radioGroup.addView(createButton(context, 100, R.string.yes));
        radioGroup.addView(createButton(context, 110, R.string.no));
        addView(radioGroup);

        stateText = new TextView(context);
        addView(stateText);
    }

    private RadioButton createButton(Context context, int id, int textRes) {
        RadioButton button = new RadioButton(context);
        // Ids are set by hand so the group can check buttons by id and the listener can tell them
        // apart; they must differ within the group.
        button.setId(id);
        button.setText(textRes);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View view) {
        // Clicks before a listener is set are dropped, but the radio still changes its checked
        // state.
        if (listener != null) {
            listener.onPeriodRadioBtnClick(view.getId());
        }
    }

    public void checkButton(int id) {
        radioGroup.check(id);
    }

    public void setOnPeriodRadioBtnClickListener(OnPeriodRadioBtnClickListener listener) {
        this.listener = listener;
    }

    public void setStateText(String text) {
        stateText.setText(text);
    }
}

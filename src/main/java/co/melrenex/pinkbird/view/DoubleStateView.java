/*
 * Builds its whole view tree in code: a vertical stack of a title above a row of two equal-width
 * columns, each showing a state above its label. Callers fill it through setTitle and the two side
 * setters. Those setters send the state text through the static setStateText, so the important
 * flag picks the colour. PeriodStateView reuses the same helper for its rows.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.melrenex.pinkbird.R;

/**
 * Report card with a title over two side-by-side label/value columns; an important value is
 * drawn in red.
 */
public class DoubleStateView extends LinearLayout {
    /**
     * The five text views are kept so the setters can update them after construction; each is
     * created once in the constructor.
     */
    private TextView titleText;
    private TextView leftLabelText;
    private TextView leftStateText;
    private TextView rightLabelText;
    private TextView rightStateText;

    public DoubleStateView(Context context) {
        this(context, null);
    }

    public DoubleStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        addView(titleText);
        LinearLayout columns = new LinearLayout(context);
        columns.setOrientation(HORIZONTAL);
        leftLabelText = new TextView(context);
        leftStateText = new TextView(context);
        rightLabelText = new TextView(context);
        rightStateText = new TextView(context);
        // Width 0 with weight 1 on both columns splits the row into equal halves whatever the text
        // lengths, so the two values stay aligned under the title.
        columns.addView(createColumn(context, leftLabelText, leftStateText), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        columns.addView(createColumn(context, rightLabelText, rightStateText), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(columns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private LinearLayout createColumn(Context context, TextView label, TextView state) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        // The state is added first, so it sits above its label in the column.
        column.addView(state);
        column.addView(label);
        return column;
    }

    /**
     * An important state is drawn in red, any other in the usual dark text colour.
     */
    static void setStateText(TextView view, String text, boolean important) {
        view.setText(text);
        // The flag only picks between two colour resources, so calling again with false restores
        // the dark colour after an important value was shown.
        view.setTextColor(ContextCompat.getColor(view.getContext(), important ? R.color.app_red : R.color.c_black_33));
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setLeftStateText(String label, String state, boolean important) {
        leftLabelText.setText(label);
        setStateText(leftStateText, state, important);
    }

    public void setRightStateText(String label, String state, boolean important) {
        rightLabelText.setText(label);
        setStateText(rightStateText, state, important);
    }
}

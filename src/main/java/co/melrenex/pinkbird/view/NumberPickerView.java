package co.melrenex.pinkbird.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Wheel picker for a range of numbers or labels; values and listeners are those of
 * NumberPicker, and the wheel does not wrap around.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus on the inner text field, so the keyboard never opens and values change only
        // by scrolling or tapping.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }
}

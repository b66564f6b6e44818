/*
 * getItemOffsets and onDraw both use the drawable's intrinsic height, so the space reserved under
 * each item matches the divider drawn there. When ContextCompat returns no drawable, no space is
 * reserved and nothing is drawn.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a divider below every item; the item's bottom offset is the
 * drawable's intrinsic height, so the divider never overlaps the content.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Context context, int drawableResId) {
        divider = ContextCompat.getDrawable(context, drawableResId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For example, a drawable 2 pixels high adds 2 pixels below each item.
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Each attached child, the last one included, gets a divider spanning its left to right
        // edge.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}

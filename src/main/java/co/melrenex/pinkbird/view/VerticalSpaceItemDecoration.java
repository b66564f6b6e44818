/*
 * Adds a fixed gap below each RecyclerView item by reserving space at the bottom of every item's
 * offsets.
 */
package co.melrenex.pinkbird.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom is set, so the last item also gets the gap; the value is used as
            // given, typically in pixels.
            outRect.bottom = verticalSpaceHeight;
        }
    }

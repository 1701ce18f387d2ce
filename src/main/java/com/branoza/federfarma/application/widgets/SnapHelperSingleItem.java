/*
 * A snap helper for a linear list that, on a fling, picks either the first or the last visible
 * item as the target based on horizontal speed. It returns -1 to decline snapping.
 */
package com.branoza.federfarma.application.widgets;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SnapHelperSingleItem extends LinearSnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Returning -1 means no snap target, so the fling proceeds without snapping.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return -1;
        }
        View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return -1;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

        // This default position from the current snap view survives only when neither velocity
        // branch below applies.
        int position = layoutManager.getPosition(currentView);
        // fast forward fling snaps to the last visible item, slower ones to the first
        if (velocityX > 400) {
            position = lastVisibleItem;
        } else if (velocityX < 400) {
            position = firstVisibleItem;
        }
        // The visible-position lookups return -1 when no item is visible.
        if ( position==-1) {
            return -1;
        }
        return position;
    }
}

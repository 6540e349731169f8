package com.braredor.common.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the items of a grid (by its spans and rows) or of a list laid out in the
 * given orientation. The two spacings are in dp: horizontal between columns or list items side by
 * side, vertical between rows or stacked items. The outer edges get spacing only when the matching
 * border is turned on.
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int horizontalSpace;
    private final int verticalSpace;
    private boolean drawBorderLeftAndRight;
    private boolean drawBorderTopAndBottom;

    /**
     * @param orientation RecyclerView.HORIZONTAL or RecyclerView.VERTICAL, for a layout manager that
     *                    does not tell its own (a LinearLayoutManager does; a grid goes by spans)
     */
    public ItemDecoration(Context context, int orientation, float horizontalSpaceDp, float verticalSpaceDp) {
        this.orientation = orientation;
        this.horizontalSpace = DisplayUtils.dip2px(context, horizontalSpaceDp);
        this.verticalSpace = DisplayUtils.dip2px(context, verticalSpaceDp);
    }

    public void setDrawBorderLeftAndRight(boolean drawBorderLeftAndRight) {
        this.drawBorderLeftAndRight = drawBorderLeftAndRight;
    }

    public void setDrawBorderTopAndBottom(boolean drawBorderTopAndBottom) {
        this.drawBorderTopAndBottom = drawBorderTopAndBottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int spanCount = gridLayoutManager.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
            int column = lookup.getSpanIndex(position, spanCount);
            int row = lookup.getSpanGroupIndex(position, spanCount);
            // Each column gives up the same width, so the cells stay equal.
            if (drawBorderLeftAndRight) {
                outRect.left = horizontalSpace - column * horizontalSpace / spanCount;
                outRect.right = (column + 1) * horizontalSpace / spanCount;
            } else {
                outRect.left = column * horizontalSpace / spanCount;
                outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
            }
            if (drawBorderTopAndBottom) {
                outRect.top = row == 0 ? verticalSpace : 0;
                outRect.bottom = verticalSpace;
            } else {
                outRect.top = row == 0 ? 0 : verticalSpace;
            }
            return;
        }
        // The same decoration stays on when a screen swaps its grid for a list.
        int listOrientation = layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).getOrientation() : orientation;
        boolean first = position == 0;
        boolean last = position == state.getItemCount() - 1;
        if (listOrientation == RecyclerView.HORIZONTAL) {
            outRect.left = first ? (drawBorderLeftAndRight ? horizontalSpace : 0) : horizontalSpace;
            outRect.right = last && drawBorderLeftAndRight ? horizontalSpace : 0;
            outRect.top = drawBorderTopAndBottom ? verticalSpace : 0;
            outRect.bottom = drawBorderTopAndBottom ? verticalSpace : 0;
        } else {
            outRect.top = first ? (drawBorderTopAndBottom ? verticalSpace : 0) : verticalSpace;
            outRect.bottom = last && drawBorderTopAndBottom ? verticalSpace : 0;
            outRect.left = drawBorderLeftAndRight ? horizontalSpace : 0;
            outRect.right = drawBorderLeftAndRight ? horizontalSpace : 0;
        }
    }
}

/*
 * Reserves space under each list row in getItemOffsets and paints a divider-coloured rectangle
 * into that space in onDraw. Both consult hasDivider, so a row that gets no space also gets no
 * line. The two flags are set through chained setters. Offsets are only recomputed on layout, so
 * the flags belong before the list lays out.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;

/**
 * A line under each row of a vertical list, height px high, starting leftInset px from the left.
 * The first or the last row can be left without it.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int leftInset;
    private final int height;
    private final Paint paint = new Paint();
    private boolean firstNoDiv;
    private boolean lastNoDiv;

    public DividerDecoration(Context context, int leftInset, int height) {
        this.leftInset = leftInset;
        this.height = height;
        paint.setColor(ContextCompat.getColor(context, R.color.divider_line));
    }

    public DividerDecoration setFirstNoDIV(boolean firstNoDiv) {
        this.firstNoDiv = firstNoDiv;
        return this;
    }

    /** The same as setFirstNoDIV. */
    public DividerDecoration setFirstNot(boolean firstNoDiv) {
        return setFirstNoDIV(firstNoDiv);
    }

    public DividerDecoration setLastNoDIV(boolean lastNoDiv) {
        this.lastNoDiv = lastNoDiv;
        return this;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // A row being removed or not yet bound has no adapter position, so it gets neither space
        // nor a line.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (firstNoDiv && position == 0) {
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Example: with lastNoDiv and 10 items, position 9 has no divider. With no adapter the
        // last-row rule is skipped.
        return !(lastNoDiv && adapter != null && position == adapter.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftInset;
        // Lines run from the left padding plus the inset to the right padding edge; padding 16 and
        // inset 72 start the line at x 88.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            // Drawn below the child's bottom margin, so the line fills exactly the height
            // getItemOffsets added beneath the row.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}

/*
 * Item decoration for a vertical theme grid. Position 0 gets wide side margins and a small bottom
 * gap. Every other item gets a quarter-space top and bottom gap, with side margins chosen by its
 * position modulo spanCount. In HORIZONTAL mode no offsets are set beyond what the superclass call
 * leaves.
 */
package com.ixtafen.color.crystal.tinting.game.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public class ThemeGridSpaceDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int mOrientation;
    private int spanCount;
    private int mSpace;

    public ThemeGridSpaceDecoration(int spanCount,int space) {
        this(spanCount,space, VERTICAL);
    }

    public ThemeGridSpaceDecoration(int spanCount,int space, int orientation) {
        this.spanCount = spanCount;
        mSpace = space;
        mOrientation = orientation;
    }

    public int getSpace() {
        return mSpace;
    }


    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        if (mOrientation == VERTICAL) {

            // Position 0 is handled apart from the modulo pattern, so item 1 is the first to count
            // as a left-edge item.
            if (childAdapterPosition == 0) {
                outRect.left = mSpace;
                outRect.right = mSpace;
                outRect.bottom = mSpace / 4;
            } else {
                // With more than two spans, items at remainder 0 get no side offsets here.
                if (spanCount > 2) {
                    if (childAdapterPosition % spanCount == 1) {
                        outRect.left = mSpace;
                        outRect.right = mSpace / 4;
                    } else if (childAdapterPosition % spanCount != 0) {
                        outRect.left = mSpace / 2;
                        outRect.right = mSpace / 4;
                    }
                } else {
                    // Example with spanCount 2 and space 16: odd positions get left 16 and right
                    // 4, and even positions above 0 get left 4 and right 16, so the outer edges
                    // get full space and the gap in the middle is 8.
                    if (childAdapterPosition % spanCount == 1) {
                        outRect.left = mSpace;
                        outRect.right = mSpace / 4;
                    } else if (childAdapterPosition % spanCount == 0) {
                        outRect.left = mSpace / 4;
                        outRect.right = mSpace;
                    } else {
                        outRect.left = mSpace / 4;
                        outRect.right = mSpace/ 4;
                    }
                }

                outRect.top = mSpace / 4;
                outRect.bottom = mSpace / 4;
            }

        }
    }
}

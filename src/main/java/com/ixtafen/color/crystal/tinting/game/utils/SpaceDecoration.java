/*
 * Item decoration that pads every item of a RecyclerView by one fixed space. Only the first item
 * also gets the leading edge, so the spacing between neighbours stays a single space wide instead
 * of doubling.
 */
package com.ixtafen.color.crystal.tinting.game.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int mOrientation;
    private int mSpace;

    public SpaceDecoration(int space) {
        this(space, VERTICAL);
    }

    public SpaceDecoration(int space, int orientation) {
        mSpace = space;
        mOrientation = orientation;
    }

    public int getSpace() {
        return mSpace;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        if (mOrientation == VERTICAL) {
            outRect.left = (childAdapterPosition == 0 ? mSpace : 0);
            outRect.right = mSpace;
            outRect.bottom = mSpace;
            outRect.top = mSpace;
        } else {
            outRect.top = (childAdapterPosition == 0 ? mSpace : 0);
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
        }
    }
}

/*
 * Binds a list of SVG shape beans to RecyclerView rows, each drawing one filled path plus a text
 * label taken from the bean's tip. Adapter-wide flags for selection, number display, number alpha
 * and one hidden position are read by the holder whenever it draws. The setters only store the new
 * values and never notify, so a caller must follow them with one of the notify methods or a full
 * rebind for rows on screen to change. The two notify helpers update a visible holder in place and
 * fall back to notifyItemChanged when no bound holder is found.
 */
package com.ixtafen.color.crystal.tinting.game.ui.adapter;

import android.content.Context;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.config.Constants;
import com.ixtafen.color.crystal.tinting.game.ui.view.FragmentPolyView;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;

import java.util.List;

public class FragmentPolyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int SELECT_ALPHA = Constants.ALPHA_70;
    private final List<SvgBaseBean> mPoints;
    private final Context mContext;
    /**
     * Selection dims the path and recolors the label, while either number flag shows the label.
     */
    private boolean isSelect = false, isDisplayNumber = true, isDisplayNumberAnim = false;
    /**
     * Adapter positions are never negative, so -1 means that no row is hidden.
     */
    private int mInvisiblePosition = -1;
    /**
     * Stored on a 0 to 255 scale and converted to a view alpha in displayNumber.
     */
    private int mDisplayNumberAlpha = 0xff;

    public FragmentPolyAdapter(Context context, List<SvgBaseBean> splitBeans) {
        this.mContext = context;
        this.mPoints = splitBeans;
    }

    @Override
    public int getItemCount() {
        return mPoints.size();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_lowpoly_view, parent, false));
    }

    /**
     * A holder that is on screen only has its label visibility and alpha refreshed, which avoids a
     * full rebind; otherwise the row is marked changed so the next bind picks up the flags.
     */
    public void notifyChangeNumber(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // The size check keeps a stale position from reaching displayNumber on a holder whose bean
        // is gone.
        if (holder != null && holder instanceof ItemHolder && position < mPoints.size()) {
            ((ItemHolder) holder).displayNumber();
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * Passing removePath as true redraws the path and label with the current selection state;
     * visibility is refreshed either way.
     */
    public void notifyChangeViewHolder(RecyclerView recyclerView, int position, boolean removePath) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null && holder instanceof ItemHolder && position < mPoints.size()) {
            SvgBaseBean bean = mPoints.get(position);
            if (removePath) {
                ((ItemHolder) holder).drawPath(bean.getPath(), bean.getBaseGradient(), bean.getTip());
            }
            ((ItemHolder) holder).setVisibility(mInvisiblePosition == position ? View.INVISIBLE : View.VISIBLE);
        } else {
            notifyItemChanged(position);
        }
    }

    public void setDisplayNumber(boolean display_number) {
        this.isDisplayNumber = display_number;
    }

    public void setDisplayNumberAnim(boolean isDisplayNumberAnim) {
        this.isDisplayNumberAnim = isDisplayNumberAnim;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The bean is fetched before the type check, so a position outside the list throws even
        // for a foreign holder type.
        SvgBaseBean bean = mPoints.get(position);
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).setVisibility(mInvisiblePosition == position ? View.INVISIBLE : View.VISIBLE);
            ((ItemHolder) holder).drawPath(bean.getPath(), bean.getBaseGradient(), bean.getTip());
            ((ItemHolder) holder).displayNumber();
        }
    }

    public void setInvisiblePosition(int invisiblePosition) {
        mInvisiblePosition = invisiblePosition;
    }

    public void setDisplayNumberAlpha(int displayNumberAlpha) {
        mDisplayNumberAlpha = displayNumberAlpha;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        FragmentPolyView itemLowPolyView;
        TextView posTv;

        private ItemHolder(View itemView) {
            super(itemView);
            itemLowPolyView = itemView.findViewById(R.id.ilpv);
            posTv = itemView.findViewById(R.id.tv_pos);
        }

        /**
         * Skips the call when the row already has that visibility.
         */
        private void setVisibility(int visibility) {
            if (itemView.getVisibility() != visibility) {
                itemView.setVisibility(visibility);
            }
        }

        private void displayNumber() {
            if (isDisplayNumber || isDisplayNumberAnim) {
                // Maps 0 to 255 onto 0 to 1, so 0xff gives 1.0 and 128 gives about 0.5.
                posTv.setAlpha(mDisplayNumberAlpha / 255f);
                posTv.setVisibility(View.VISIBLE);
            } else {
                posTv.setVisibility(View.GONE);
            }
        }

        private void drawPath(Path path, BaseGradient gradient, String number) {
            // Selected items draw the path at alpha 76 out of 255, which is roughly 30 percent,
            // and unselected ones are fully opaque.
            int alpha = isSelect ? 76 : 0xff;
            itemLowPolyView.reDraw(path, gradient, alpha);
            // 0xff << 24 is opaque black as an ARGB int, and selection adds SELECT_ALPHA to that
            // value.
            posTv.setTextColor(isSelect ? (0xff << 24) + SELECT_ALPHA : 0xff << 24);
            posTv.setText(number);
        }

        public View getFragmentPolyView() {
            return itemLowPolyView;
        }
    }
}

/*
 * Stand-in for the maker's native-ad library: the adapter that mixes ad cells into a list.
 * Offline there is never an ad, so it is an exact pass-through of the wrapped adapter: count,
 * types, ids, holders and binding go to the child, positions map one to one, and every change
 * the child announces is announced again by the wrapper.
 */
package com.ixtafen.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class NativeAdWrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter child;

    private NativeAdWrapAdapter(RecyclerView.Adapter<?> child) {
        this.child = child;
        setHasStableIds(child.hasStableIds());
        child.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(fromChildAdapterPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(fromChildAdapterPosition(positionStart), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(fromChildAdapterPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(fromChildAdapterPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromChildAdapterPosition(fromPosition + i), fromChildAdapterPosition(toPosition + i));
                }
            }
        });
    }

    /** No ad cells are ever placed, so no position holds an ad. */
    public boolean isAd(int position) {
        return false;
    }

    public int toChildAdapterPosition(int wrapped) {
        return wrapped;
    }

    public int fromChildAdapterPosition(int child) {
        return child;
    }

    @Override
    public int getItemCount() {
        return child.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return child.getItemViewType(toChildAdapterPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return child.getItemId(toChildAdapterPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return child.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        child.onBindViewHolder(holder, toChildAdapterPosition(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        child.onBindViewHolder(holder, toChildAdapterPosition(position), payloads);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        child.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return child.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        child.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        child.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        child.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        child.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Collects where ad cells would go (layout, size, first offset, banner list). With no ad on
     * hand none is placed, and create() inflates nothing.
     */
    public static class Builder {
        private final RecyclerView.Adapter<?> child;

        public Builder(Activity activity, RecyclerView.Adapter<?> child, @LayoutRes int adLayout) {
            this.child = child;
        }

        public Builder topBanner() {
            return this;
        }

        public Builder startOffset(int offset) {
            return this;
        }

        public Builder adLayoutParams(RecyclerView.LayoutParams params) {
            return this;
        }

        public NativeAdWrapAdapter create() {
            return new NativeAdWrapAdapter(child);
        }
    }
}

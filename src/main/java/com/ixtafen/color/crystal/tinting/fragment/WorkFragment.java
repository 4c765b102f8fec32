/*
 * Shows the host activity's play list as a grid of saved works and passes taps back to the host.
 * The host is picked up in onAttach. This fragment registers itself as the host's work agent in
 * onInitListener and clears that on detach, so while attached the host can push onUpdateAll and
 * onNotifyItemImage. The adapter is built in onInitView over the same list object the host
 * returned, but it is set on the RecyclerView only in onLazyData.
 */
package com.ixtafen.color.crystal.tinting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.adapter.MyWorkAdapter;
import com.ixtafen.color.crystal.tinting.base.fragment.BaseV4Fragment;
import com.ixtafen.color.crystal.tinting.game.ui.anim.OnDrawableStateListener;
import com.ixtafen.color.crystal.tinting.listener.MainIView;
import com.ixtafen.color.crystal.tinting.listener.OnItemClickListener;
import com.ixtafen.color.crystal.tinting.listener.OnMyWorkFragmentAgent;
import com.ixtafen.color.crystal.tinting.model.SvgListInfoBean;
import com.zaldelia.utils.ScreenUtils;

import java.util.List;

/**
 * "My works" tab: the saved works, newest first, from the host's live play list.
 */
public class WorkFragment extends BaseV4Fragment implements OnMyWorkFragmentAgent, OnItemClickListener {
    /**
     * Three columns when ScreenUtils.isPad() is true, two otherwise; fixed once, when the class
     * loads.
     */
    public final static int SPAN_COUNT = ScreenUtils.isPad() ? 3 : 2;
    /**
     * 8 dp converted to pixels once at class load, used as the grid's left and right padding.
     */
    public final static int SPACING = (int) ScreenUtils.dip2px(8);
    private MainIView mMainIView;
    private RecyclerView mRecyclerView;
    private View mNullView;
    private List<SvgListInfoBean> mPlayList;
    private MyWorkAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainIView) {
            mMainIView = (MainIView) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mMainIView != null) {
            // Stops the host from calling this fragment once it is detached.
            mMainIView.setOnMyWorkFragmentAgent(null);
        }
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_work, container, false);
    }

    @Override
    protected void onFindView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mNullView = findViewById(R.id.ll_null);
    }

    @Override
    protected void onInitView() {
        mPlayList = mMainIView.getPlayList();
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, SPAN_COUNT));
        // Cells are (screen width - 2 * SPACING) / SPAN_COUNT wide, so the padding takes the rest.
        mRecyclerView.setPadding(SPACING, 0, SPACING, 0);
        // With clipping off, items scroll through the side padding instead of being cut at its
        // edge.
        mRecyclerView.setClipToPadding(false);
        // The adapter and the fragment read the same mPlayList. The fragment is passed as the
        // click listener, so taps come back to onClickItem.
        mAdapter = new MyWorkAdapter(mContext, mPlayList, this);
    }

    @Override
    protected void onInitListener() {
        if (mMainIView != null) {
            mMainIView.setOnMyWorkFragmentAgent(this);
        }
    }

    @Override
    protected void onLazyData() {
        mRecyclerView.setAdapter(mAdapter);
        // Only here is the adapter attached; the empty view is then shown or hidden to match the
        // list.
        checkNull();
    }

    private void checkNull() {
        mNullView.setVisibility(mPlayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUpdateAll() {
        // The empty view is checked again because the list may have turned empty or non-empty
        // since the last check.
        mAdapter.notifyDataSetChanged();
        checkNull();
    }

    @Override
    public void onNotifyItemImage(int position) {
        // Rebinds the image of one holder only, the range position to position, without a full
        // refresh.
        mAdapter.upHolderImage(mRecyclerView, position, position);
    }

    @Override
    public void onClickItem(int position) {
        // Without a host there is nowhere to open the work, so the tap is dropped.
        if (mMainIView == null) {
            return;
        }
        SvgListInfoBean bean = mPlayList.get(position);
        // Uses imagePath, or srcImagePath when imagePath is null or empty.
        String imagePath = TextUtils.isEmpty(bean.imagePath) ? bean.srcImagePath : bean.imagePath;
        // The holder's image info and this listener let the host animate from the cell: the cell's
        // image is hidden while the host's drawable shows and made visible again when it is
        // dismissed.
        mMainIView.onClickSvgInfo("work", bean.imageCode, bean.path, imagePath, bean.configCode,
                bean.isBuy, bean.canVideo, bean.isFree, position,
                mAdapter.getPositionHolderImageInfo(mRecyclerView, position), new OnDrawableStateListener() {
                    @Override
                    public void onShowDrawable(int pos) {
                        mAdapter.notifyImageVisibility(mRecyclerView, pos, View.INVISIBLE);
                    }

                    @Override
                    public void onDismissDrawable(int pos) {
                        mAdapter.notifyImageVisibility(mRecyclerView, pos, View.VISIBLE);
                    }
                });
    }
}

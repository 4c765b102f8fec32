/*
 * Drives a home screen list with several kinds of section; each IndexHomeInfo's viewType picks
 * both the layout inflated in onCreateViewHolder and the holder class built in onGetHolder. Only
 * image cards (type 2) are filled per item. The top carousel and the horizontal theme list get
 * child adapters instead, and those can arrive before or after their holder exists: the setters
 * store the adapter and attach it to any RecyclerView a holder has already captured, while holder
 * initialization attaches whichever adapter is already stored. An image card loads a local file
 * through Glide when one can be resolved, or else asks a lazily created FileDownloader for it. The
 * download's onSuccess matches the file name back to a holder by item tag and loads the downloaded
 * path.
 */
package com.ixtafen.color.crystal.tinting.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.data.dao.CachedImageRepository;
import com.ixtafen.color.crystal.tinting.data.entity.CachedImage;
import com.ixtafen.color.crystal.tinting.data.entity.ThemeInfo;
import com.ixtafen.color.crystal.tinting.game.util.ActivityGuard;
import com.ixtafen.color.crystal.tinting.game.util.ViewAnimator;
import com.ixtafen.color.crystal.tinting.model.IndexHomeInfo;
import com.ixtafen.color.crystal.tinting.model.IndexImageInfo;
import com.ixtafen.color.crystal.tinting.ui.ViewPagerRecyclerView;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.ResourcePaths;
import com.tjbaobao.framework.base.BaseRecyclerAdapter;
import com.tjbaobao.framework.ui.BaseRecyclerView;
import com.tjbaobao.framework.ui.base.BaseImageView;
import com.tjbaobao.framework.utils.DeviceUtil;
import com.tjbaobao.framework.utils.FileDownloader;
import com.tjbaobao.framework.utils.FileUtil;
import com.tjbaobao.framework.utils.Tools;

import java.util.List;

public class IndexHomeNewAdapter extends BaseRecyclerAdapter implements FileDownloader.OnFileDownloadListener {
    private Context context;
    private FileDownloader fileDownloader;
    /**
     * Child adapters kept here so a top or more-themes holder created after the setter call can
     * still attach them in onInitView.
     */
    private RecyclerView.Adapter topAdapter,moreThemeAdapter;
    private OnMoreClickListener listener;
    /**
     * Captured by the last initialized top and more-themes holders; the setters use these to
     * attach an adapter to a holder that already exists, and they stay null until such a holder is
     * created.
     */
    private RecyclerView topRecyclerView,moreThemeRecyclerView;
    /**
     * Pixel sizes computed once at class load; edgeSpacing pads the outer edges of the card grid
     * and the first theme item, innerSpacing is split between neighbouring theme items.
     */
    private static final int edgeSpacing=Tools.dpToPx(8);
    private static final int innerSpacing=Tools.dpToPx(6);
    /**
     * Three columns on tablets, two otherwise; used only to size the square image cards.
     */
    private static int spanCount=Tools.isPad()?3:2;
    @Override
    public void onBindViewHolder(BaseRecyclerView.BaseViewHolder baseViewHolder, Object object, int position) {
        // Every element of infoList is cast to IndexHomeInfo, so the list handed to the
        // constructor must hold only that type.
        bindListItem(baseViewHolder,(IndexHomeInfo) object,position);
    }

    @Override
    protected Object onGetItemTag(Object itemData, int position) {
        // The tag returned here is what findHolder matches against the download key in onSuccess.
        return getImageTag((IndexHomeInfo) itemData,position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Routes the RecyclerView recycle callback to the BaseViewHolder overload below, so
        // recycled image cards have their bitmap cleared.
        onViewRecycled((BaseRecyclerView.BaseViewHolder)holder);
    }

    public IndexHomeNewAdapter(Context context, List<IndexHomeInfo> infoList, int layoutId) {
        super(infoList,layoutId);
        this.context=context;
    }

    public void setListener(OnMoreClickListener listener) {
        this.listener = listener;
    }

    /**
     * 创建新的View
     */
    @Override
    public BaseRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view=null;
        // The viewType numbers here must match those in onGetHolder and the values stored in
        // IndexHomeInfo.viewType.
        switch (viewType){
            case 0: // top
                view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_home_fragment_top_layout,viewGroup,false);
                break;
            case 1: // pager
                view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_home_pager_layout,viewGroup,false);
                break;
            case 2: // image list item
                view=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_activity_item_layout,viewGroup,false);
                break;
            case 3: // more themes title
                view=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_index_more_theme_title,viewGroup,false);
                break;
            case 4: // more themes list
                view=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_index_more_theme_paren,viewGroup,false);
                break;
        }
        return onGetHolder(view,viewType);
    }

    /**
     * 返回某个子数据项的类型
     */
    @Override
    public int getItemViewType(int position) {
        // A position outside the list returns -1, which matches no layout or holder case.
        if(position>=0&&position<infoList.size()){
            return infoList.get(position).viewType;
        }
        return -1;
    }

    public void bindListItem(BaseRecyclerView.BaseViewHolder holder, IndexHomeInfo info, int position){
        // Only type 2 needs per-item binding; the other sections are either static layouts or
        // filled by their own child adapters.
        switch (info.viewType){
            case 2:
                HolderList holderList = (HolderList) holder;
                final IndexImageInfo indexImageInfo = info.imageInfo;
                holderList.cardView.setCardBackgroundColor(indexImageInfo.bgColor);
                // Read on every bind, so a change in subscription state shows up once the cards
                // are rebound.
                boolean isSubscribe= (boolean) GameConfigUtil.IS_SUBSCRIBE.value();
                // The lock badge is hidden when the picture is free, bought or covered by a
                // subscription; otherwise it shows the ad badge if a video can unlock it, or the
                // subscribe badge if not. INVISIBLE keeps the badge's space in the layout.
                if(indexImageInfo.isFree||indexImageInfo.isBuy||isSubscribe){
                    holderList.ivFreeType.setVisibility(View.INVISIBLE);
                }
                else {
                    holderList.ivFreeType.setVisibility(View.VISIBLE);
                    if (indexImageInfo.canVideo) {
                        holderList.ivFreeType.setImageResource(R.drawable.ads_list);
                    }
                    else {
                        holderList.ivFreeType.setImageResource(R.drawable.subscribe_list);
                    }
                }
                if (indexImageInfo.isMoreLayer){
                    holderList.ivLayer.setVisibility(View.VISIBLE);
                }else {
                    holderList.ivLayer.setVisibility(View.INVISIBLE);
                }

                // The text tag is shown only for items that have a tag and no configCode.
                if (indexImageInfo.tag!=null&&indexImageInfo.configCode==null){
                    holderList.tvNewTag.setVisibility(View.VISIBLE);
                    holderList.tvNewTag.setText(indexImageInfo.tag);
                }else {
                    holderList.tvNewTag.setVisibility(View.INVISIBLE);
                }


                // A local load is tried when imagePath is a non-empty, non-http string or when
                // info.path exists on disk; for example, an imagePath starting with "http" and a
                // missing path sends the item to downloadImage instead.
                if((!TextUtils.isEmpty(indexImageInfo.imagePath)&&!indexImageInfo.imagePath.startsWith("http"))
                        ||FileUtil.exists(indexImageInfo.path)
                ){
                    String imagePath=indexImageInfo.imagePath;
                    // Fallback order: keep imagePath if its file exists, else use the cached
                    // record found by imageCode if that file exists, else use info.path if it
                    // exists; if none exist, the original string is still handed to Glide.
                    if (!FileUtil.exists(imagePath)) {
                        if (!TextUtils.isEmpty(indexImageInfo.imageCode)) {
                            CachedImage cachedImage = CachedImageRepository.findByCode(indexImageInfo.imageCode);
                            if (cachedImage != null && FileUtil.exists(cachedImage.path)) {
                                imagePath = cachedImage.path;
                            }
                        }
                        if (!FileUtil.exists(imagePath) && FileUtil.exists(indexImageInfo.path)) {
                            imagePath = indexImageInfo.path;
                        }
                    }
                    if (!TextUtils.isEmpty(imagePath)) {
                        // The resolved path is written back to the item so later binds find an
                        // existing file at once and skip the lookups.
                        indexImageInfo.imagePath = imagePath;
                        // Memory caching is skipped for list cards, while disk caching uses the
                        // RESULT strategy.
                        Glide.with(context).load(imagePath).case_().skipMemoryCache(true).if__10().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holderList.ivImage);
                    }
                }else{
                    // The card keeps whatever it showed before until onSuccess loads the
                    // downloaded file into it.
                    downloadImage(indexImageInfo.name);
                }
                break;
        }
    }

    @Override
    public BaseRecyclerView.BaseViewHolder onGetHolder(View view, int viewType){
        switch (viewType){
            case 0:
                return new HolderTop(view);
            case 1:
                return new PagerViewHolder(view);
            case 2:
                return new HolderList(view);
            case 3:
                return new MoreViewHolder(view);
            case 4:
                return new HolderMoreTheme(view);
        }
        return null;
    }

    @Override
    public void onViewRecycled(BaseRecyclerView.BaseViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof HolderList) {
            ((HolderList) holder).ivImage.setImageBitmap(null);
        }
    }

    /**
     * 下载图片
     */
    private void downloadImage(String imageName){
        // urlName is both the download key and the item tag from getImageTag; onSuccess relies on
        // the two being equal to find the holder again.
        String urlName=ResourcePaths.toFileName(imageName);
        String path= ResourcePaths.getImageDir()+imageName;
        // The downloader is fetched and this adapter is registered as its listener only on the
        // first download, so stopDownload has nothing to stop until a download has started.
        if(fileDownloader==null){
            fileDownloader=FileDownloader.getInstance();
            fileDownloader.setOnFileDownloadListener(this);
        }
        fileDownloader.download(urlName,path);
    }

    protected Object getImageTag(IndexHomeInfo imageInfo,int position){
        // Image cards are tagged with their download file name; every other section keeps the base
        // adapter's tag.
        if(imageInfo.viewType==2){
            return  ResourcePaths.toFileName(imageInfo.imageInfo.name);
        }
        return super.onGetItemTag(imageInfo,position);
    }

    @Override
    public void onFail(String message) {

    }

    @Override
    public void onSuccess(String message, String path) {
        // message carries the urlName passed to download; findHolder maps it back to the holder
        // currently tagged with that name, and any holder that is not an image card is ignored.
        Object object=findHolder(message);
        if(object!=null&&object instanceof HolderList){
            HolderList holderList=(HolderList)object;
            IndexImageInfo indexImageInfo=findImageInfo(message);
            if(indexImageInfo!=null&&context!=null){
                // No Glide request is started once the context's activity is reported destroyed.
                if ( ActivityGuard.isDestroyed(context) ) {
                    return;
                }
                // Unlike bind, this load allows the memory cache.
                Glide.with(context).load(path).case_().skipMemoryCache(false).if__10().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holderList.ivImage);
            }
        }
    }

    private IndexImageInfo findImageInfo(String urlName){
        // Linear scan over type-2 items only; with duplicate names the first match wins, and null
        // is returned when nothing matches.
        for (IndexHomeInfo info:infoList){
            if(info.viewType==2&&ResourcePaths.toFileName(info.imageInfo.name).equals(urlName)){
                return info.imageInfo;
            }
        }
        return null;
    }

    /**
     * PagerView
     */
    public class PagerViewHolder extends BaseRecyclerView.BaseViewHolder{

        PagerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitView(View view) {

        }
    }

    /**
     * ListViewHolder
     */
    public class HolderList extends BaseRecyclerView.BaseViewHolder{
        @BindView(R.id.iv_image) BaseImageView ivImage;
        @BindView(R.id.cv_index) CardView cardView;
        @BindView(R.id.iv_free_type) ImageView ivFreeType;
        @BindView(R.id.iv_layer) ImageView ivLayer;
        @BindView(R.id.ll_index) View ll_index;
        @BindView(R.id.tv_new_tag)
        TextView tvNewTag;

        HolderList(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitView(View view) {
            ButterKnife.bind(this,view);
            ViewAnimator.setPressScale(view,0.94f);
            // Width of a square card. For example, with a 1080 px screen, 2 columns and a density
            // of 3 (edgeSpacing 24, dpToPx(2) = 6): (1080 − 3·24 − 6·2·2) / 2 = 492 px. The cast
            // assumes the card's parent is a FrameLayout.
            int cardWidth = (DeviceUtil.getScreenWidth()-(spanCount+1)*edgeSpacing-Tools.dpToPx(2)*2*spanCount)/spanCount;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardView.getLayoutParams();
            params.width = cardWidth;
            params.height = cardWidth;
            cardView.setLayoutParams(params);
        }
    }

    /**
     * TopViewHolder
     */
    public class HolderTop extends BaseRecyclerView.BaseViewHolder{
        @BindView(R.id.top_recycler_view)
        ViewPagerRecyclerView recyclerView;

        HolderTop(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitView(View view) {
            ButterKnife.bind(this,view);
            // If no top adapter has been set yet, setTopAdapter attaches it later through the
            // captured topRecyclerView.
            if(topAdapter!=null){
                recyclerView.setAdapter(topAdapter);
            }
            topRecyclerView=recyclerView;
        }

    }

    public class HolderMoreTheme extends BaseRecyclerView.BaseViewHolder{
        @BindView(R.id.recycler_view)
        BaseRecyclerView<HolderMoreTheme, ThemeInfo> recyclerView;

        HolderMoreTheme(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitView(View view) {
            ButterKnife.bind(this,view);
            recyclerView.addItemDecoration(new ItemSpacingDecoration());
            if(moreThemeAdapter!=null){
                // The same toListView call is made in setMoreThemeAdapter, so both attach paths
                // configure the list the same way.
                recyclerView.toListView(0, false);
                recyclerView.setAdapter(moreThemeAdapter);
            }
            moreThemeRecyclerView=recyclerView;
        }
    }
    /**
     * The first item gets edgeSpacing on its left and every later item gets half of innerSpacing
     * on each side, so two neighbours end up innerSpacing apart; at a density of 3 that is 9 + 9 =
     * 18 px.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            if (position==0) {
                outRect.left = edgeSpacing;
                outRect.right = innerSpacing/2;
            } else {
                outRect.left = innerSpacing/2;
                outRect.right = innerSpacing/2;
            }
        }
    }

    /**
     * Can be called before or after the top holder exists; see topRecyclerView.
     */
    public void setTopAdapter(RecyclerView.Adapter topAdapter) {
        this.topAdapter = topAdapter;
        if(topRecyclerView!=null){
            topRecyclerView.setAdapter(topAdapter);
        }
    }

    public void setMoreThemeAdapter(RecyclerView.Adapter moreThemeAdapter) {
        this.moreThemeAdapter=moreThemeAdapter;
        if(moreThemeRecyclerView!=null){
            ((BaseRecyclerView) moreThemeRecyclerView).toListView(0, false);
            moreThemeRecyclerView.setAdapter(moreThemeAdapter);
        }
    }

    /**
     * Fired when the more-themes title is tapped.
     */
    public interface OnMoreClickListener{
        void onMoreClick();
    }

    public class MoreViewHolder extends BaseRecyclerView.BaseViewHolder{

        MoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitView(View view) {
            TextView textView=view.findViewById(R.id.tv_more);
            ViewAnimator.setPressScale(textView,0.94f);
            // The listener is read at click time, so setListener may be called after the holder is
            // created; with no listener the tap does nothing.
            textView.setOnClickListener(v -> {
                if(listener!=null){
                    listener.onMoreClick();
                }
            });
        }
    }

    /**
     * Does nothing if no download has been started.
     */
    public void stopDownload(){
        if (fileDownloader!=null){
            fileDownloader.stop();
        }
    }
}

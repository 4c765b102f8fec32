/*
 * Binds a grid of picture cards from a list of IndexImageInfo. Each bind resizes the card when
 * needed, sets the lock, layer and tag badges, then loads a locally resolved image through Glide
 * or starts a download. When the download finishes, onSuccess finds the holder by its file-name
 * tag and loads the downloaded file into it. The first position is special: it keeps its layout
 * size, uses a lighter press scale and caches the source image on disk.
 */
package com.ixtafen.color.crystal.tinting.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.data.dao.CachedImageRepository;
import com.ixtafen.color.crystal.tinting.data.entity.CachedImage;
import com.ixtafen.color.crystal.tinting.game.util.ActivityGuard;
import com.ixtafen.color.crystal.tinting.game.util.ViewAnimator;
import com.ixtafen.color.crystal.tinting.model.IndexImageInfo;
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

public class IndexListAdapter extends BaseRecyclerAdapter implements FileDownloader.OnFileDownloadListener {
    private Context context;
    private FileDownloader fileDownloader;
    /**
     * spacing stays 0 and columnCount keeps its device default (3 on tablets, 2 otherwise) until
     * setGridLayout is called; both are read at every bind.
     */
    private int spacing,columnCount;
    @Override
    public void onBindViewHolder(BaseRecyclerView.BaseViewHolder baseViewHolder, Object object, int position) {
        bindHolder((Holder)baseViewHolder,(IndexImageInfo) object,position);
    }

    @Override
    public BaseRecyclerView.BaseViewHolder onGetHolder(View view, int position) {
        return createHolder(view, position);
    }

    @Override
    protected Object onGetItemTag(Object itemData, int position) {
        return getImageTag((IndexImageInfo) itemData,position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Both recycle callbacks lead to recycleHolder; the cast holds because createHolder only
        // builds Holder.
        recycleHolder((Holder)holder);
    }

    @Override
    public void onViewRecycled(BaseRecyclerView.BaseViewHolder holder) {
        recycleHolder((Holder) holder);
    }

    public IndexListAdapter(Context context, List<IndexImageInfo> infoList, int layoutId) {
        super(infoList,layoutId);
        this.context=context;
        columnCount = Tools.isPad()?3:2;
    }

    /**
     * Affects cards bound after the call; cards already on screen keep their size until they are
     * rebound.
     */
    public void setGridLayout(int spacing, int columnCount) {
        this.spacing = spacing;
        this.columnCount = columnCount;
    }

    /**
     * 绑定holder信息
     */
    public void bindHolder(Holder holder,IndexImageInfo imageInfo,int position){
        // The first item shrinks less when pressed (0.99 against 0.98).
        ViewAnimator.setPressScale(holder.itemView, position == 0 ? 0.99f : 0.98f);
        sizeItemView(holder.itemView, position);

        // Cleared before the new load so a reused holder does not show the old picture meanwhile.
        holder.ivImage.setImageBitmap(null);
        // Tagged with the unresolved imagePath, not the path that is finally loaded.
        holder.itemView.setTag(imageInfo.imagePath);
        holder.cardView.setCardBackgroundColor(imageInfo.bgColor);
        boolean isSubscribe= (boolean) GameConfigUtil.IS_SUBSCRIBE.value();
        if(imageInfo.isFree||imageInfo.isBuy||isSubscribe){
            holder.ivFreeType.setVisibility(View.INVISIBLE);
        }
        else {
            holder.ivFreeType.setVisibility(View.VISIBLE);
            if (imageInfo.canVideo) {
                holder.ivFreeType.setImageResource(R.drawable.ads_list);
            }
            else {
                holder.ivFreeType.setImageResource(R.drawable.subscribe_list);
            }
        }
        if (imageInfo.isMoreLayer){
            holder.ivLayer.setVisibility(View.VISIBLE);
        }else {
            holder.ivLayer.setVisibility(View.INVISIBLE);
        }

        if (imageInfo.tag!=null&&imageInfo.configCode==null){
            holder.tvNewTag.setVisibility(View.VISIBLE);
            holder.tvNewTag.setText(imageInfo.tag);
        }else {
            holder.tvNewTag.setVisibility(View.INVISIBLE);
        }


        // Same fallback order as the home adapter (own path, cached record by imageCode, then
        // info.path), but the resolved path is not stored back, so the lookups run again on every
        // bind.
        if((!TextUtils.isEmpty(imageInfo.imagePath)&&!imageInfo.imagePath.startsWith("http"))
                ||FileUtil.exists(imageInfo.path)
                ){
            String imagePath = imageInfo.imagePath;
            if (!FileUtil.exists(imagePath)) {
                if (!TextUtils.isEmpty(imageInfo.imageCode)) {
                    CachedImage cachedImage = CachedImageRepository.findByCode(imageInfo.imageCode);
                    if (cachedImage != null && FileUtil.exists(cachedImage.path)) {
                        imagePath = cachedImage.path;
                    }
                }
                if (!FileUtil.exists(imagePath) && FileUtil.exists(imageInfo.path)) {
                    imagePath = imageInfo.path;
                }
            }
            if (!TextUtils.isEmpty(imagePath)) {
                // Position 0 keeps the source image in the disk cache, while all other positions
                // keep the transformed result.
                Glide.with(context).load(imagePath).case_().if__10().skipMemoryCache(true).diskCacheStrategy(position == 0 ? DiskCacheStrategy.SOURCE : DiskCacheStrategy.RESULT).into(holder.ivImage);
            }
        }else{
            downloadImage(imageInfo.name);
        }
    }

    private void sizeItemView(View itemView, int position) {
        // Only runs with more than two columns and never for position 0. Example: screen 1080,
        // spacing 24, 3 columns gives (1080 − 48 − 24·2/2) / 3 = 1008 / 3 = 336 px square.
        if (columnCount > 2 && position > 0) {
            int width = (DeviceUtil.getScreenWidth() - spacing * 2 - spacing * (columnCount - 1) / 2) / columnCount;
            int height = (DeviceUtil.getScreenWidth() - spacing * 2 - spacing * (columnCount - 1) / 2) / columnCount;
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);
        }
    }

    public void recycleHolder(Holder holder){
        super.onViewRecycled(holder);
        holder.ivImage.setImageBitmap(null);
    }

    /**
     * 创建Holder
     */
    public Holder createHolder(View view,int viewType){
        // The view type is ignored because there is only one card layout.
        return new Holder(view);
    }

    /**
     * 下载图片
     */
    private void downloadImage(String imageName){
        // The download key must equal getImageTag's value so onSuccess can find the holder.
        String urlName=ResourcePaths.toFileName(imageName);
        String path= ResourcePaths.getImageDir()+imageName;
        if(fileDownloader==null){
            fileDownloader=FileDownloader.getInstance();
            fileDownloader.setOnFileDownloadListener(this);
        }
        fileDownloader.download(urlName,path);
    }

    protected Object getImageTag(IndexImageInfo imageInfo,int position){
        // Same file name as the download key, which lets findHolder match a finished download.
        return  ResourcePaths.toFileName(imageInfo.name);
    }

    @Override
    public void onFail(String message) {

    }

    @Override
    public void onSuccess(String message, String path) {
        Object object=findHolder(message);
        if(object!=null){
            // Cast without a type check; this adapter only creates Holder.
            Holder holder=(Holder)object;
            IndexImageInfo indexImageInfo=findImageInfo(message);
            if(indexImageInfo!=null&&context!=null){
                if ( ActivityGuard.isDestroyed(context) ) {
                    return;
                }
                Glide.with(context).load(path).case_().skipMemoryCache(false).if__10().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.ivImage);
            }
        }
    }

    private IndexImageInfo findImageInfo(String urlName){
        // First item whose file name matches wins; null if none.
        for (IndexImageInfo info:infoList){
            if(ResourcePaths.toFileName(info.name).equals(urlName)){
                return info;
            }
        }
        return null;
    }
    /**
     * Holder
     */
    public class Holder extends BaseRecyclerView.BaseViewHolder{
        @BindView(R.id.iv_image) BaseImageView ivImage;
        @BindView(R.id.cv_index) CardView cardView;
        @BindView(R.id.iv_free_type) ImageView ivFreeType;
        @BindView(R.id.iv_layer) ImageView ivLayer;
        @BindView(R.id.ll_index) View ll_index;
        @BindView(R.id.tv_new_tag) TextView tvNewTag;

        Holder(View view) {
            super(view);
        }

        @Override
        public void onInitView(View view) {
            // Sizing is not done here but in sizeItemView at each bind, since it depends on
            // position and setGridLayout.
            ButterKnife.bind(this,view);
        }
    }

    public void stopDownload(){
        if (fileDownloader!=null){
            fileDownloader.stop();
        }
    }
}

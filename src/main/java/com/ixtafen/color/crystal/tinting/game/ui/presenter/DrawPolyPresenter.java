/*
 * Holds the ordered list of SVG shape beans for one puzzle and mirrors every change to the
 * DrawPolyIView. A drag goes through one recorded bean: removeSvg takes it out and records it,
 * drawRecordPoint draws it floating, and addSvg inserts it again; swapSvg instead moves an item in
 * one step. The clue count is read from GameConfigUtil and saved back on every change. setGameCode
 * has to run before downloadSvg, which fetches the material file once into mMaterialPath and then
 * tells the view.
 */
package com.ixtafen.color.crystal.tinting.game.ui.presenter;

import android.content.Context;

import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.tinting.game.ui.iView.DrawPolyIView;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.utils.AppConstantUtil;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.zaldelia.download.handler.Downloader;
import com.zaldelia.download.imp.DownloadListenerImp;
import com.zaldelia.download.model.DownloadBean;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.utils.AssertUtil;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DrawPolyPresenter {


    private final Context mContext;
    private final DrawPolyIView mIView;
    private List<SvgBaseBean> mPoints;
    /**
     * Holds the list size from the first refreshPoint made while this was 0. Later refreshes keep
     * it, and insert and remove notifications pass it unchanged.
     */
    private int mPointSize = 0;
    private int mRecordPosition = -1;      //移动时第二个数之前的未知

    private String mMaterialPath;
    private String mPlayCode;
    private String mImageCode;

    private int mClueNum;

    //定义属性，记录添加、移除的数据
    private SvgBaseBean mRecordSvgBean;
    /**
     * Set before any work starts, so downloadSvg runs at most once per presenter, even when the
     * copy or download fails.
     */
    private boolean isLoaded = false;

    public DrawPolyPresenter(Context context, DrawPolyIView iView) {
        this.mContext = context;
        this.mIView = iView;
        mPoints = new ArrayList<>();

        //数据初始化之后，钥匙
        mClueNum = (Integer) GameConfigUtil.GAME_CLUE_NUMBER.value();
        mIView.onReadClueResult(mClueNum > 0, mClueNum);
    }

    private void addAllPoint(List<SvgBaseBean> svgBases) {
        mPoints.clear();
        mPoints.addAll(svgBases);
        // The view is handed the caller's list rather than mPoints; after addAll the two are
        // separate list objects.
        mIView.notifyDataSetChanged(svgBases);

    }
    public int getClueNum() {
        return mClueNum;
    }

    public void addClueNum(int num) {
        mClueNum += num;
        GameConfigUtil.GAME_CLUE_NUMBER.value(mClueNum);
        mIView.onReadClueResult(mClueNum > 0, mClueNum);
    }


    public int getListSize() {
        return mPoints.size();
    }

    /**
     * Translates a list index into the bean's own position key; an index outside the list, such as
     * 5 in a list of 3, gives -1.
     */
    public int getPointKey(int key) {
        int k = -1;
        try {
            if (key > -1 && key < mPoints.size()) {
                k = mPoints.get(key).getPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return k;
    }

    public String getImageCode() {
        return mImageCode;
    }

    public String getMaterialPath() {
        return mMaterialPath;
    }

    public String getPlayCode() {
        return mPlayCode;
    }

    public int getPointSize() {
        return mPointSize;
    }

    public List<SvgBaseBean> getPoints() {
        return mPoints;
    }

    public SvgBaseBean getLayoutBean(int key) {
        try {
            if (key > -1 && key < mPoints.size()) {
                return mPoints.get(key);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void recordDrawSvg(int position) {
        try {
            SvgBaseBean svgBean = mPoints.get(position);
            setDrawSvgBean(svgBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDrawSvgBean(SvgBaseBean svgBean) {
        mRecordSvgBean = svgBean;
    }

    /**
     * Both branches replace the whole list; only the first call made while mPointSize is 0 records
     * the size.
     */
    public void refreshPoint(List<SvgBaseBean> svgBases) {
        if (mPointSize > 0) {
            addAllPoint(svgBases);
            return;
        }
        addAllPoint(svgBases);
        mPointSize = mPoints.size();
    }

    public void addSvg(int position) {
        if (position < 0) {
            return;
        }
        try {
            // A position past the end throws IndexOutOfBoundsException, which is caught, so
            // nothing is inserted and the view is not told.
            mPoints.add(position, mRecordSvgBean);
            mIView.notifyItemInsert(position, mPointSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawRecordPoint(float scaleX, float scaleY, float x, float y) {
        mIView.onDrawMoveLowPoly(mRecordSvgBean.getPath(), mRecordSvgBean.getBaseGradient(),
                scaleX, scaleY, x, y, mRecordSvgBean.getGCenterPoint().x, mRecordSvgBean.getGCenterPoint().y);
    }



    public void removeSvg(int position) {
        if (position < 0 || position > mPoints.size() - 1) {
            return;
        }
        try {
            // The removed bean becomes the recorded one, so a following addSvg can put it back at
            // a new index.
            setDrawSvgBean(mPoints.remove(position));
            mIView.notifyItemRemove(position, mPointSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        mPoints.clear();
    }

    public void setGameCode(String materialPath, String playCode, String imageCode) {
        mMaterialPath = materialPath;
        mPlayCode = playCode;
        mImageCode = imageCode;
    }

    public void setRecordPosition(int fromPosition) {
        mRecordPosition = fromPosition;
    }

    public int getRecordPosition() {
        return mRecordPosition;
    }

    public void swapSvg(int fromPosition, int toPosition) {
        if (fromPosition < 0 || fromPosition > mPoints.size() - 1 || toPosition < 0) {
            return;
        }
        try {
            //1 - 2 - 3
            //1 - 3 - 2 (move（1，3）)
            //1 - 2 - 3
            SvgBaseBean svgBase = mPoints.remove(fromPosition);
            mPoints.add(toPosition, svgBase);
            mIView.notifyItemMove(fromPosition, toPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void useClueNum() {
        // The count stops at zero, but the value is still saved, the view refreshed and the usage
        // event sent.
        if(mClueNum > 0){
            mClueNum--;
        }
        GameConfigUtil.GAME_CLUE_NUMBER.value(mClueNum);
        mIView.onReadClueResult(mClueNum > 0, mClueNum);
        StatisticalUtils.uMengEvent(mContext,"game_use_clue");
    }

    /**
     * 从外链 或者 Asset 中获取Json
     */
    public void downloadSvg() {
        if(isLoaded){
            return;
        }
        isLoaded = true;

        // Any earlier file at the path is deleted before fetching, so a stale file is not left
        // behind for the view.
        new File(mMaterialPath).delete();

        SvgInfoBean svgInfoBean = SvgInfoHelper.getInstance().getImageByCode(mImageCode);

        //判断是否为Asset文件
        if (svgInfoBean.showAt == 1526313600000L) {
            //直接复制到Json文件
            String assetPath = EWPathUtil.getAssetGameSvgPath(svgInfoBean.name);
            // subscribe copies the asset file. On success, onComplete tells the view unless the
            // activity is gone; a failed copy emits an error instead, which does not notify the
            // view here.
            new RxJavaCreate() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    if (AssertUtil.activityDestroy(mContext)) {
                        return;
                    }
                    mIView.onDownloadSvgResult();
                }

                @Override
                public void subscribe(ObservableEmitter emitter) throws JSONException {
                    super.subscribe(emitter);
                    if (FileUtils.copyFile(MainApplication.CONTEXT, assetPath, mMaterialPath, false, true)) {
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable(assetPath + "  copyFile fail"));
                    }
                }
            };

        } else {
            String tjUrl = AppConstantUtil.getUrlTjHome(svgInfoBean.name);

            // Downloads from the URL built from the bean's name straight to mMaterialPath at high
            // priority. Only completion is handled, and it is skipped as well once the activity is
            // destroyed.
            Downloader.with(mContext)
                    .url(tjUrl)
                    .outPath(mMaterialPath)
                    .first(true)
                    .level(DownloadBean.LEVEL.HIGH)
                    .addSubscriber(new DownloadListenerImp() {
                        @Override
                        public void onDownloadComplete(String url, String outPath, Object object) {
                            if (AssertUtil.activityDestroy(mContext)) {
                                return;
                            }
                            mIView.onDownloadSvgResult();
                        }
                    })
                    .push();
        }
    }

}

/*
 * Builds a replay video of a colored artwork by reading its saved JSON on an RxJava task, parsing
 * SVG regions and the saved coloring order, and posting both through a Handler so the maps are
 * filled on the handler's thread. When reading finishes, the fade length is recalculated and a
 * background bitmap sized to mBoxSize is created. The overridden BaseEncodeVideo hooks then draw a
 * head frame with the finished picture, content frames that reveal regions one by one with an
 * alpha fade, and end frames decoded from the assets "video" folder. Encoding start, progress, end
 * and errors are forwarded to OnCreateVideoListener.
 */
package com.ixtafen.color.crystal.tinting.game.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Message;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.tinting.database.play.PlayDBUtil;
import com.ixtafen.color.crystal.tinting.game.model.SvgPlayData;
import com.ixtafen.color.crystal.tinting.game.utils.DrawAnyUtils;
import com.ixtafen.color.crystal.tinting.game.utils.StatisticalUtils;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;
import com.zaldelia.utils.AddWatermarkUtil;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 涂色视频编码
 */

public class EncodeVideo extends BaseEncodeVideo {
    // 最大宽和高，控制分辨率
    private final static int MAX_WIDTH = ScreenUtils.getScreenWidth();
    /**
     * Both limits are read once, at class load; calSize fits the artwork inside them.
     */
    private final static int MAX_HEIGHT = ScreenUtils.getScreenHeight();

    // 所有区域数据
    private static final int HANDLER_MSG_WHAT_ALL_POINTS = 1001;
    // 合并绘制区域
    private static final int HANDLER_MSG_WHAT_MERGE_POINTS = 1005;
    // 数据读取完成
    private static final int HANDLER_MSG_WHAT_READ_FINISH = 1007;
    // 透明度渐变的绘制次数，读取完成后根据合并区域数量重新计算
    private int mAlphaNum = 20;
    private final Context mContext;
    private final String code;
    /**
     * Canvas that draws into mBgBitmap, created together with it in createBitmap.
     */
    private Canvas mBgCanvas;
    private VideoMessageHandler mHandler;
    /**
     * Output frame size {width, height} in pixels. It starts as {0, 0} and is replaced only when
     * the JSON has a boxSize, so without one no background bitmap is created.
     */
    private float[] mBoxSize;

    // 合并绘制的区域
    private Map<Integer, Integer> mMergeMap;
    // 所有点的信息
    private Map<Integer, SvgBaseBean> mPointsMap;
    /**
     * Cached frame: onEncodeStart paints the finished picture into it, onDrawHead copies it, and
     * onDrawContent repaints it as the backdrop that drawCompletePoly starts every content frame
     * from.
     */
    private Bitmap mBgBitmap;
    private Paint mBitmapPaint;
    /**
     * Decode options for end frames, reused so inBitmap can hand the previous frame's memory to
     * the next decode.
     */
    private BitmapFactory.Options mOptions;
    private Bitmap mVideoBitmap;
    private Bitmap bitmapWatermark;
    /**
     * Asset file names under "video", listed once by getDrawEndCount and indexed by onDrawEnd.
     */
    private String[] mEndAnimFilePath;

    // 背景颜色
    private BaseGradient mBaseGradient;
    /**
     * When true, the backdrop also shows every region desaturated at alpha 125 before the colored
     * regions are revealed.
     */
    private boolean isDrawNormalBg = true;
    /**
     * Set by onDrawHead after it copies the cache; the next content frame then repaints the cache
     * as the plain backdrop.
     */
    private boolean isReDrawNormalBg = false;

    private final OnCreateVideoListener mListener;
    /**
     * Static, so the support result and its time are shared by all instances and reused for one
     * hour (3600000 ms).
     */
    private static boolean isSupport;
    private static long checkSupportTime;
    private boolean isStarted = false;

    /**
     * Saturation 0 turns region colors grey for the backdrop.
     */
    private ColorMatrixColorFilter mColorSatFilter;

    /**
     * Maps, paint and handler must exist before readData, because its background task posts
     * messages that fill the maps. checkSupport may call the listener before the constructor
     * returns.
     */
    public EncodeVideo(Context context, String code, OnCreateVideoListener listener) {
        mListener = listener;
        mContext = context;
        this.code = code;
        mBoxSize = new float[2];
        createObject();
        createPaint();
        mHandler = new VideoMessageHandler();
        readData();
        checkSupport();
        mBaseGradient = new BaseGradient("#FFFFFF");
    }

    /**
     * Scales the box to the screen limits while keeping its aspect ratio. With a 1080×1920 screen,
     * a 500×300 box gives 1080×648; a 300×500 box first gives 1152×1920, which is too wide, so it
     * becomes 1080×1800; a square gives 1080×1080.
     */
    private float[] calSize(float[] boxSize) {
        float[] newSize = new float[boxSize.length];
        int viewWidth, viewHeight;

        float w = boxSize[0];
        float h = boxSize[1];
        if (w > h) {
            viewWidth = MAX_WIDTH;
            viewHeight = (int) (viewWidth * h / w);
            if (viewHeight > MAX_HEIGHT) {
                viewHeight = MAX_HEIGHT;
                viewWidth = (int) (viewHeight * w / h);
            }
        } else if (w < h) {
            viewHeight = MAX_HEIGHT;
            viewWidth = (int) (viewHeight * w / h);
            if (viewWidth > MAX_WIDTH) {
                viewWidth = MAX_WIDTH;
                viewHeight = (int) (viewWidth * h / w);
            }
        } else {
            viewHeight = viewWidth = Math.min(MAX_WIDTH, MAX_HEIGHT);
        }

        // 编码必须是偶数
        if (viewHeight % 2 == 1) {
            viewHeight += 1;
        }
        if (viewWidth % 2 == 1) {
            viewWidth += 1;
        }

        newSize[0] = viewWidth;
        newSize[1] = viewHeight;
        return newSize;
    }

    private void checkSupport() {
        // The first call always runs the check, because checkSupportTime starts at 0.
        if (System.currentTimeMillis() - checkSupportTime < 3600000) {
            mListener.onSupportEncode(isSupport);
        } else {
            // The timestamp is stored before the task runs, so other instances created meanwhile
            // report the current isSupport value.
            checkSupportTime = System.currentTimeMillis();
            new RxJavaCreate<Boolean>(){
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws JSONException {
                    super.subscribe(e);
                    // If getCodecCount throws, isSupport is not set and nothing is emitted from
                    // this subscribe.
                    MediaCodecList.getCodecCount();
                    isSupport = true;
                    e.onNext(true);
                }

                @Override
                public void onNext(Boolean value) {
                    super.onNext(value);
                    mListener.onSupportEncode(value);
                }
            };
        }
    }

    /**
     * ARGB_4444 halves memory compared with ARGB_8888. If allocation fails, the error is
     * swallowed, and drawing code checks BitmapUtils.isCanUse(mBgBitmap) before it uses the cache.
     */
    private void createBitmap(int width, int height) {
        BitmapUtils.recycle(mBgBitmap);
        try {
            mBgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            mBgCanvas = new Canvas(mBgBitmap);
        } catch (OutOfMemoryError e) {
        }
    }

    private void createObject() {
        // LinkedHashMap keeps insertion order, which is the order in which drawCompletePoly
        // reveals regions.
        mMergeMap = new LinkedHashMap<>();
        mPointsMap = new LinkedHashMap<>();
    }

    private void createPaint() {
        // One paint is shared by all drawing, so each user resets its shader or color filter
        // afterwards.
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setColor(Color.BLACK);
        mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        mBitmapPaint.setTextAlign(Paint.Align.CENTER);
        mBitmapPaint.setStyle(Paint.Style.FILL);

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        mColorSatFilter = new ColorMatrixColorFilter(cm);
    }

    /**
     * Draws the backdrop, then colored regions. With idx >= 0 the first idx+1 merge regions are
     * drawn, with older regions more opaque; for idx 5, regions 0 to 5 are drawn and region 5 is
     * the faintest. With a negative idx, every merge region is drawn without an alpha argument.
     */
    private void drawCompletePoly(Canvas canvas, int idx) {
        if (BitmapUtils.isCanUse(mBgBitmap)) {
            canvas.drawBitmap(mBgBitmap, 0, 0, null);
        } else {
            drawNormalBg(canvas, false);
        }
        int count = 0;
        if (idx >= 0) {
            for (Integer number : mMergeMap.keySet()) {
                // Stops once idx+1 regions have been drawn.
                if (count > idx) {
                    break;
                }
                DrawAnyUtils.setPaintShader(null, mBitmapPaint,
                        mPointsMap.get(number).getBaseGradient(), getAlpha(idx, count));
                canvas.drawPath(mPointsMap.get(number).getPath(), mBitmapPaint);
                count++;
            }
        } else {
            for (Integer number : mMergeMap.keySet()) {
                DrawAnyUtils.setPaintShader(null, mBitmapPaint,
                        mPointsMap.get(number).getBaseGradient());
                canvas.drawPath(mPointsMap.get(number).getPath(), mBitmapPaint);
            }
        }
        // Clears the shader so later drawing with the shared paint does not keep the last
        // gradient.
        mBitmapPaint.setShader(null);
    }

    /**
     * With no regions or no canvas, it only clears, and only when isClear is set and the canvas
     * exists. Once regions exist, it always clears, fills the background gradient over the box,
     * optionally adds the greyed regions, and then draws the watermark.
     */
    private void drawNormalBg(Canvas canvas, boolean isClear) {
        if (mPointsMap.size() == 0 || canvas == null) {
            if (canvas != null && isClear) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            return;
        }

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        RectF rectF = new RectF(0, 0, mBoxSize[0], mBoxSize[1]);
        DrawAnyUtils.drawBackgroundColor(canvas, mBitmapPaint, mBaseGradient, rectF);

        if (isDrawNormalBg) {
            mBitmapPaint.setColorFilter(mColorSatFilter);
            for (Integer number : mPointsMap.keySet()) {
                DrawAnyUtils.setPaintShader(null, mBitmapPaint,
                        mPointsMap.get(number).getBaseGradient(), 125);
                canvas.drawPath(mPointsMap.get(number).getPath(), mBitmapPaint);
            }
            mBitmapPaint.setShader(null);
            // Removes the grey filter so the colored regions drawn later keep their colors.
            mBitmapPaint.setColorFilter(null);
        }
        drawWatermark(canvas);
    }

    private void drawWatermark(Canvas canvas) {
        // Subscribers get no watermark.
        if ((Boolean) GameConfigUtil.IS_SUBSCRIBE.value()) {
            return;
        }
        if (!BitmapUtils.isCanUse(bitmapWatermark)) {
            // The logo is decoded on first use or after it has been recycled.
            bitmapWatermark = BitmapFactory.decodeResource(MainApplication.CONTEXT.getResources(), R.drawable.video_logo);
        }
        int width = (int) mBoxSize[0];
        int height = (int) mBoxSize[1];
        int bitmapWidth = bitmapWatermark.getWidth();
        int bitmapHeight = bitmapWatermark.getHeight();
        // Places the logo flush with the bottom-right corner of the box.
        canvas.drawBitmap(bitmapWatermark, width - bitmapWidth, height - bitmapHeight, null);
    }

    /**
     * Alpha rises from 55 by 200 per mAlphaNum frames since a region appeared. With mAlphaNum 10
     * and 30 regions, content index 39 gives region 29 55 + 10/10*200 = 255; the mAlphaNum extra
     * frames in getDrawContentCount leave room for this.
     */
    private int getAlpha(int idx, int count) {
        return (int) (55 + (float) (idx - count) / mAlphaNum * 200);
    }

    /**
     * Built once, with no subsampling and ARGB_4444 to match the background bitmap.
     */
    private void initOption() {
        if (mOptions == null) {
            mOptions = new BitmapFactory.Options();
            mOptions.inSampleSize = 1;
            mOptions.inJustDecodeBounds = false;
            mOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        }
    }

    /**
     * 解析合并信息
     */
    private void parserPlayData(Map<Integer, ? extends SvgBaseBean> svgMap, SvgPlayData svgPlayData) {
        // Keeps only saved keys that exist in the parsed SVG, in their saved order. A repeated key
        // keeps its first position, because re-putting a key in a LinkedHashMap does not move it.
        Map<Integer, Integer> mergeMap = new LinkedHashMap<>();
        for (Integer key : svgPlayData.mergeKeys) {
            if (svgMap.containsKey(key)) {
                mergeMap.put(key, key);
            }
        }
        sendMsg(HANDLER_MSG_WHAT_MERGE_POINTS, mergeMap);
    }

    private void readData() {
        // If no record exists for the code, nothing is read, the maps stay empty, and READ_FINISH
        // is never posted.
        PlayInfoBean infoBean = PlayInfoHelper.getInstance().getGameConfigByCode(code);
        if (infoBean != null) {
            readFileData(infoBean.path, infoBean.code);
        }
    }

    private void readFileData(final String path, final String code) {
        new RxJavaCreate<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws JSONException {
                super.subscribe(e);

                // Runs inside the RxJava task, away from the handler's thread, which only receives
                // the results through sendMsg.
                String result = FileUtils.readFile(path);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("svg")) {
                        Matrix matrix = new Matrix();
                        // Without boxSize the identity matrix is used and mBoxSize stays {0, 0}.
                        if (json.has("boxSize")) {
                            float[] boxSize = SvgParserUtils.jsonToBoxSize(json.getString("boxSize"),
                                    500f, 500f);
                            mBoxSize = calSize(boxSize);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Reads only the logo's dimensions, without decoding its pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeResource(MainApplication.CONTEXT.getResources(),
                                    R.drawable.video_logo, options);
                            // Reserves a band at the top and at the bottom, each the logo height
                            // plus two WATER_SPACE. For a 1800 px box, a 60 px logo and a spacing
                            // of 10, each band is 80, the art is fitted into 1640 px, and it is
                            // shifted down by 80.
                            float h = mBoxSize[1] - (options.outHeight + AddWatermarkUtil.WATER_SPACE * 2) * 2;
                            MatrixUtils.setAdapterMatrix(matrix, boxSize, mBoxSize[0], h);
                            matrix.postTranslate(0,
                                    options.outHeight + AddWatermarkUtil.WATER_SPACE * 2);
                        }
                        Map<Integer, SvgBaseBean> svgMap = SvgParserUtils.parserSvg(
                                json.getInt("version"), json.getString("svg"), matrix);
                        // Messages are handled in posting order, so the points, then the merge
                        // order, then READ_FINISH arrive in that sequence, and getAlphaNum sees
                        // the final merge map.
                        sendMsg(HANDLER_MSG_WHAT_ALL_POINTS, svgMap);
                        SvgPlayData svgPlayData = PlayDBUtil.read(code);
                        if (svgPlayData != null) {
                            parserPlayData(svgMap, svgPlayData);
                        }
                        sendMsg(HANDLER_MSG_WHAT_READ_FINISH, null);
                    }
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }
        };
    }

    /**
     * Reuses a pooled Message rather than allocating a new one.
     */
    private void sendMsg(int msgWhat, Object obj) {
        Message msg = Message.obtain();
        msg.what = msgWhat;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Dropping pending messages keeps a read that finishes late from filling the maps or creating
     * a bitmap after destroy.
     */
    public void destroy() {
        BitmapUtils.recycle(bitmapWatermark, mBgBitmap, mVideoBitmap);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getFPS() {
        // More regions get a higher frame rate; for example, 120 regions give 40.
        if (mMergeMap.size() < 50) {
            return 16;
        } else if (mMergeMap.size() < 100) {
            return 30;
        } else if (mMergeMap.size() < 200) {
            return 40;
        } else {
            return 60;
        }
    }

    @Override
    protected int getForwardStep() {
        // Adds one step per 200 regions; 450 regions give 3.
        return 1 + mMergeMap.size() / 200;
    }

    @Override
    protected int[] getBoxSize() {
        return new int[]{(int) mBoxSize[0], (int) mBoxSize[1]};
    }

    @Override
    protected int getDrawContentCount() {
        // With no saved order there are no content frames; otherwise each region gets a frame,
        // plus mAlphaNum frames for the last regions to fade in.
        return mMergeMap.size() == 0 ? 0 : mMergeMap.size() + mAlphaNum;
    }

    @Override
    protected int getDrawEndCount() {
        // If listing fails, the field stays null and the next call tries again.
        if (mEndAnimFilePath == null) {
            try {
                mEndAnimFilePath = mContext.getAssets().list("video");
                return mEndAnimFilePath.length;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return mEndAnimFilePath.length;
        }
        return super.getDrawEndCount();
    }

    @Override
    protected boolean isDrawHead() {
        return true;
    }

    @Override
    protected boolean isDrawContent() {
        return true;
    }

    @Override
    protected boolean isDrawEnd() {
        // Calling getDrawEndCount here also loads the list of asset names.
        return getDrawEndCount() > 0;
    }

    @Override
    protected String getOutPath() {
        return mListener.getOutPath();
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Created with no Looper argument, so it runs on the thread that constructed EncodeVideo.
     */
    private class VideoMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_MSG_WHAT_ALL_POINTS:
                    mPointsMap.clear();
                    mPointsMap.putAll((Map<Integer, ? extends SvgBaseBean>) msg.obj);
                    break;

                case HANDLER_MSG_WHAT_MERGE_POINTS:
                    mMergeMap.clear();
                    mMergeMap.putAll((Map<Integer, Integer>) msg.obj);
                    break;

                case HANDLER_MSG_WHAT_READ_FINISH:
                    // Recomputed here because the merge map has just been filled by the earlier
                    // message.
                    mAlphaNum = getAlphaNum();
                    if ((int) mBoxSize[0] > 0 && (int) mBoxSize[1] > 0) {
                        // The bitmap is created only when a boxSize produced a non-zero size.
                        createBitmap((int) mBoxSize[0], (int) mBoxSize[1]);
                    }
                    break;
            }
        }
    }

    /**
     * 45 regions give 20 fade frames, 30 give 10, and 20 or fewer give 4.
     */
    private int getAlphaNum() {
        if (mMergeMap.size() > 40) {
            return 20;
        } else if (mMergeMap.size() > 20) {
            return 10;
        } else {
            return 4;
        }
    }

    @Override
    protected void onDrawHead(Canvas canvas) {
        super.onDrawHead(canvas);
        // Copies the prepainted finished picture; without a cache, the full picture is drawn
        // directly.
        if (BitmapUtils.isCanUse(mBgBitmap)) {
            canvas.drawBitmap(mBgBitmap, 0, 0, null);
            isReDrawNormalBg = true;
        } else {
            drawCompletePoly(canvas, -1);
        }
    }

    @Override
    protected void onDrawContent(Canvas canvas, int index) {
        super.onDrawContent(canvas, index);
        // Runs once per head copy, turning the cache from the finished picture back into the
        // backdrop.
        if (isReDrawNormalBg) {
            isReDrawNormalBg = false;
            drawNormalBg(mBgCanvas, true);
        }
        drawCompletePoly(canvas, index);
    }

    @Override
    protected void onDrawEnd(Canvas canvas, int index) {
        super.onDrawEnd(canvas, index);
        if (mEndAnimFilePath != null && mEndAnimFilePath.length > 0) {
            InputStream is = null;
            try {
                initOption();
                is = mContext.getAssets().open("video" + File.separator + mEndAnimFilePath[index]);
                mVideoBitmap = BitmapFactory.decodeStream(is, null, mOptions);
                // Lets the next decode reuse this bitmap's memory.
                mOptions.inBitmap = mVideoBitmap;
                if (BitmapUtils.isCanUse(mVideoBitmap)) {
                    // A frame that fits is centered; a 720×1280 frame in a 1080×1800 box is drawn
                    // at (180, 260).
                    if ((int) mBoxSize[0] >= mVideoBitmap.getWidth()
                            && (int) mBoxSize[1] >= mVideoBitmap.getHeight()) {
                        canvas.drawBitmap(mVideoBitmap, ((int) mBoxSize[0] - mVideoBitmap.getWidth()) / 2,
                                ((int) mBoxSize[1] - mVideoBitmap.getHeight()) / 2, null);
                    } else {
                        Matrix matrix = new Matrix();
                        // Scales each axis separately to fill the box; a 1200×1200 frame in a
                        // 1080×1800 box is scaled by 0.9 and 1.5.
                        matrix.setScale(mBoxSize[0] /mVideoBitmap.getWidth() , mBoxSize[1] / mVideoBitmap.getHeight());
                        canvas.drawBitmap(mVideoBitmap, matrix, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onEncodeStart() {
        super.onEncodeStart();
        // Prepaints the cache with the backdrop and every colored region at full strength, which
        // onDrawHead then copies.
        if (BitmapUtils.isCanUse(mBgBitmap)) {
            drawNormalBg(mBgCanvas, true);
            drawCompletePoly(mBgCanvas, -1);
        }
        isStarted = true;
        mListener.onEncodeStart();
        if (mBaseGradient != null) {
            // The event name depends on whether the background is still plain white in gradient
            // mode 0.
            StatisticalUtils.uMengEvent(mContext,
                    mBaseGradient.getMode() == 0 && mBaseGradient.getDefaultColor() == Color.WHITE ?
                            "share_video_un_select_color" : "share_video_select_color");
        }
    }

    @Override
    protected void onEncodeEnd(String outPath) {
        super.onEncodeEnd(outPath);
        // Cleared on both end and error, so isStarted reports false after either.
        isStarted = false;
        mListener.onEncodeEnd(outPath);
    }

    @Override
    protected void onEncodeError(Throwable err) {
        super.onEncodeError(err);
        isStarted = false;
        mListener.onEncodeError(err);
    }

    @Override
    protected void onProgressChange(float progress) {
        super.onProgressChange(progress);
        mListener.onProgressChange(progress);
    }

    public void setBackgroundColor(BaseGradient baseGradient) {
        // Takes effect at the next drawNormalBg call, including the cache repaint in
        // onEncodeStart.
        mBaseGradient = baseGradient;
    }

    public void setDrawNormalBg(boolean drawNormalBg) {
        // Read by drawNormalBg, so it affects backdrops painted after this call.
        isDrawNormalBg = drawNormalBg;
    }

    /**
     * Receives the output path and reports encoder support, start, progress, completion and errors
     * from this encoder.
     */
    public interface OnCreateVideoListener {
        String getOutPath();

        void onEncodeStart();

        void onProgressChange(float progress);

        void onEncodeEnd(String outPath);

        void onEncodeError(Throwable err);

        void onSupportEncode(boolean isSupport);
    }

}

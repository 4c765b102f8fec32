/*
 * Plays back a coloring as an animation. Shapes parsed from a stored SVG are first drawn as a
 * faded grey base, then the shapes in the saved play data are revealed in order, each fading in
 * over several steps before it is baked into an offscreen bitmap. readFileData passes the parsed
 * shapes, the filtered play order and a finish signal to the view's Handler as three messages in
 * that order. The finish handler sizes the fade window and step count, and starts play if it was
 * requested. A Runnable that reposts itself advances mPlayIndex, and onDraw composes the
 * background band, the baked bitmap and the shapes still fading.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.tinting.database.play.PlayDBUtil;
import com.ixtafen.color.crystal.tinting.game.model.SvgPlayData;
import com.ixtafen.color.crystal.tinting.game.utils.DrawAnyUtils;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameVideoView extends View {
    /**
     * Divisor for the step size: every 300 merged shapes add one shape per tick, e.g. 650 shapes
     * gives 650 / 300 + 1 = 3.
     */
    private static final int DRAW_MAX_NUM_MULTIPLE = 300;
    private static final int HANDLER_MSG_WHAT_ALL_POINTS = 1001;
    //合并使用的点
    private static final int HANDLER_MSG_WHAT_MERGE_POINTS = 1005;
    private static final int HANDLER_MSG_WHAT_READ_FINISH = 1007;
    private static final long PLAY_REPEAT_TIME = 5000;//播放完成后，休息时间(ms)
    /**
     * Offscreen layer holding the grey base plus every shape whose fade has finished; it is
     * rebuilt on each size change in onLayout.
     */
    private Bitmap mBgBitmap;
    private Canvas mBgCanvas;
    /**
     * 包涵所有的绘制点集合
     */
    private Map<Integer, SvgBaseBean> mPointsMap;
    /**
     * 合并后要绘制的点集合
     */
    private Map<Integer, Integer> mMergeMap;

    /**
     * 透明度阶梯
     */
    private int mAlphaNum = 20;
    /**
     * Last laid-out size; it stays zero until the first non-empty layout, and play() checks it
     * before starting.
     */
    private float mWidth, mHeight;
    private float mViewScale = 1.0f;
    private Context mContext;
    /**
     * 播放到第几张图
     */
    private int mPlayIndex = 0;
    /**
     * 当前每次播放要几张图(点数量很多时一次多绘制几张)
     */
    private int mDrawNumOnce = 1;
    /**
     * 是否是播放整个视频
     */
    private boolean isPlayVideo = false;
    /**
     * 正在播放视频
     */
    private boolean isPlaying = false;
    /**
     * 是否循环播放
     */
    private boolean isRepeat = false;
    /**
     * 是否需要重新读取Svg文件
     */
    private boolean isReReadSvg = false;
    /**
     * 是否绘制普通背景
     */
    private boolean isDrawNormalBg = true;
    /**
     * 拦截解析(布局变化时不自动解析)
     */
    private boolean interceptionParser = false;
    /**
     * When true, onDraw paints every shape straight from mPointsMap instead of using the baked
     * bitmap; it is set for the finished frame and for the 1.5 s preview before play.
     */
    private boolean isDrawAll = false;

    private BaseGradient mBaseGradient;
    private Paint mBitmapPaint;
    private float mMinContentSize;
    /**
     * Content center set when the SVG is fitted to the view; onDraw shifts the canvas only when
     * both values are non-zero.
     */
    private float mContentCenterX, mContentCenterY;
    /**
     * Saturation-zero filter that turns the shapes not yet revealed grey.
     */
    private ColorMatrixColorFilter mColorSatFilter;
    /**
     * 查询的SVG文件的code
     */
    private String mCode;
    /**
     * Created without an explicit Looper, so messages and the play Runnable run on the thread that
     * built the view, one after another.
     */
    private Handler mHandler;
    private onPlayVideoListener mListener;
    private Runnable mPlayRunnable;

    public GameVideoView(Context context) {
        super(context);
        init(context);
    }

    public GameVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void createBitmap(int w, int h) {
        BitmapUtils.recycle(mBgBitmap);
        // ARGB_4444 uses half the memory of ARGB_8888 at lower colour precision; any previous
        // bitmap is recycled first.
        mBgBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        mBgCanvas = new Canvas(mBgBitmap);
    }

    private void createObject() {
        mMergeMap = new LinkedHashMap<>();
        mPointsMap = new LinkedHashMap<>();
    }

    private void createPaint() {
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setColor(Color.BLACK);
        mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);//设置外边缘
        mBitmapPaint.setTextAlign(Paint.Align.CENTER);
        mBitmapPaint.setStyle(Paint.Style.FILL);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        mColorSatFilter = new ColorMatrixColorFilter(cm);
    }

    /**
     * Draws the finished picture in SVG order. Shapes in the play set are drawn in full colour,
     * and the others are drawn grey at alpha 125 only when the normal background is on. The filter
     * is cleared after each grey shape so the next coloured one is unaffected.
     */
    private void drawAllPoly(Canvas canvas) {
        for (Integer index : mPointsMap.keySet()) {
            if (mMergeMap.containsKey(index)) {
                SvgBaseBean bean = mPointsMap.get(index);
                if (bean != null) {
                    DrawAnyUtils.setPaintShader(null, mBitmapPaint, bean.getBaseGradient());
                    canvas.drawPath(bean.getPath(), mBitmapPaint);
                }
            } else if (isDrawNormalBg) {
                SvgBaseBean bean = mPointsMap.get(index);
                if (bean != null) {
                    mBitmapPaint.setColorFilter(mColorSatFilter);
                    DrawAnyUtils.setPaintShader(null, mBitmapPaint, bean.getBaseGradient(), 125);
                    canvas.drawPath(bean.getPath(), mBitmapPaint);
                    mBitmapPaint.setColorFilter(null);
                }
            }
        }
        mBitmapPaint.setShader(null);
    }

    private void drawBackgroundColor(Canvas canvas) {
        // The band spans the full width, is as tall as the smaller view side, and is centered
        // vertically on mContentCenterY.
        if (mMinContentSize == 0) {
            mMinContentSize = Math.min(mWidth, mHeight);
        }
        RectF bgRect = new RectF(0, mContentCenterY - mMinContentSize / 2f,
                mWidth, mContentCenterY + mMinContentSize / 2f);
        DrawAnyUtils.drawBackgroundColor(canvas, mBitmapPaint, mBaseGradient, bgRect);
    }

    /**
     * Walks mMergeMap in play order while counting positions, and draws only positions from
     * startIndex to endIndex that are also below mPlayIndex. It breaks once past endIndex, since
     * later positions cannot qualify. With isAlpha each shape gets a fade alpha based on its age;
     * otherwise it is drawn opaque.
     */
    private void drawCompletePoly(Canvas canvas, int startIndex, int endIndex, boolean isAlpha) {
        // Both bounds are negative early in playback, while mPlayIndex is still smaller than the
        // fade window, so nothing can qualify.
        if (canvas == null || (startIndex < 0 && endIndex < 0)) {
            return;
        }
        int index = 0;
        for (Integer mapIndex : mMergeMap.keySet()) {
            //绘制要按播放顺序
            if (index < mPlayIndex) {
                if (index > endIndex) {
                    break;
                }
                if (index >= startIndex && mPointsMap.containsKey(mapIndex)) {
                    SvgBaseBean bean = mPointsMap.get(mapIndex);
                    if (bean != null) {
                        if (isAlpha) {
                            DrawAnyUtils.setPaintShader(null, mBitmapPaint, bean.getBaseGradient(), getAlpha(index));
                        } else {
                            DrawAnyUtils.setPaintShader(null, mBitmapPaint, bean.getBaseGradient());
                        }
                        canvas.drawPath(bean.getPath(), mBitmapPaint);
                    }
                }
            }
            index++;
        }
        mBitmapPaint.setShader(null);
    }

    /**
     * Resets a layer to the grey base. It is always cleared to transparent, and the desaturated
     * shapes at alpha 125 are added only when shapes are loaded and the normal background is on.
     */
    private void drawNormalBg(Canvas canvas) {
        //没解析数据时绘制透明背景
        if (mPointsMap.size() == 0 || canvas == null) {
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (isDrawNormalBg) {
            mBitmapPaint.setColorFilter(mColorSatFilter);
            for (Integer index : mPointsMap.keySet()) {
                SvgBaseBean bean = mPointsMap.get(index);
                if (bean != null) {
                    DrawAnyUtils.setPaintShader(null, mBitmapPaint, bean.getBaseGradient(), 125);
                    canvas.drawPath(bean.getPath(), mBitmapPaint);
                }
            }
            mBitmapPaint.setColorFilter(null);
            mBitmapPaint.setShader(null);
        }
    }

    /**
     * Alpha grows with how many steps ago a position was reached: with mAlphaNum 4 and mPlayIndex
     * 10, position 9 gives 55 + 200 * 0.25 = 105, position 8 gives 155 and position 6 reaches 255.
     */
    private int getAlpha(int completePointIndex) {
        float average = (float) (mPlayIndex - completePointIndex) / (float) mAlphaNum;
        return (int) (55 + 200f * average);
    }

    /**
     * 已经完成部分浅阴影范围
     */
    private int getAlphaNum() {
        // Larger play sets fade across more steps: 50 shapes gives 20, 30 gives 10, and 20 or
        // fewer gives 4.
        if (mMergeMap.size() > 40) {
            return 20;
        } else if (mMergeMap.size() > 20) {
            return 10;
        } else {
            return 4;
        }
    }

    /**
     * Delay between ticks in ms: a total budget per size band, minus 16 ms per shape, split over
     * the shapes with integer division. For example, 100 shapes uses the 3000 band, giving (3000 -
     * 1600) / 100 = 14 ms, and 10 shapes gives (1500 - 160) / 10 = 134 ms.
     */
    private long getSpeed() {
        if (mMergeMap.size() == 0) {
            return 1000;
        } else {
            if (mMergeMap.size() > 860) {
                return (8000 - 16 * mMergeMap.size()) / mMergeMap.size();
            } else if (mMergeMap.size() > 360) {
                return (5000 - 16 * mMergeMap.size()) / mMergeMap.size();
            } else if (mMergeMap.size() > 50) {
                return (3000 - 16 * mMergeMap.size()) / mMergeMap.size();
            }
            return (1500 - 16 * mMergeMap.size()) / mMergeMap.size();
        }
    }

    private void init(Context context) {
        this.mContext = context;
        mHandler = new Handler(new MessageHandlerCallback());
        mBaseGradient = new BaseGradient("#FFFFFF");
        createObject();
        createPaint();
        initPlayRunnable();
        initListener();
    }

    private void initListener() {
        // Each layout retries loading, which is how a config set before the view had a size gets
        // read; tryParserData clears isReReadSvg, so each setVideoConfig is read once.
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (!interceptionParser) {
                tryParserData();
            }
        });
    }

    private void initPlayRunnable() {
        mPlayRunnable = () -> {
            // Keeps ticking until mPlayIndex passes the last position by mAlphaNum + 1, so the
            // trailing shapes finish fading before the final frame.
            if (mPlayIndex < mMergeMap.size() + mAlphaNum + 1) {
                isDrawAll = false;
                // The bake range trails the fade window, so shapes that have just left it become
                // opaque on the bitmap and onDraw no longer redraws them with alpha.
                if (mPlayIndex > -1) {
                    //将已完成的部分绘制到位图上
                    drawCompletePoly(mBgCanvas, mPlayIndex - mAlphaNum - mDrawNumOnce, mPlayIndex - mAlphaNum, false);
                }
                //刷新，走onDraw方法，并在其拦截处理后续绘制
                invalidateDraw(true);
                //可能一次绘制多个
                mPlayIndex += mDrawNumOnce;
                mHandler.postDelayed(mPlayRunnable, getSpeed());
            } else {
                // All callbacks and queued messages, including pending loading messages, are
                // dropped before the final full frame is shown.
                isDrawAll = true;
                invalidateDraw(true);
                mHandler.removeCallbacksAndMessages(null);
                //循环播放等待5秒重新播放
                if (isPlayVideo && isRepeat) {
                    mPlayIndex = 0;
                    drawNormalBg(mBgCanvas);
                    // Restarts from a fresh grey base after PLAY_REPEAT_TIME; isPlaying stays true
                    // through the wait.
                    mHandler.postDelayed(mPlayRunnable, PLAY_REPEAT_TIME);
                } else {
                    stop();
                }
            }
        };
    }

    private void invalidateDraw(boolean isInvalidate) {
        if (isInvalidate) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Keeps the mergeKeys order but drops keys that have no parsed shape; a repeated key keeps its
     * first position. The result reaches mMergeMap through the Handler, after the points message
     * sent just before it.
     */
    private void parserPlayData(Map<Integer, SvgBaseBean> mPointsStaticMap, SvgPlayData svgPlayData) {
        //只保留svg中存在的合并点
        Map<Integer, Integer> mergeMap = new LinkedHashMap<>();
        for (Integer key : svgPlayData.mergeKeys) {
            if (mPointsStaticMap.containsKey(key)) {
                mergeMap.put(key, key);
            }
        }
        sendMsg(HANDLER_MSG_WHAT_MERGE_POINTS, mergeMap);
    }

    private void sendMsg(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    /**
     * Stops playback and frees the bitmap and both maps; onDraw then draws nothing, because
     * mPointsMap is empty.
     */
    public void destroy() {
        stop();
        BitmapUtils.recycle(mBgBitmap);
        mMergeMap.clear();
        mPointsMap.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The normal path needs both a usable bitmap and loaded shapes; without the bitmap, the
        // else branch draws the finished picture directly.
        if (BitmapUtils.isCanUse(mBgBitmap) && mPointsMap.size() != 0) {
            canvas.save();
            //可能要调整位置居中
            if (mContentCenterX != 0 && mContentCenterY != 0){
                // Shifts by half the gap between the view center and the content center.
                canvas.translate((mWidth / 2 - mContentCenterX)/2,(mHeight / 2 - mContentCenterY) / 2);
            }
            mBitmapPaint.setColor(Color.WHITE);
            //也绘制背景色
            drawBackgroundColor(canvas);
            // Frames with isDrawAll ignore the bitmap. Otherwise the bitmap supplies the baked
            // shapes, and only the window from mPlayIndex - mAlphaNum - mDrawNumOnce to mPlayIndex
            // - 1 is drawn live.
            if (isDrawAll) {
                drawAllPoly(canvas);
            } else {
                //将已绘制好的点绘制到画布上
                canvas.drawBitmap(mBgBitmap, 0, 0, null);
                //绘制正在播放的渐变部分
                drawCompletePoly(canvas, mPlayIndex - mAlphaNum - mDrawNumOnce, mPlayIndex, true);
            }
            canvas.restore();
        } else if (mPointsMap.size() > 0 && !BitmapUtils.isCanUse(mBgBitmap)) {
            //位图不可用时直接绘制全部
            drawAllPoly(canvas);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth();
        int h = getHeight();
        // Zero sizes are skipped, so the bitmap and its canvas stay null until a real layout;
        // drawNormalBg and drawCompletePoly check the canvas for null.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The bitmap is rebuilt only on a size change, which also discards baked shapes and
        // redraws the grey base. A failed allocation is logged, and onDraw then picks its path
        // through BitmapUtils.isCanUse.
        if (mWidth != w || mHeight != h) {
            mWidth = w;
            mHeight = h;
            try {
                createBitmap(w, h);
                drawNormalBg(mBgCanvas);
            } catch (OutOfMemoryError e) {
                LogUtils.err("game video crate bitmap fail !", e.getMessage());
            }
        }
    }

    /**
     * Halts ticks but leaves isPlayVideo set, so rePlay can restart; the bitmap is reset to the
     * grey base while mPlayIndex is left unchanged.
     */
    public void pause() {
        isPlaying = false;
        if (mListener != null) {
            mListener.onPlayVideoState(false);
        }
        mHandler.removeCallbacks(mPlayRunnable);
        mHandler.removeCallbacksAndMessages(mPlayRunnable);
        if (BitmapUtils.isCanUse(mBgBitmap)) {
            drawNormalBg(mBgCanvas);
            invalidateDraw(true);
        }
    }

    /**
     * isPlayVideo is set before the size and data checks, so if the view is unsized or the data is
     * still loading, the READ_FINISH message calls play again once the data arrives.
     */
    public void play() {
        if (isPlaying) {
            return;
        }
        isPlayVideo = true;
        //在播放之前已经初始化好mWidth和mHeight
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        mPlayIndex = 0;
        drawNormalBg(mBgCanvas);
        if (mMergeMap.size() > 0) {
            isPlaying = true;
            if (mListener != null) {
                mListener.onPlayVideoState(true);
            }
            //先绘制一张绘制完成的图，1.5秒后再开始绘制
            isDrawAll = true;
            invalidateDraw(true);
            // Posted with mPlayRunnable as its token, so stop and pause cancel this delayed start
            // before it fires.
            mHandler.postAtTime(() -> {
                isDrawAll = false;
                mHandler.post(mPlayRunnable);
            }, mPlayRunnable, SystemClock.uptimeMillis() + 1500);
        } else {
            //刷新初始界面
            invalidateDraw(true);
        }
    }

    public void play(boolean isRepeat) {
        this.isRepeat = isRepeat;
        play();
    }

    /**
     * Works only after play has set isPlayVideo and playback has since paused; unlike play, it
     * skips the 1.5 s full-picture preview and does not redraw the base.
     */
    public void rePlay() {
        if (!isPlayVideo || isPlaying) {
            return;
        }
        if (mMergeMap.size() > 0) {
            mPlayIndex = 0;
            isPlaying = true;
            if (mListener != null) {
                mListener.onPlayVideoState(true);
            }
            mHandler.postAtTime(() -> mHandler.post(mPlayRunnable), mPlayRunnable, SystemClock.uptimeMillis() + 1500);
        } else {
            //刷新初始界面
            invalidateDraw(true);
        }
    }

    /**
     * 读取svg和普通合并数据
     */
    public void readFileData(String code) {
        // The subscribe body looks up the config, reads the JSON file and sends its messages in
        // order, so the Handler replaces mPointsMap before mMergeMap and sees the finish signal
        // last. Without a record or an svg field, no message is sent and the emitter only
        // completes.
        new RxJavaCreate<PlayInfoBean>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtils.err("onError", e.getMessage());
            }

            @Override
            public void subscribe(ObservableEmitter<PlayInfoBean> emitter) throws JSONException {
                super.subscribe(emitter);
                PlayInfoBean playInfoBean = PlayInfoHelper.getInstance().getGameConfigByCode(code);
                if (playInfoBean != null) {
                    String filePath = playInfoBean.path;
                    String svgCode = playInfoBean.code;
                    String jsonContent = FileUtils.readFile(filePath);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonContent);
                        if (jsonObject.has("svg")) {
                            Matrix matrix = new Matrix();
                            // Without boxSize, the shapes are parsed with the identity matrix, and
                            // the content center and size keep their previous values.
                            if (jsonObject.has("boxSize")) {
                                float[] boxSize = SvgParserUtils.jsonToBoxSize(jsonObject.getString("boxSize"), 500, 500);
                                MatrixUtils.setAdapterMatrix(matrix, mViewScale, boxSize, mWidth, mHeight);
                                mContentCenterX = mWidth / 2f;
                                mContentCenterY = mHeight / 2f;
                                mMinContentSize = Math.min(mWidth, mHeight);
                            }
                            Map<Integer, SvgBaseBean> pointMap = SvgParserUtils.parserSvg(
                                    jsonObject.getInt("version")
                                    , jsonObject.getString("svg"), matrix);
                            sendMsg(HANDLER_MSG_WHAT_ALL_POINTS, pointMap);
                            SvgPlayData svgPlayData = PlayDBUtil.read(svgCode);
                            // Without play data no merge message is sent, so mMergeMap keeps what
                            // it held; after setVideoConfig that is empty, and play then shows
                            // only the grey base.
                            if (svgPlayData != null) {
                                parserPlayData(pointMap, svgPlayData);
                            }
                            sendMsg(HANDLER_MSG_WHAT_READ_FINISH, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                emitter.onComplete();
            }
        };
    }

    public void setBackgroundColor(BaseGradient baseGradient) {
        this.mBaseGradient = baseGradient;
        invalidateDraw(true);
    }

    /**
     * Always restarts playback from the beginning, even if the view was idle, because stop clears
     * isPlayVideo and play sets it again.
     */
    public void setDrawNormalBg(boolean drawNormalBg) {
        isDrawNormalBg = drawNormalBg;
        drawNormalBg(mBgCanvas);
        stop();
        invalidateDraw(true);
        play();
    }

    public void setInterceptionParser(boolean interceptionParser) {
        this.interceptionParser = interceptionParser;
    }

    public void setOnPlayVideoListener(onPlayVideoListener listener) {
        this.mListener = listener;
    }

    public void setVideoConfig(String code, float viewScale) {
        this.mViewScale = viewScale;
        setVideoConfig(code);
    }

    /**
     * Clears all data from the previous code and drops all pending Handler work, including earlier
     * loading messages. It then loads the new code now if the view has a size, or on the next
     * layout.
     */
    public void setVideoConfig(String code) {
        mMergeMap.clear();
        mPointsMap.clear();
        this.mCode = code;
        this.isReReadSvg = true;
        stop();
        mHandler.removeCallbacksAndMessages(null);
        drawNormalBg(mBgCanvas);
        invalidateDraw(true);
        tryParserData();
    }

    public void stop() {
        // Leaves parse messages still queued.
        mHandler.removeCallbacks(mPlayRunnable);
        mHandler.removeCallbacksAndMessages(mPlayRunnable);
        // Clearing isPlayVideo keeps a later READ_FINISH from starting playback on its own.
        isPlayVideo = false;
        isPlaying = false;
        mPlayIndex = 0;
        if (mListener != null) {
            mListener.onPlayVideoState(false);
        }
    }

    public void tryParserData() {
        if (getHeight() > 0 && getWidth() > 0) {
            if (isReReadSvg){
                isReReadSvg = false;
                readFileData(mCode);
            }
        }
    }

    /**
     * Receives true when playback starts, and false on pause and stop; stop also runs when a run
     * ends without repeat.
     */
    public interface onPlayVideoListener {
        /**
         * 播放或停止视频
         *
         * @param isPlaying 正在播放视频
         */
        void onPlayVideoState(boolean isPlaying);
    }

    private class MessageHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // The casts are unchecked; each message type carries the map its sender built.
            if (msg.what == HANDLER_MSG_WHAT_ALL_POINTS) {
                mPointsMap.clear();
                mPointsMap.putAll((Map<? extends Integer, ? extends SvgBaseBean>) msg.obj);
            } else if (msg.what == HANDLER_MSG_WHAT_MERGE_POINTS) {
                mMergeMap.clear();
                mMergeMap.putAll((Map<? extends Integer, ? extends Integer>) msg.obj);
            } else if (msg.what == HANDLER_MSG_WHAT_READ_FINISH) {
                // Runs after both maps are in place: it redraws the grey base, sizes the fade
                // window and step count from the new play set, and starts play if it was requested
                // during loading.
                drawNormalBg(mBgCanvas);
                mAlphaNum = getAlphaNum();
                mDrawNumOnce = mMergeMap.size() / DRAW_MAX_NUM_MULTIPLE + 1;
                invalidateDraw(true);
                if (isPlayVideo) {
                    play();
                }
            }
            // Returning false lets Handler.handleMessage run as well.
            return false;
        }
    }
}

/*
 * Renders an SVG-based jigsaw puzzle in a zoomable, pannable view, where the user drags the
 * focused piece onto its outline to place it. readFileData parses a JSON file inside an
 * RxJavaCreate subscribe block and hands every result to mHandler as tagged messages, which fill
 * mPointsMap, the outline data and the label bitmaps; READ_FINISH then sets mPointsSize, and only
 * after that does onDraw paint anything. Gestures reach FullDispatchEvent, whose callbacks store
 * absolute mScale, mOffsetX and mOffsetY and rebuild mPolyMatrix. onDraw paints, in order, the
 * placed fills (from a cached bitmap or live paths), the labels, the outlines of unplaced pieces,
 * the pieces dropped off target, and then the placement highlight. mListener is called without
 * null checks, so setOnGestureListener must come before loading or touch, and setMovePointPosition
 * must come before fallingPoint, isRule or endMovePoint.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.config.Constants;
import com.ixtafen.color.crystal.tinting.game.ui.event.FullDispatchEvent;
import com.ixtafen.color.crystal.tinting.game.ui.event.FullEventDetector;
import com.ixtafen.color.crystal.tinting.game.utils.DrawAnyUtils;
import com.ixtafen.color.crystal.tinting.utils.CalUtil;
import com.zaldelia.svg.factory.model.PointLine;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.model.svg.SvgPolygonBean;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;
import com.zaldelia.utils.AssertUtil;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.PointInPolygon;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.SystemUtils;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseGamePuzzleView extends View {

    private static final int MIX_FRAGMENT_POLY = 5;
    /**
     * Starting value of mUseSysCanvasScale: until the MAX_SCALE message replaces it, onDraw draws
     * placed pieces from the cached bitmap at any zoom below 1000.
     */
    private static final float USE_SYS_CANVAS_SCALE = 1000;
    private static final boolean isLowDevice = false;
    /**
     * True from API 28 upward, because O_MR1 is API 27. It selects the bitmap-based flash
     * (startMergeSingleAnimP and drawMergeAnimBitmap) instead of the saveLayer path flash.
     */
    private static final boolean isSdkMoreO = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1;
    /**
     * Oversampling factor of mMergeBitmap, either 2 or 3. The cache is allocated at view size
     * times this factor and drawn back at mScale divided by it. For example, a 1080x1920 view with
     * factor 3 gets a 3240x5760 cache.
     */
    private static final float BITMAP_SCALE_SIZE = getBitmapScale();
    private static final int LINE_COLOR = 0xFF000000;
    /**
     * Base timing in ms. The dropped-piece fade lasts half of it (200), the API 28+ flash lasts
     * 0.875 of it (350), and the completion reset waits this long before it starts.
     */
    private static final long DURATION_TIME = 400;
    /**
     * RESET_TIME and COMPLETE_RESET_TIME are only upper bounds: getMatrixRestTime works out the
     * real duration from the current zoom and offsets.
     */
    private static final long RESET_TIME = 360;
    private static final long COMPLETE_RESET_TIME = 600;
    /**
     * Takes the top byte (the alpha channel) of the packed ARGB int Constants.ALPHA_20, so the
     * result lies in 0..255. This is the resting alpha of dropped pieces.
     */
    private static final int ALPHA_NORMAL = (Constants.ALPHA_20 >> 24) & 0x000000FF;
    /**
     * Message codes understood by MessageHandlerCallback. Each one carries a different payload
     * type in msg.obj, and the handler casts that payload without checks.
     */
    private static final int HANDLER_MSG_WHAT_ALL_POINTS = 1001;
    private static final int HANDLER_MSG_WHAT_DRAW_LINES_ARR = 1008;
    private static final int HANDLER_MSG_WHAT_MAX_SCALE = 1003;
    private static final int HANDLER_MSG_WHAT_OFFSET = 1006;
    private static final int HANDLER_MSG_WHAT_READ_FINISH = 1007;
    private static final int HANDLER_MSG_UN_MERGE_PATH = 1012;
    /**
     * Full label size in px. The digit bitmaps are drawn at this size, on-screen labels are
     * clamped to it, and version 1 text fitting measures at it; TEXT_MIN_SIZE is the size version
     * 2 measures at.
     */
    private static final float TEXT_MAX_SIZE = ScreenUtils.dip2px(16);
    private static final float TEXT_MIN_SIZE = ScreenUtils.dip2px(1);
    private static final float TEXT_SPACE = ScreenUtils.dip2px(0);
    private static final int HANDLER_MSG_TEXT_INFO = 1013;
    private static final int HANDLER_MSG_RELOAD_SVG = 1011;

    /**
     * Positions already placed, with each key mapped to itself. Its insertion order is the
     * placement order, and the fill loops draw in that order. isComplete compares its size with
     * mPointsSize.
     */
    private Map<Integer,Integer> mMergeMap;
    /**
     * Every piece, keyed by position, in the order the parser's map iterated. refreshAllPoint
     * counts along this order when it applies mKeepCount.
     */
    private Map<Integer, SvgBaseBean> mPointsMap;
    /**
     * Pieces dropped away from their target, mapped to the drop point in unscaled content
     * coordinates (see resetPoint). Iteration order is drop order, so later drops are drawn on top
     * and getIllegalPoint tests them first.
     */
    private Map<Integer, PointF> mIllegalPointMap;
    /**
     * Maps a piece label to the digit bitmaps that spell it. It is replaced as a whole when the
     * TEXT_INFO message arrives.
     */
    private Map<String, TextBitmapInfo> mTextInfoMap;
    /**
     * Paths of unplaced pieces whose SVG type is non-empty and not "xpg". Pieces without such a
     * type go into mDrawUnMergeLines instead, so each unplaced piece appears in exactly one of the
     * two.
     */
    private List<Path> mUnMergePath;
    /**
     * mScreenRectF covers the whole view and is the visibility bound for inScreen.
     * mScreenVisibleRectF limits where labels are drawn and sets the box the SVG is fitted into.
     */
    private RectF mScreenRectF;
    private RectF mScreenVisibleRectF;
    /**
     * Maps content to screen as scale by mScale, then translate by the offsets. It is rebuilt only
     * by resetMatrixValue, so anything that changes those three fields must call it.
     */
    private Matrix mPolyMatrix;
    /**
     * Scratch matrix shared by many helpers. Its contents are only valid inside the method that
     * last set it.
     */
    private Matrix mSingleMatrix;
    private Path mIndexesPath;
    private RectF mIndexesRectF;
    /**
     * Flat array holding x1, y1, x2, y2 for each outline segment of unplaced polygon pieces, in
     * content coordinates, ready to pass to Canvas.drawLines once mapped.
     */
    private float[] mDrawUnMergeLines;
    private Paint mBitmapPaint;
    private Handler mHandler;
    private SvgBaseBean mIndexesSvgBean;

    /**
     * Cache of all placed pieces drawn at BITMAP_SCALE_SIZE. It is repainted only by
     * invalidateDraw(true).
     */
    private Canvas mMergeCanvas;
    private Bitmap mMergeBitmap;
    /**
     * On API 28+, holds one frame of the flash for the piece being placed, in that piece's local
     * bounds.
     */
    private Bitmap mMergeAnimBitmap;

    private Bitmap mBitmapLine;
    private Canvas mCanvasLine;
    /**
     * The last posted bitmap-creation task, kept so that a later layout or destroy can cancel it.
     */
    private Runnable mBitmapRunnable;
    /**
     * Ten bitmaps, where slot i shows the digit i. They are filled in readFileData and shared, not
     * copied, by every TextBitmapInfo.
     */
    private Bitmap[] mBitmapTexts;

    private OnCompletePolyListener mListener;
    private PointF mIndexesStopPoint;
    /**
     * Largest view size seen so far. The bitmaps are rebuilt only when the view grows past it.
     */
    private float mHeight, mWidth;
    private float mLastAnimX, mLastAnimY;
    /**
     * Stays 0 until READ_FINISH, so before then onDraw paints nothing and isComplete returns
     * false.
     */
    private int mPointsSize;
    /**
     * isHideIllegalAnim and isClueMoveAnim let drawIllegalPath keep showing dropped pieces while a
     * piece has focus. isUseBitmapDraw forces onDraw to use the cache during animations.
     */
    private boolean isDestroy = false, isHideIllegalAnim = false, isClueMoveAnim = false, isUseBitmapDraw = false;
    private float mTextSize = 16;
    private float mPaintWidth = 0.6f;
    /**
     * Zoom level at or above which onDraw switches from the cached bitmap to live path fills.
     */
    private float mUseSysCanvasScale = USE_SYS_CANVAS_SCALE;
    private float mScale = 1;
    private float mOffsetX = 0, mOffsetY = 0;
    // 每块移到正确位置时，闪动高亮动画的索引
    private float mMergeAnimIndex = -100;
    /**
     * mFocusPosition is the piece being dragged, and mCurMergePosition is the piece whose
     * placement animation is running; -1 means none for both.
     */
    private int mFocusPosition = -1, mCurMergePosition = -1;
    /**
     * Current alpha of dropped pieces. Fades move it down toward 0, and it is reset to
     * ALPHA_NORMAL afterwards.
     */
    private int mRecycleAlpha = ALPHA_NORMAL;
    private int mDisplayNumberAlpha = 255;
    private FullDispatchEvent mFullDispatchEvent;
    private ValueAnimator mMergeAnim;
    private DrawFilter mDrawFilter;
    private Xfermode mPorterDuff;
    /**
     * Number of leading pieces left for the user to place; 0 means all of them (see
     * refreshAllPoint).
     */
    private int mKeepCount;

    /**
     * All three constructors end in init, so the maps, matrices, paint and handler exist whatever
     * way the view is inflated.
     */
    public CourseGamePuzzleView(Context context) {
        super(context);
        init(context);
    }

    public CourseGamePuzzleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CourseGamePuzzleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Stores where the focused piece was dropped. The screen point is converted to content
     * coordinates, so the piece stays put when the view later zooms or pans. An existing PointF
     * for the same position is reused, keeping its place in the map order.
     */
    private void addIllegalPoint(int position, float x, float y){
        if (mIllegalPointMap.containsKey(position)){
            mIndexesStopPoint = mIllegalPointMap.get(position);
        }else {
            mIndexesStopPoint = new PointF();
            mIllegalPointMap.put(position, mIndexesStopPoint);
        }
        resetPoint(mIndexesStopPoint, x, y);
    }

    private void addMerge(int position) {
        mMergeMap.put(position, position);
    }

    /**
     * 开启乱碎片移动到合适位置的动画
     */
    private void beginMovePointAnim(boolean isDelayed){
        if (mIllegalPointMap.size() > 0){
            isHideIllegalAnim = true;
            startHideIllegalAnimator(!isDelayed, false, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isHideIllegalAnim = false;
                    mRecycleAlpha = ALPHA_NORMAL;
                    invalidateDraw(false);
                }
            });
        }
    }

    /**
     * Pans and zooms until the focused piece's centroid reaches the view centre at a zoom where
     * its label reaches TEXT_MAX_SIZE. needScale is TEXT_MAX_SIZE divided by the piece's minimum
     * text size, but never less than the current zoom. For example, a minimum of 4 px against a
     * maximum of 48 px gives 12, so from mScale 2 the animation adds 10.
     */
    private void clueMoveFragmentAnim() {
        if (mFocusPosition == -1) return;
        mIndexesSvgBean = mPointsMap.get(mFocusPosition);
        // Pieces whose centroid is at or beyond the top or left edge of content space get no clue
        // animation.
        if (mIndexesSvgBean == null || mIndexesSvgBean.getGCenterPoint().x <= 0
                || mIndexesSvgBean.getGCenterPoint().y <= 0){
            return;
        }

        RectF textRectF = new RectF();
        mIndexesSvgBean.getPath().computeBounds(textRectF, false);
        float needScale = TEXT_MAX_SIZE / mIndexesSvgBean.getTextMinSize();
        needScale = (needScale > mScale ? needScale : mScale);

        final float[] src = new float[]{mIndexesSvgBean.getGCenterPoint().x, mIndexesSvgBean.getGCenterPoint().y};
        float[] dst = new float[2];
        mPolyMatrix.mapPoints(dst, src);
        float[] screenCenter = new float[]{mScreenRectF.centerX(), mScreenRectF.centerY()};
        final float[] pieceOnScreen = new float[2];

        // Each holder has a single value, so every property runs from 0 to its target over 200 ms:
        // x and y to the screen-centre offset, and scale to the zoom increase.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("x", screenCenter[0] - dst[0]),
                PropertyValuesHolder.ofFloat("y", screenCenter[1] - dst[1]),
                PropertyValuesHolder.ofFloat("scale", needScale - mScale)

        ).setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        final float useScale = mScale;
        // mLastAnimX/Y hold the last animated x/y, so each frame passes only the delta since the
        // previous frame.
        mLastAnimY = mLastAnimX = 0;
        isClueMoveAnim = true;
        // Each frame passes the new absolute zoom, the piece's current screen position as focal
        // point, and the x/y change since the previous frame.
        animator.addUpdateListener(animation -> {
            final float scale = (float) animation.getAnimatedValue("scale") + useScale;
            final float x = (float) animation.getAnimatedValue("x");
            final float y = (float) animation.getAnimatedValue("y");
            mPolyMatrix.mapPoints(pieceOnScreen, src);
            mFullDispatchEvent.postOffsetAndCall(scale, pieceOnScreen[0], pieceOnScreen[1], x - mLastAnimX, y - mLastAnimY);
            mLastAnimX = x;
            mLastAnimY = y;
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isClueMoveAnim = false;
                beginMovePointAnim(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // A running placement animation is cancelled. Its listeners are removed first, so
                // its end callback does not run.
                if (mCurMergePosition != -1 && mMergeAnim != null && mMergeAnim.isRunning()){
                    mCurMergePosition = -1;
                    mMergeAnimIndex = -100;
                    mMergeAnim.removeAllUpdateListeners();
                    mMergeAnim.removeAllListeners();
                    mMergeAnim.cancel();
                }
            }
        });
        animator.start();
    }

    /**
     * Recycles the old cache before allocating, and nulls the canvases first. If the allocation
     * throws, invalidateDraw's null check then skips painting instead of drawing into a recycled
     * bitmap.
     */
    private void createBitmap(float viewW, float viewH, Bitmap.Config config) {
        BitmapUtils.recycle(mMergeBitmap, mBitmapLine);
        mMergeCanvas = null;
        mCanvasLine = null;
        mMergeBitmap = Bitmap.createBitmap((int) (viewW * BITMAP_SCALE_SIZE), (int) (viewH * BITMAP_SCALE_SIZE), config);
        mMergeCanvas = new Canvas(mMergeBitmap);
        if (isLowDevice){
            mBitmapLine = Bitmap.createBitmap((int)viewW, (int)viewH, Bitmap.Config.RGB_565);
            mCanvasLine = new Canvas(mBitmapLine);
        }
    }

    /**
     * Debounces bitmap creation 50 ms after each growth, cancelling any earlier pending task. On
     * OutOfMemoryError it runs one gc and retries once; if that fails too, the cache stays
     * unusable and onDraw's BitmapUtils.isCanUse check routes drawing to live paths.
     */
    private void createBitmapRunnable(final float viewW, final float viewH){
        if (mBitmapRunnable != null){
            removeCallbacks(mBitmapRunnable);
        }
        postDelayed(mBitmapRunnable = () -> {
            final Bitmap.Config config = isLowDevice ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            try {
                createBitmap(viewW, viewH, config);
            }catch (OutOfMemoryError oom){
                try {
                    Runtime.getRuntime().gc();
                    createBitmap(viewW, viewH, config);
                }catch (OutOfMemoryError ignore){}
            }
            // The cache is painted only when pieces have already loaded; otherwise READ_FINISH
            // paints it later.
            if (mPointsMap.size() > 0) {
                invalidateDraw(true);
            }
        }, 50);
    }

    private void createObject(){
        mIndexesPath = new Path();
        mIndexesRectF = new RectF();
        mMergeMap = new LinkedHashMap<>();
        mPointsMap = new LinkedHashMap<>();
        mIllegalPointMap = new LinkedHashMap<>();
        mTextInfoMap = new Hashtable<>();
        mUnMergePath = new ArrayList<>();
        mPolyMatrix = new Matrix();
        mSingleMatrix = new Matrix();
        mScreenVisibleRectF = new RectF();
        mScreenRectF = new RectF();
        // Ten slots, one for each decimal digit, indexed by TextBitmapInfo.
        mBitmapTexts = new Bitmap[10];
    }

    /**
     * Most draw helpers share one paint, and each resets the style, shader and colour it changed.
     * The order of calls in onDraw depends on that reset.
     */
    private void createPaint(){
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setColor(LINE_COLOR);
        mBitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setTextAlign(Paint.Align.CENTER);
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mBitmapPaint.setStrokeWidth(mPaintWidth);
    }

    /**
     * Draws labels of unplaced pieces whose centroid maps into mScreenVisibleRectF. The size is
     * the piece's minimum text size times mScale: labels under 7 px are skipped and larger ones
     * are clamped to TEXT_MAX_SIZE.
     */
    private void drawFilterText(Canvas canvas, Matrix matrix, Paint paint){
        paint.setShader(null);
        paint.setColor(LINE_COLOR);
        final float[] dst = new float[2];
        final float[] src = new float[2];
        final Matrix singleMatrix = new Matrix();
        for (SvgBaseBean bean: mPointsMap.values()){
            if (!mMergeMap.containsKey(bean.getPosition())){
                src[0] = bean.getGCenterPoint().x;
                src[1] = bean.getGCenterPoint().y;
                matrix.mapPoints(dst, src);
                if (mScreenVisibleRectF.contains(dst[0], dst[1])) {
                    float textSize = bean.getTextMinSize() * mScale;
                    if (textSize < 7){
                        continue;
                    }else if(textSize > TEXT_MAX_SIZE){
                        textSize = TEXT_MAX_SIZE;
                    }
                    paint.setTextSize(textSize);
                    final TextBitmapInfo info = mTextInfoMap.get(bean.getTip());
                    if (info == null){
                        canvas.drawText(bean.getTip(), dst[0], CalUtil.INSTANCE.getTextBaselineY(paint, dst[1]), paint);
                    }else {
                        // Digits are laid side by side at full size, centred on the centroid, and
                        // then scaled about it. For example, label "12" with 27-px-wide digits at
                        // textSize 24 and a maximum of 48 gives scale 0.5. The digits start at
                        // cx-27 and cx, and after scaling they span cx-13.5 to cx+13.5.
                        float scale = textSize / TEXT_MAX_SIZE;
                        int num = info.count;
                        int width = info.width;
                        int height = info.height;
                        float offsetX = dst[0] - (width * num) / 2f;
                        float offsetY = dst[1] - ((float) height) / 2;
                        for (int i = 0 ;i < num; i++){
                            singleMatrix.setTranslate(offsetX + (width * i), offsetY);
                            singleMatrix.postScale(scale, scale, dst[0], dst[1]);
                            canvas.drawBitmap(info.bitmaps[i], singleMatrix, paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * 绘制乱碎片（过程中）
     *
     * @param canvas - 画板
     * @param scale  - 缩放层级
     * @param offSetX  - 平移的X轴
     * @param offSetY  - 平移的Y轴
     */
    private void drawIllegalPath(Canvas canvas, float scale, float offSetX, float offSetY) {
        if ((mIllegalPointMap.size() > 0) && mRecycleAlpha > 0
                && (mFocusPosition == -1 || isHideIllegalAnim || isClueMoveAnim)) {
            Iterator<Integer> it = mIllegalPointMap.keySet().iterator();
            while (it.hasNext()){
                int p = it.next();
                mIndexesSvgBean = mPointsMap.get(p);
                mIndexesStopPoint = mIllegalPointMap.get(p);
                if (mIndexesSvgBean != null && mIndexesStopPoint != null){
                    setTransformIllegalMatrix(mSingleMatrix, mIndexesSvgBean.getGCenterPoint().x, mIndexesSvgBean.getGCenterPoint().y,
                            mIndexesStopPoint, scale, offSetX, offSetY);
                    if (inScreen(mSingleMatrix, mIndexesSvgBean.getPath(), mIndexesPath)){
                        drawIllegalPoint(canvas, mSingleMatrix, mIndexesPath, mIndexesSvgBean.getBaseGradient());
                    }
                }
            }
        }
    }

    /**
     * Fills and then strokes the same path with the piece gradient at the chosen alpha. Afterwards
     * the shared paint goes back to FILL, black and no shader.
     */
    private void drawIllegalPoint(Canvas canvas, Matrix matrix, Path path, BaseGradient gradient){
        // At normal alpha the fill uses ALPHA_NORMAL. During the fade both fill and stroke follow
        // mRecycleAlpha.
        int alpha = mRecycleAlpha == ALPHA_NORMAL ? ALPHA_NORMAL : mRecycleAlpha;
        DrawAnyUtils.setPaintShader(matrix, mBitmapPaint, gradient, alpha);
        canvas.drawPath(path, mBitmapPaint);
        mBitmapPaint.setStyle(Paint.Style.STROKE);
        if (mRecycleAlpha == ALPHA_NORMAL) {
            DrawAnyUtils.setPaintShader(matrix, mBitmapPaint, gradient, ALPHA_NORMAL, 0, 0x10, 0x18, 0x10);
        }else {
            DrawAnyUtils.setPaintShader(matrix, mBitmapPaint, gradient, mRecycleAlpha);
        }
        canvas.drawPath(path, mBitmapPaint);
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mBitmapPaint.setColor(LINE_COLOR);
        mBitmapPaint.setShader(null);
    }

    /**
     * mMergeAnimBitmap is in the piece's local bounds space, with its origin at the bounds'
     * top-left. Translating by bounds left/top puts it back into content space before the view
     * transform.
     */
    private void drawMergeAnimBitmap(Canvas canvas, Matrix matrix){
        if (mCurMergePosition != -1 && BitmapUtils.isCanUse(mMergeAnimBitmap)){
            SvgBaseBean bean = mPointsMap.get(mCurMergePosition);
            if (bean != null){
                Matrix m = new Matrix();
                RectF rectF = new RectF();
                bean.getPath().computeBounds(rectF, false);
                m.setTranslate(rectF.left, rectF.top);
                m.postConcat(matrix);
                canvas.drawBitmap(mMergeAnimBitmap, m, null);
            }
        }
    }

    /**
     * 绘制位图
     */
    private void drawMergeBitmap(Canvas canvas) {
        // The cache holds content at BITMAP_SCALE_SIZE, so scaling it by mScale divided by that
        // factor lines it up with mPolyMatrix. For example, mScale 1.5 with factor 3 draws it at
        // 0.5. Content beyond the view's size in content units is not in the cache.
        float useScale = mScale / BITMAP_SCALE_SIZE;
        mSingleMatrix.setScale(useScale, useScale);
        mSingleMatrix.postTranslate(mOffsetX, mOffsetY);
        canvas.drawBitmap(mMergeBitmap, mSingleMatrix, null);
    }

    /**
     * Flash drawn without a helper bitmap. Two white bars go on a layer bounded by the piece's
     * screen bounds, and the piece path is drawn with DST_IN, which keeps the bars only where the
     * path is opaque. For width 60: unit 10, gap 5, and at index 0.5 the bars lie at
     * L+32.5..L+42.5 and L+17.5..L+27.5.
     */
    private void drawMergeFlashAnim(Canvas canvas, Paint paint, Matrix matrix){
        if (mCurMergePosition == -1) return;
        SvgBaseBean bean = mPointsMap.get(mCurMergePosition);
        if (bean == null) return;
        RectF rectF = new RectF();
        RectF tempRectF = new RectF();
        Path path = new Path();
        bean.getPath().transform(matrix, path);
        path.computeBounds(rectF, false);
        int saveCount = canvas.saveLayer(rectF, paint, Canvas.ALL_SAVE_FLAG);
        int unitWidth = (int) (rectF.width() / 6f);
        unitWidth = unitWidth < 1 ? 1 : unitWidth;
        int split = (int) (unitWidth / 2f);
        split = split < 1 ? 1 : split;
        float left = rectF.left - unitWidth + mMergeAnimIndex * ((rectF.width() + unitWidth * 2) + split);
        rectF.set(left, rectF.top, left + unitWidth, rectF.bottom);
        tempRectF.set(rectF.left - rectF.width() - split, rectF.top, rectF.left - rectF.width(), rectF.bottom);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(rectF, paint);
        canvas.drawRect(tempRectF, paint);
        paint.setXfermode(mPorterDuff);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(saveCount);
        paint.setXfermode(null);
        paint.setShader(null);
    }

    /**
     * 绘制合并路径
     * @param canvas 画板
     * @param matrix 矩阵
     * @param paint 画笔
     * @param isFill 是否使用全路径填充方式
     */
    private void drawMergePath(Canvas canvas, Matrix matrix, Paint paint, boolean isFill) {
        final Path path = new Path();
        if (isFill){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            for (int p: mMergeMap.keySet()){
                SvgBaseBean bean = mPointsMap.get(p);
                if (bean != null){
                    path.reset();
                    inScreen(matrix, bean.getPath(), path);
                    DrawAnyUtils.setPaintShader(matrix, paint, bean.getBaseGradient());
                    canvas.drawPath(path, paint);
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (int p : mMergeMap.keySet()) {
            SvgBaseBean bean = mPointsMap.get(p);
            if (bean != null) {
                path.reset();
                if (inScreen(matrix, bean.getPath(), path) || isFill){
                    DrawAnyUtils.setPaintShader(matrix, paint, bean.getBaseGradient());
                    canvas.drawPath(path, paint);
                }
            }
        }
        paint.setShader(null);
    }

    /**
     * Draws three outlines of the placed piece, enlarged about its screen centroid as
     * mMergeAnimIndex grows. Alpha is 200 − 200·1.5t/(i+1), clamped to 0..255. At t = 0.4 the
     * rings get 80, 140 and 160; ring 0 fades to 0 from t ≈ 0.67.
     */
    private void drawMergeRippleAnim(Canvas canvas, Paint paint, float scale, float offsetX, float offsetY){
        if (mCurMergePosition != -1){
            SvgBaseBean bean = mPointsMap.get(mCurMergePosition);
            if (bean != null){
                float width = paint.getStrokeWidth();
                Paint.Style style = paint.getStyle();
                Path path = new Path();
                paint.setStrokeWidth(getStrokeWidth(scale * 2f));
                paint.setStyle(Paint.Style.STROKE);
                float[] dst = new float[2];
                Matrix matrix = new Matrix();
                Matrix rippleMatrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate(offsetX, offsetY);
                matrix.mapPoints(dst, new float[]{bean.getGCenterPoint().x, bean.getGCenterPoint().y});
                float mScaleAnim = mMergeAnimIndex;

                for (int i = 0; i < 3; i++){
                    float increaseScale = CalculationUtils.postScale(scale, scale + (mScaleAnim * scale / (i + 1)), 1, 20);
                    int alpha = 200 - (int) (200 * (mScaleAnim * 3 / 2) / (i + 1));
                    alpha = alpha < 0 ? 0 : (Math.min(alpha, 255));
                    rippleMatrix.set(matrix);
                    rippleMatrix.postScale(increaseScale, increaseScale, dst[0], dst[1]);
                    DrawAnyUtils.setPaintShader(rippleMatrix, paint, bean.getBaseGradient(), alpha);
                    bean.getPath().transform(rippleMatrix, path);
                    canvas.drawPath(path, paint);
                }

                // The shared paint's width and style are restored from the values saved above,
                // because later draws reuse it.
                paint.setColor(LINE_COLOR);
                paint.setShader(null);
                paint.setStrokeWidth(width);
                paint.setStyle(style);
            }
        }
    }

    /**
     * 绘制所有未合并的线
     */
    private void drawUnMergeLines(Canvas canvas, Paint paint, Matrix matrix) {
        paint.setShader(null);
        // Nothing is drawn once every piece is placed. The segment array is mapped through the
        // matrix on every draw, for example 3 segments into 12 floats.
        if (mMergeMap.size() != mPointsSize) {
            paint.setColor(LINE_COLOR);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getStrokeWidth(mScale));
            if (mDrawUnMergeLines != null) {
                float[] dst = new float[mDrawUnMergeLines.length];
                matrix.mapPoints(dst, mDrawUnMergeLines);
                canvas.drawLines(dst, paint);
            }
            final Path path = new Path();
            for (Path p: mUnMergePath){
                path.reset();
                if (inScreen(matrix, p, path)){
                    canvas.drawPath(path, paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Runs once at class load, through BITMAP_SCALE_SIZE, so MainApplication.CONTEXT must already
     * be set. Low memory gives 2. A known total memory of at least 2 gives 3, otherwise 2.
     * Otherwise max memory divided by 128 gives 2 up to 2 and 3 above. Anything else gives 2.
     */
    public static float getBitmapScale(){
        if (SystemUtils.isLowMemory(MainApplication.CONTEXT)){
            return 2f;
        }else {
            float size = SystemUtils.getTotalMemoryGb(MainApplication.CONTEXT);
            if (size != -1){
                return (size >= 3f || size >= 2f) ? 3f : 2f;
            }else {
                //当前APP能获取到的内存大小
                size = SystemUtils.getMaxMemory() / 128f;
                if (size > 0){
                    return (size <= 1 || size <= 2) ? 2f : 3f;
                }
            }
        }
        return 2f;
    }

    /**
     * 获取闪动高亮用的矩形位图
     */
    private Bitmap getFlashRectBitmap(int position, Paint paint){
        Bitmap bitmap = null;
        final SvgBaseBean bean = mPointsMap.get(position);
        if (bean != null){
            RectF rectF = new RectF(), tempRectF = new RectF();
            bean.getPath().computeBounds(rectF, false);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-rectF.left, -rectF.top);
            matrix.mapRect(rectF);
            int split = (int) (rectF.width() / 6f);
            split = split < 1 ? 1 : split;
            int width = (int) (split / 2f);
            width = width < 1 ? 1 : width;
            int height = (int) rectF.height();
            height = height < 0 ? -height : height;
            height = height < 1 ? 1 : height;
            tempRectF.set(0, 0, width, height);
            rectF.set(tempRectF.right + width, 0, tempRectF.right + width + split, height);
            width = (int) (rectF.right - tempRectF.left);
            width = width < 0 ? -width : width;
            width = width < 1 ? 1 : width;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(tempRectF, paint);
            canvas.drawRect(rectF, paint);
        }
        return bitmap;
    }

    /**
     * 获取按住碎片的偏移量（碎片中心点与按住点的偏移量）
     */
    private float[] getIllegalDownToGCenterOffset(float x, float y, PointF indexesStopPoint, SvgBaseBean indexesSvgBean) {
        setTransformIllegalMatrix(mSingleMatrix, indexesSvgBean.getGCenterPoint().x, indexesSvgBean.getGCenterPoint().y,
                indexesStopPoint, mScale, mOffsetX, mOffsetY);
        final float[] dst = new float[2];
        dst[0] = indexesSvgBean.getGCenterPoint().x;
        dst[1] = indexesSvgBean.getGCenterPoint().y;
        mSingleMatrix.mapPoints(dst);
        final float[] src = new float[]{x, y};
        return new float[]{dst[0] - src[0], dst[1] - src[1]};
    }

    /**
     * 获取在乱碎片区域内的点
     *
     * @return -  碎片ID标识
     */
    private int getIllegalPoint(float x, float y) {
        int size = mIllegalPointMap.size();
        Integer[] arr = new Integer[size];
        mIllegalPointMap.keySet().toArray(arr);

        for (int i = size - 1; i > -1; i--) {
            SvgBaseBean bean = mPointsMap.get(arr[i]);
            PointF point = mIllegalPointMap.get(arr[i]);
            if (bean != null && point != null) {
                setTransformIllegalMatrix(mSingleMatrix, bean.getGCenterPoint().x, bean.getGCenterPoint().y,
                        point, mScale, mOffsetX, mOffsetY);
                bean.getPath().transform(mSingleMatrix, mIndexesPath);
                if (CalculationUtils.pointInPath(mIndexesPath, x, y)) {
                    return arr[i];
                }
            }
        }
        return -1;
    }

    /**
     * Duration grows with how far the view is from scale 1 and offset 0: the largest of
     * (scale−1)·60 and 4·|offset| on each axis, capped at maxTime. For example, scale 3 with
     * offsets (−50, 20) gives max(120, 200, 80) = 200 ms, which is under the 360 cap.
     */
    private long getMatrixRestTime(long maxTime){
        int scaleValue = (int) Math.max((mScale - 1) * 60, Math.max((int) (Math.abs(mOffsetX) * 4), (int) (Math.abs(mOffsetY) * 4)));
        return Math.min(Math.max(scaleValue, Math.max((int) (Math.abs(mOffsetX) * 4), (int) (Math.abs(mOffsetY) * 4))), maxTime);
    }

    /**
     * Scales with zoom at a tenth of the base width per zoom unit, never going below the base.
     * With a 1.8 px base, zoom 5 gives 0.9 and so 1.8, while zoom 20 gives 3.6.
     */
    private float getStrokeWidth(float scale){
        float paintWidth = mPaintWidth * scale * 0.1f;
        return paintWidth < mPaintWidth ? mPaintWidth : paintWidth;
    }

    /**
     * 获取指定碎片的位图
     */
    @Nullable
    private Bitmap getSvgPathBitmap(int position, Paint paint){
        Bitmap bitmap = null;
        final SvgBaseBean bean = mPointsMap.get(position);
        if (bean != null){
            RectF rectF = new RectF();
            bean.getPath().computeBounds(rectF, false);
            int width = (int) rectF.width();
            width = width < 1 ? 1 : width;
            int height = (int) rectF.height();
            height = height < 1 ? 1 : height;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            final Matrix matrix = new Matrix();
            matrix.setTranslate(-rectF.left, -rectF.top);
            final Path path = new Path();
            bean.getPath().transform(matrix, path);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            canvas.drawPath(path, paint);
            paint.setShader(null);
        }
        return bitmap;
    }

    /**
     * 获取所有未合并的线
     * @param map 所有碎片
     */
    private float[] getUnMergeLines(Map<Integer, SvgBaseBean> map, Map<Integer, Integer> mergeMap){
        List<PointLine> list = new ArrayList<>();
        for (int index: map.keySet()){
            if (!mergeMap.containsKey(index)){
                SvgBaseBean bean = map.get(index);
                if (bean != null && (TextUtils.isEmpty(bean.getSvgType()) || "xpg".equals(bean.getSvgType()))){
                    list.addAll(((SvgPolygonBean) bean).getLineList());
                }
            }
        }
        float[] lines = new float[list.size() << 2];
        int index = 0;
        for (PointLine p: list){
            int i = index << 2;
            lines[i] = p.point1.x;
            lines[i + 1] = p.point1.y;
            lines[i + 2] = p.point2.x;
            lines[i + 3] = p.point2.y;
            index += 1;
        }
        return lines;
    }

    /**
     * 获取所有未合并的的路径
     * @param map 所有碎片
     * @param mergeMap 已合并的map
     */
    private List<Path> getUnMergePath(Map<Integer, SvgBaseBean> map, Map<Integer, Integer> mergeMap){
        List<Path> list = new ArrayList<>();
        for (int index: map.keySet()){
            if (!mergeMap.containsKey(index)){
                SvgBaseBean bean = map.get(index);
                if (bean != null && !TextUtils.isEmpty(bean.getSvgType())
                        && !"xpg".equals(bean.getSvgType())){
                    list.add(bean.getPath());
                }
            }
        }
        return list;
    }

    /**
     * The drop test happens in screen space, with the piece mapped through mPolyMatrix and a
     * tolerance of 1.5 passed to roughPointInPath. An unknown position, including -1, is never a
     * match.
     */
    private boolean inRule(int position, float x, float y){
        SvgBaseBean bean = mPointsMap.get(position);
        if (bean != null){
            bean.getPath().transform(mPolyMatrix, mIndexesPath);
            return CalculationUtils.roughPointInPath(mIndexesPath, x, y, 1.5f);
        }
        return false;
    }

    @SuppressWarnings("SameParameterValue")
    private boolean inScreen(Matrix matrix, Path srcPath, Path newPath){
        srcPath.transform(matrix, newPath);
        newPath.computeBounds(mIndexesRectF, false);
        return CalculationUtils.inScreen(mScreenRectF, mIndexesRectF);
    }

    /**
     * Converts the dp defaults of text size and stroke width to px once. The Handler is bound to
     * the looper of the thread that builds the view, and that is where all the messages from
     * readFileData are handled.
     */
    private void init(Context context) {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mTextSize = ScreenUtils.dip2px(mTextSize);
        mPaintWidth = ScreenUtils.dip2px(mPaintWidth);
        mHandler = new Handler(new MessageHandlerCallback());
        createObject();
        createPaint();
        initListener();
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPorterDuff = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    /**
     * Both gesture callbacks pass absolute zoom and offsets on to setTouchValue before the
     * detector's own handling.
     */
    private void initListener(){
        mFullDispatchEvent = new FullDispatchEvent(new FullEventDetector(){

            @Override
            public boolean onSingleMove(float scale, float dx, float dy) {
                setTouchValue(scale, dx, dy);
                return super.onSingleMove(scale, dx, dy);
            }

            @Override
            public boolean onScaleAndMove(float scale, float dx, float dy) {
                setTouchValue(scale, dx, dy);
                return super.onScaleAndMove(scale, dx, dy);
            }
        });
    }

    /**
     * With true, repaints the whole cache: a white (or clear) background, then every placed piece
     * at BITMAP_SCALE_SIZE, ignoring the view transform. Call it with true whenever mMergeMap
     * changes, or the cache shows stale placements.
     */
    private void invalidateDraw(boolean isDrawMergeBitmap){
        if (isDrawMergeBitmap && mMergeCanvas != null){
            float useScale = BITMAP_SCALE_SIZE;
            mSingleMatrix.setScale(useScale, useScale);
            if (isLowDevice){
                mMergeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }else {
                mMergeCanvas.drawColor(0xFFFFFFFF);
            }
            drawMergePath(mMergeCanvas, mSingleMatrix, mBitmapPaint, true);
        }
        if (isLowDevice && mCanvasLine != null){
            mCanvasLine.drawColor(0xFFFFFFFF);
            drawUnMergeLines(mCanvasLine, mBitmapPaint, mPolyMatrix);
        }
        invalidate();
    }

    /**
     * Scales first, then translates, so screen = content·mScale + offset. resetPoint applies
     * exactly the inverse.
     */
    private void resetMatrixValue(){
        mPolyMatrix.setScale(mScale, mScale);
        mPolyMatrix.postTranslate(mOffsetX, mOffsetY);
    }

    /**
     * 刷新所有点位信息
     */
    private void refreshAllPoint(){
        final List<SvgBaseBean> list = new ArrayList<>();
        int i = 0;
        for (int p: mPointsMap.keySet()){
            if (mKeepCount != 0 && i >= mKeepCount){
                mMergeMap.put(p, p);
            }else {
                list.add(mPointsMap.get(p));
            }
            ++i;
        }
        mDrawUnMergeLines = getUnMergeLines(mPointsMap, mMergeMap);
        mUnMergePath.clear();
        mUnMergePath.addAll(getUnMergePath(mPointsMap, mMergeMap));
        mListener.onRefreshScreenPoint(list);
    }

    /**
     * Converts a screen point to content coordinates as (x − offX)/scale. For example, x 210,
     * offset 10 and scale 2 give 100.
     */
    private void resetPoint(PointF p, float x, float y){
        float[] dst = new float[2];
        float[] src = new float[2];
        src[0] = x;
        src[1] = y;
        mSingleMatrix.setTranslate(-mOffsetX, -mOffsetY);
        mSingleMatrix.postScale(1/ mScale, 1/ mScale);
        mSingleMatrix.mapPoints(dst, src);
        p.x = dst[0];
        p.y = dst[1];
    }

    /**
     * Messages are dropped once destroy has run. Message.obtain reuses pooled instances.
     */
    private void sendMsg(int msgIndex, Object o){
        if (!isDestroy){
            Message msg = Message.obtain();
            msg.what = msgIndex;
            msg.obj = o;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Fits a label inside a polygon. The polygon is grown about its centroid from ratio 1.1 in
     * steps of 0.5 until all four corners of the label's box, measured at TEXT_MAX_SIZE, lie
     * inside. The minimum text size becomes TEXT_MAX_SIZE/ratio, for example max/3.1 when ratio
     * 3.1 fits first. A NaN coordinate sets 1 and 10 and returns 1.
     */
    private float setDisplayTextMinScale(final SvgPolygonBean bean, float textWidth, Paint mPaint){
        float textHeight = mPaint.getFontMetricsInt().bottom - mPaint.getFontMetricsInt().top;
        RectF textRectF = new RectF();
        setTextRectF(textRectF, textWidth, textHeight, Gravity.CENTER, bean.getGCenterPoint().x, bean.getGCenterPoint().y);
        float[] dst = new float[bean.getLinePoints().length];
        float[] dstX = new float[dst.length >> 1];
        float[] dstY = new float[dst.length >> 1];
        float[] result = CalculationUtils.getRectFPoints(textRectF);
        Matrix matrix = new Matrix();
        float mRatio = 1.1f;
        final int sumInterval = 100;
        float interval = 0.5f;
        while (mRatio < sumInterval){
            matrix.setScale(mRatio, mRatio, bean.getGCenterPoint().x, bean.getGCenterPoint().y);
            matrix.mapPoints(dst, bean.getLinePoints());
            boolean isIn = true;
            // 判断 matrix 之后的点是否在控制点范围内
            for (int i = 0, size = dst.length >> 1; i < size; i++){
                int index = i << 1;
                if (Float.isNaN(dst[index]) || Float.isNaN(dst[index + 1])){
                    // 存在无效坐标时直接使用默认值
                    bean.setTextMinSize(1f);
                    bean.setDisplayTextMinScale(10f);
                    return 1f;
                }else {
                    dstX[i] = dst[index];
                    dstY[i] = dst[index + 1];
                }
            }

            // 检测文字区域的4个角点是否在控制点区域内
            for (int i = 0, size = result.length; i < size; i += 2){
                isIn = PointInPolygon.pnpoly(dstX, dstY, result[i], result[i + 1]);
                if (!isIn){
                    break;
                }
            }

            if (isIn){
                bean.setTextMinSize(TEXT_MAX_SIZE / mRatio);
                bean.setDisplayTextMinScale(TEXT_MAX_SIZE / TEXT_MIN_SIZE / mRatio);
                break;
            }else {
                mRatio += interval;
            }
        }

        // 如果比例选择结果过大，将文字缩小到最小倍
        if (mRatio >= sumInterval >> 1){
            bean.setTextMinSize(TEXT_MAX_SIZE / mRatio);
            bean.setDisplayTextMinScale(TEXT_MAX_SIZE / TEXT_MIN_SIZE / mRatio);
        }
        return mRatio;
    }

    /**
     * Version 2 sizing: the piece's maximum text width is scaled by the fit matrix's value at
     * index 0, then the label is sized so its larger extent, measured at TEXT_MIN_SIZE, fills that
     * width. For example, width 60, extent 4 and a minimum of 3 px give 45, clamped to
     * TEXT_MAX_SIZE. The return is TEXT_MAX_SIZE divided by that size.
     */
    private float setDisplayTextMinScale(Matrix matrix, float textWidth, final SvgBaseBean bean, Paint mPaint){
        float mTotalRatio = MatrixUtils.getMatrixValue(matrix, 0);
        float mDisplayMaxWidth = bean.getTextMaxWidth() * mTotalRatio;
        float mDisplayMinHeight = Math.max(textWidth, mPaint.getFontMetricsInt().bottom - mPaint.getFontMetricsInt().top);
        float mDisplayMinSize = TEXT_MIN_SIZE * mDisplayMaxWidth / mDisplayMinHeight;
        mDisplayMinSize = mDisplayMinSize > TEXT_MAX_SIZE ? TEXT_MAX_SIZE : mDisplayMinSize;
        bean.setTextMinSize(mDisplayMinSize);
        float mDisplayTextScale = TEXT_MAX_SIZE / mDisplayMinSize;
        bean.setDisplayTextMinScale(mDisplayTextScale);
        return mDisplayTextScale;
    }

    /**
     * Builds a box of the given size centred on the centroid.
     */
    private void setTextRectF(RectF rectF, float width, float height, int gravity, float gCenterX, float gCenterY) {
        float splitX = width / 2f;
        float splitY = height / 2f;
        rectF.set(gCenterX - splitX, gCenterY - splitY, gCenterX + splitX, gCenterY + splitY);
    }

    /**
     * Stores absolute values from the gesture detector, rebuilds the matrix, redraws without
     * touching the cache, and reports the zoom.
     */
    private void setTouchValue(float scale, float offX, float offY){
        mScale = scale;
        mOffsetX = offX;
        mOffsetY = offY;
        resetMatrixValue();
        invalidateDraw(false);
        mListener.onScaleChange(scale);
    }

    /**
     * 设置乱碎片的变换矩阵
     * @param matrix 矩阵
     * @param tx 碎片中心点x
     * @param ty 碎片中心点y
     * @param point 目标位置
     * @param scale 目标缩放
     * @param dx x移动偏差
     * @param dy y移动偏差
     */
    private void setTransformIllegalMatrix(Matrix matrix, float tx, float ty, PointF point, float scale, float dx, float dy){
        matrix.setTranslate(-tx + point.x, -ty + point.y);
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
    }

    /**
     * @param belowLine 动画过程中是否刷新绘制
     * @param reverse 没有拖动的碎片时是否也刷新绘制
     */
    private void startHideIllegalAnimator(boolean belowLine, boolean reverse, Animator.AnimatorListener listener) {
        // Fades mRecycleAlpha from ALPHA_NORMAL to 0 over 200 ms. Per-frame redraw happens
        // only when belowLine is set and a piece is focused or reverse is true.
        ValueAnimator animator = ValueAnimator.ofInt(ALPHA_NORMAL, 0);
        animator.setDuration(DURATION_TIME / 2);
        animator.setInterpolator(new LinearInterpolator());
		if (listener != null){
			animator.addListener(listener);
		}
        animator.addUpdateListener(animation -> {
            mRecycleAlpha = (int) animation.getAnimatedValue();
            if (belowLine && (mFocusPosition != -1 || reverse)){
                invalidateDraw(false);
            }
        });
        animator.start();
    }

    /**
     * Placement highlight before API 28. mMergeAnimIndex runs from 0 to 2 over 600 ms and is read
     * by drawMergeFlashAnim and drawMergeRippleAnim. isUseBitmapDraw keeps the placed fills on the
     * cache until the end callback clears it.
     */
    private void startMergeSingleAnim(int position) {
        if (mMergeAnim != null && mMergeAnim.isRunning()) {
            mMergeAnim.removeAllUpdateListeners();
            mMergeAnim.removeAllListeners();
            mMergeAnim.cancel();
        }
        isUseBitmapDraw = true;
        mCurMergePosition = position;

        mMergeAnim = ValueAnimator.ofFloat(2).setDuration(600);
        mMergeAnim.addUpdateListener(animation -> {
            if (mCurMergePosition != -1){
                mMergeAnimIndex = (float) animation.getAnimatedValue();
                invalidateDraw(false);
            }
        });
        mMergeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCurMergePosition = -1;
                isUseBitmapDraw = false;
                invalidateDraw(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // onSingleMerge fires when the animation starts, not when it ends.
                mListener.onSingleMerge();
            }
        });
        mMergeAnim.start();
    }

    /**
     * API 28+ highlight, built into a bitmap frame by frame. The flash pattern slides to x = (W +
     * fw)·t/2 − fw and is clipped by the piece mask through DST_IN. For W 60 and fw 20: t 0 gives
     * −20, t 1 gives 20, and t 2 gives 60, fully off the right edge. It runs for 350 ms.
     */
    private void startMergeSingleAnimP(int position){
        if (mMergeAnim != null && mMergeAnim.isRunning()) {
            mMergeAnim.removeAllUpdateListeners();
            mMergeAnim.removeAllListeners();
            mMergeAnim.cancel();
        }
        // A cancelled run had its listeners removed, so its end callback never recycled this
        // bitmap; it is recycled here instead.
        BitmapUtils.recycle(mMergeAnimBitmap);
        final SvgBaseBean bean = mPointsMap.get(position);
        // Even when no animation can be built, onSingleMerge still fires once, as it would have at
        // animation start.
        if (bean == null){
            mListener.onSingleMerge();
            return;
        }
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Bitmap pathBitmap = getSvgPathBitmap(position, paint);
        if (pathBitmap == null){
            mListener.onSingleMerge();
            return;
        }
        RectF rectF = new RectF();
        bean.getPath().computeBounds(rectF, false);
        int width = (int) rectF.width();
        width = width < 1 ? 1 : width;
        int height = (int) rectF.height();
        height = height < 1 ? 1 : height;
        mMergeAnimBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(mMergeAnimBitmap);
        canvas.setDrawFilter(mDrawFilter);
        final Matrix matrix = new Matrix();
        matrix.setTranslate(-rectF.left, -rectF.top);
        final Bitmap flashBitmap = getFlashRectBitmap(position, paint);
        isUseBitmapDraw = true;
        mCurMergePosition = position;
        mMergeAnim = ValueAnimator.ofFloat(2).setDuration((int) (DURATION_TIME * 0.875));
        mMergeAnim.addUpdateListener(animation -> {
            if (mCurMergePosition != -1){
                mMergeAnimIndex = (float) animation.getAnimatedValue();
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                int saveCount = canvas.saveLayer(0, 0, mMergeAnimBitmap.getWidth(), mMergeAnimBitmap.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
                canvas.drawBitmap(flashBitmap, (mMergeAnimBitmap.getWidth() + flashBitmap.getWidth()) * mMergeAnimIndex / 2 - flashBitmap.getWidth(), 0, paint);
                paint.setXfermode(mPorterDuff);
                canvas.drawBitmap(pathBitmap, 0, 0, paint);
                canvas.restoreToCount(saveCount);
                paint.setXfermode(null);
                invalidateDraw(false);
            }
        });

        mMergeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCurMergePosition = -1;
                isUseBitmapDraw = false;
                BitmapUtils.recycle(mMergeAnimBitmap, pathBitmap, flashBitmap);
                invalidateDraw(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mListener.onSingleMerge();
            }
        });
        mMergeAnim.start();
    }

    /**
     * Sets isDestroy first so that sendMsg drops any results still arriving from readFileData. It
     * also cancels pending bitmap creation and queued messages and recycles the bitmaps.
     */
    public void destroy(){
        isDestroy = true;
        if (mBitmapRunnable != null){
            removeCallbacks(mBitmapRunnable);
        }
        BitmapUtils.recycle(mMergeBitmap, mMergeAnimBitmap, mBitmapLine);
        BitmapUtils.recycle(mBitmapTexts);
        mMergeCanvas = null;
        mBitmapLine = null;
        mPointsMap.clear();
        mMergeMap.clear();
        mIllegalPointMap.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mMergeAnim != null && mMergeAnim.isRunning()){
            mMergeAnim.cancel();
        }
    }

    /**
     * Call after the focused piece is released. Focus is cleared before redrawing so that dropped
     * pieces show again. A placed piece gets its cache repainted and a highlight, unless the
     * puzzle is now complete; that case is handled by fallingPoint's delayed reset.
     */
    public void endMovePoint(){
        boolean isMerge = mMergeMap.containsKey(mFocusPosition);
        int fragmentPosition = isMerge ? mFocusPosition : -1;
        mFocusPosition = -1;
        mRecycleAlpha = ALPHA_NORMAL;
        if (isMerge){
            mCurMergePosition = -1;
            mMergeAnimIndex = -100;
        }
        invalidateDraw(isMerge);
        if (fragmentPosition != -1){
            if (!isComplete()){
                if (isLowDevice){
                    mListener.onSingleMerge();
                }else if (isSdkMoreO){
                    startMergeSingleAnimP(fragmentPosition);
                }else {
                    startMergeSingleAnim(fragmentPosition);
                }
            }
        }
    }

    /**
     * A drop inside the target outline places the piece and rebuilds the outline data. If that
     * completes the puzzle, then after 400 ms the view animates back toward scale 1 and reports
     * completion. Otherwise the listener is told first, and then the drop point is stored in
     * content coordinates.
     */
    public void fallingPoint(final float x, final float y){
        if (inRule(mFocusPosition, x, y)){
            addMerge(mFocusPosition);
            mDrawUnMergeLines = getUnMergeLines(mPointsMap, mMergeMap);
            mUnMergePath.clear();
            mUnMergePath.addAll(getUnMergePath(mPointsMap, mMergeMap));
            if (isComplete()) {
                mHandler.postDelayed(() -> {
                    isUseBitmapDraw = true;
                    long time = getMatrixRestTime(COMPLETE_RESET_TIME);
                    mFullDispatchEvent.reset(time, () -> {
                        isUseBitmapDraw = false;
                        mListener.onMergeComplete(true, true);
                    });
                }, DURATION_TIME);
            }
        }else {
            mListener.onAddIllegalPoint();
            addIllegalPoint(mFocusPosition, x, y);
        }
    }

    /**
     * Reads the zoom from the matrix value at index 0 instead of from mScale.
     */
    public float getCurScale(){
        return MatrixUtils.getMatrixValue(mPolyMatrix, 0);
    }

    /**
     * Returns (0,0) when no piece is focused.
     */
    public float[] getFragmentCenter(){
        if (mFocusPosition != -1){
            return getFragmentCenter(mFocusPosition);
        }else {
            return new float[2];
        }
    }

    public int getKeepCount() {
        return mKeepCount;
    }

    /**
     * False before loading, because mPointsSize is still 0.
     */
    public boolean isComplete(){
        return mPointsSize > 0 && mPointsSize == mMergeMap.size();
    }

    public boolean isRule(float x, float y){
        return inRule(mFocusPosition, x, y);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPointsSize > 0) {
            canvas.setDrawFilter(mDrawFilter);
            if (isLowDevice && BitmapUtils.isCanUse(mBitmapLine)){
                canvas.drawBitmap(mBitmapLine, 0, 0, null);
            }
            if ((isUseBitmapDraw || mScale < mUseSysCanvasScale) && BitmapUtils.isCanUse(mMergeBitmap)){
                drawMergeBitmap(canvas);
            }else {
                drawMergePath(canvas, mPolyMatrix, mBitmapPaint, false);
            }
            drawFilterText(canvas, mPolyMatrix, mBitmapPaint);
            if (!isLowDevice || !BitmapUtils.isCanUse(mBitmapLine)){
                drawUnMergeLines(canvas, mBitmapPaint, mPolyMatrix);
            }
            drawIllegalPath(canvas, mScale, mOffsetX, mOffsetY);
            if (isSdkMoreO){
                drawMergeAnimBitmap(canvas, mPolyMatrix);
            }else {
                drawMergeFlashAnim(canvas, mBitmapPaint, mPolyMatrix);
            }
            drawMergeRippleAnim(canvas, mBitmapPaint, mScale, mOffsetX, mOffsetY);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only growth past the largest size seen triggers new bitmaps; a smaller layout keeps the
        // existing ones. The visible rect defaults to the whole view only if nothing has set it.
        int viewW = getWidth();
        int viewH = getHeight();
        if (viewW <= 0 || viewH <= 0){
            return;
        }
        if (mWidth < viewW || mHeight < viewH) {
            // 尺寸变大时重新创建位图
            final float viewW2 = mWidth = viewW;
            final float viewH2 = mHeight = viewH;
            mScreenRectF.set(0, 0, viewW2, viewH2);
            if (mScreenVisibleRectF.isEmpty()){
                setVisibleRectF(0, 0, mWidth, mHeight);
            }
            mFullDispatchEvent.setBounds(getLeft(), getTop(), mWidth, mHeight);
            createBitmapRunnable(viewW2, viewH2);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下未合并的乱碎片时，将它取出显示
                int indexes = getIllegalPoint(event.getX(), event.getY());
                if (indexes != -1) {
                    PointF point = mIllegalPointMap.remove(indexes);
                    SvgBaseBean bean = mPointsMap.get(indexes);
                    if (bean != null && point != null) {
                        final float[] pointOffset = getIllegalDownToGCenterOffset(event.getX(), event.getY(),
                                point, bean);
                        mListener.onClickIllegalPoint(event.getX(), event.getY(), pointOffset[0], pointOffset[1], indexes, bean);
                        invalidateDraw(false);
                    }
                    return false;
                }
                break;
            default:
                break;
        }
        mFullDispatchEvent.onTouch(event);
        return true;
    }

    /**
     * Any missing, empty or malformed file sends RELOAD_SVG. Messages go out in order: points, the
     * initial offset (scale 1, offset 0), segments, paths, max scale, text info, then READ_FINISH.
     * The handler processes them in that order, so READ_FINISH sees every map filled.
     */
    public void readFileData(final String filePath, final String svgContent){
        new RxJavaCreate(){
            @Override
            public void subscribe(ObservableEmitter emitter) throws JSONException {
                super.subscribe(emitter);
                if (!new File(filePath).exists()) {
                    sendMsg(HANDLER_MSG_RELOAD_SVG, null);
                    return;
                }else {
                    final String data = FileUtils.readFile(filePath);
                    if (TextUtils.isEmpty(data)){
                        sendMsg(HANDLER_MSG_RELOAD_SVG, null);
                        return;
                    }

                    final JSONObject result;
                    try {
                        result = new JSONObject(data);
                    }catch (JSONException e){
                        sendMsg(HANDLER_MSG_RELOAD_SVG, null);
                        return;
                    }
                    try {
                        if (result.has("svg")){
                            Matrix matrix = new Matrix();
                            if (result.has("boxSize")) {
                                // The SVG's box (500x500 by default) is fitted to the visible rect
                                // when one is set, otherwise to the view size recorded by
                                // onLayout.
                                final float sizeWidth = !mScreenVisibleRectF.isEmpty() ?
                                        mScreenVisibleRectF.width() : CourseGamePuzzleView.this.mWidth;
                                final float sizeHeight = !mScreenVisibleRectF.isEmpty() ?
                                        mScreenVisibleRectF.height() : CourseGamePuzzleView.this.mHeight;
                                MatrixUtils.setAdapterMatrix(matrix,
                                        SvgParserUtils.jsonToBoxSize(result.getString("boxSize"), 500, 500),
                                        sizeWidth, sizeHeight);
                            }
                            int version = result.getInt("version");
                            final Map<Integer, SvgBaseBean> map = SvgParserUtils.parserSvg(version,
                                    result.getString("svg"), matrix);
                            sendMsg(HANDLER_MSG_WHAT_ALL_POINTS, map);
                            sendMsg(HANDLER_MSG_WHAT_OFFSET, new float[]{1, 0, 0});
                            // An empty merge map makes every piece count as unplaced for the
                            // initial outline data.
                            final Map<Integer, Integer> mergeMap = new Hashtable<>();
                            final float[] contours = getUnMergeLines(map, mergeMap);
                            sendMsg(HANDLER_MSG_WHAT_DRAW_LINES_ARR, contours);
                            final List<Path> unMergePaths = getUnMergePath(map, mergeMap);
                            sendMsg(HANDLER_MSG_UN_MERGE_PATH, unMergePaths);

                            float maxWidth = TEXT_MAX_SIZE;
                            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setTextAlign(Paint.Align.CENTER);
                            paint.setTextSize(maxWidth);
                            final Paint.FontMetricsInt roundInt = paint.getFontMetricsInt();
                            BitmapUtils.recycle();
                            // Every digit bitmap has the width of '0' plus TEXT_SPACE on each side
                            // and the height of ascent to descent, so all digits share one cell
                            // size.
                            int drawWidth = (int) paint.measureText(String.valueOf(0));
                            int drawHeight = roundInt.descent - roundInt.ascent;
                            final Bitmap.Config config = Bitmap.Config.ARGB_8888;
                            for (int i = 0; i < mBitmapTexts.length; i++){
                                mBitmapTexts[i] = Bitmap.createBitmap((int)(drawWidth + TEXT_SPACE * 2), drawHeight, config);
                                Canvas canvas = new Canvas(mBitmapTexts[i]);
                                canvas.drawText(String.valueOf(i), drawWidth / 2f + TEXT_SPACE,
                                        CalUtil.INSTANCE.getTextBaselineY(paint, drawHeight / 2f), paint);
                            }

                            final Map<String, TextBitmapInfo> map1 = new Hashtable<>();
                            // Version 1 fitting measures at TEXT_MAX_SIZE and version 2 at
                            // TEXT_MIN_SIZE, matching the formula each version uses.
                            paint.setTextSize(version == 1 ? maxWidth : TEXT_MIN_SIZE);
                            float textScale = 0;
                            // Starts at 2, so the maximum zoom sent never falls below 2 even when
                            // every label fits easily.
                            float maxW = 2;
                            for (SvgBaseBean bean: map.values()) {
                                float textW = paint.measureText(bean.getTip());
                                if (version == 1){
                                    textScale = setDisplayTextMinScale(((SvgPolygonBean) bean), textW, paint);
                                }else if (version == 2) {
                                    textScale = setDisplayTextMinScale(matrix, textW, bean, paint);
                                }
                                map1.put(bean.getTip(), new TextBitmapInfo(mBitmapTexts,
                                        bean.getTip(), drawWidth, drawHeight));
                                if (maxW < textScale){
                                    maxW = textScale;
                                }
                            }
                            sendMsg(HANDLER_MSG_WHAT_MAX_SCALE, maxW);
                            sendMsg(HANDLER_MSG_TEXT_INFO, map1);
                            sendMsg(HANDLER_MSG_WHAT_READ_FINISH, null);
                        }
                    }catch (JSONException e){
                        sendMsg(HANDLER_MSG_RELOAD_SVG, null);
                    }
                }
            }
        };
    }

    /**
     * Like setTouchValue, but it also pushes the values into FullDispatchEvent, so the next
     * gesture continues from them.
     */
    public void setFakeEvent(float scale, float offX, float offY){
        mScale = scale;
        mOffsetX = offX;
        mOffsetY = offY;
        mFullDispatchEvent.resetOffset(mScale, mOffsetX, mOffsetY);
        resetMatrixValue();
        invalidateDraw(false);
        mListener.onScaleChange(scale);
    }

    /**
     * Takes effect only if set before READ_FINISH, because refreshAllPoint reads it there.
     */
    public void setKeepPoint(int keepCount) {
        this.mKeepCount = keepCount;
    }

    public void setMovePointPosition(int position) {
        mFocusPosition = position;
    }

    public void setOnGestureListener(OnCompletePolyListener listener){
        mListener = listener;
    }

    public void setVisibleRectF(float left, float top, float right, float bottom){
        mScreenVisibleRectF.set(left, top, right, bottom);
    }

    /**
     * Uses the cache while the view animates back, for at most 360 ms, then clears the flag and
     * calls back.
     */
    public void shrinkMatrix(final FullDispatchEvent.OnResetMatrixListener listener){
        isUseBitmapDraw = true;
        mFullDispatchEvent.reset(getMatrixRestTime(RESET_TIME), () -> {
            isUseBitmapDraw = false;
            listener.onResetResult();
        });
    }

    public void startMoveFragmentAnim(){
        beginMovePointAnim(false);
    }

    /**
     * Returns the piece centroid in screen coordinates, or (0,0) for an unknown position.
     */
    public float[] getFragmentCenter(int position){
        SvgBaseBean bean = mPointsMap.get(position);
        float[] result = new float[2];
        if (bean != null){
            float[] src = new float[]{bean.getGCenterPoint().x, bean.getGCenterPoint().y};
            mPolyMatrix.mapPoints(result, src);
        }
        return result;
    }

    /**
     * Callbacks from the view. onSingleMerge fires once per placement that is not final, and
     * onMergeComplete is always called here with (true, true).
     */
    public interface OnCompletePolyListener {

        /**
         * 单个拼图完成合并时调用
         */
        void onSingleMerge();

        /**
         * 拼图全部完成合并时调用
         */
        void onMergeComplete(boolean isComplete, boolean isFirst);

        /**
         * 添加乱碎片时
         */
        void onAddIllegalPoint();

        /**
         * 刷新碎片数据时
         * @param screenPoints - 需要显示的碎片数据
         */
        void onRefreshScreenPoint(List<SvgBaseBean> screenPoints);

        /**
         * 图形缩放时调用
         * @param scale - 缩放比例
         */
        void onScaleChange(float scale);

        /**
         * 点击乱碎片时调用
         */
        void onClickIllegalPoint(float downX, float downY, float offSetX, float offSetY, int position, SvgBaseBean bean);

    }

    /**
     * Applies loaded data to the view's fields on the handler's thread. Messages are ignored once
     * AssertUtil.activityDestroy reports the context destroyed.
     */
    private class MessageHandlerCallback implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            if (AssertUtil.activityDestroy(getContext())) {
                return false;
            }
            int what = msg.what;
            if (what == HANDLER_MSG_WHAT_ALL_POINTS) {
                @SuppressWarnings("unchecked")
                final Map<Integer, SvgBaseBean> map = (Map<Integer, SvgBaseBean>) msg.obj;
                mPointsMap.clear();
                mPointsMap.putAll(map);
            } else if (what == HANDLER_MSG_WHAT_DRAW_LINES_ARR){
                mDrawUnMergeLines = (float[]) msg.obj;
            }else if (what == HANDLER_MSG_WHAT_MAX_SCALE){
                // The highest label zoom is cut to 5/8. For example, 8 becomes 5, and since that
                // exceeds factor 3 the live-path threshold becomes 4.5 and the zoom range 1 to 5.
                // A value of 2 becomes 1.25, so the threshold becomes 10000 (the cache always
                // applies) and the range is clamped to 1 to 2.
                float maxScale = (float) msg.obj;
                maxScale = maxScale * 5 / 8;
                mUseSysCanvasScale = (maxScale > BITMAP_SCALE_SIZE && !isLowDevice) ? BITMAP_SCALE_SIZE * 1.5f : 10000f;
                maxScale = maxScale < 2f ? 2f : maxScale;
                mFullDispatchEvent.setScaleConfig(1.0f, maxScale);
            }else if (what == HANDLER_MSG_WHAT_OFFSET) {
                float[] tempArr = (float[]) msg.obj;
                mScale = Float.isNaN(tempArr[0]) ? 1 : tempArr[0];
                mOffsetX = Float.isNaN(tempArr[0]) ? 0 : tempArr[1];
                mOffsetY = Float.isNaN(tempArr[0]) ? 0 : tempArr[2];
                mFullDispatchEvent.resetOffsetAndCall(mScale, mOffsetX, mOffsetY);
            }else if (what == HANDLER_MSG_WHAT_READ_FINISH) {
                // The piece count is fixed only now, which is what enables onDraw. refreshAllPoint
                // then applies mKeepCount, and the cache is painted.
                mPointsSize = mPointsMap.size();
                refreshAllPoint();
                invalidateDraw(true);
            }else if (what == HANDLER_MSG_UN_MERGE_PATH){
                mUnMergePath.addAll((List<Path>) msg.obj);
            }else if (what == HANDLER_MSG_TEXT_INFO){
                mTextInfoMap.clear();
                mTextInfoMap.putAll((Map<String, TextBitmapInfo>) msg.obj);
            }
            return false;
        }
    }

    /**
     * Spells a label from shared digit bitmaps. Each character of the key must be a decimal digit,
     * because Integer.valueOf parses it and the result indexes the ten-slot array. The loop's i =
     * j++ advances one character at a time, so "305" picks slots 3, 0 and 5.
     */
    private static class TextBitmapInfo{
        private Bitmap[] bitmaps;
        private int width, height, count;

        private TextBitmapInfo(Bitmap[] src, String key, int width, int height){
            this.width = width;
            this.height = height;
            count = key.length();
            bitmaps = new Bitmap[count];
            for (int i = 0, j = 1; i < count; i = j++){
                bitmaps[i] = src[Integer.valueOf(key.substring(i, j))];
            }
        }

    }

}

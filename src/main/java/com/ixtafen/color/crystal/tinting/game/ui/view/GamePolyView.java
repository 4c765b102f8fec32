/*
 * Draws a puzzle whose fragments come from an SVG description stored as JSON, on a canvas that can
 * be zoomed and panned. readFileData parses the file inside RxJavaCreate and posts the results as
 * Handler messages; MessageHandler copies them into the shared maps, and READ_FINISH makes the
 * view drawable. Gestures reach setTouchValue, which rebuilds mPolyMatrix and schedules
 * mFilterRunnable to choose the unplaced fragments reported to the listener. Dropping a piece
 * hit-tests it in screen space, then either merges it or stores it as a misplaced piece in model
 * coordinates. setViewPuzzleAnimation and setOnGestureListener must be called before gestures or
 * drops, because most of these paths dereference both.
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
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.config.Config;
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.tinting.database.play.PlayDBUtil;
import com.ixtafen.color.crystal.tinting.game.model.SvgPlayData;
import com.ixtafen.color.crystal.tinting.game.ui.event.FullDispatchEvent;
import com.ixtafen.color.crystal.tinting.game.ui.event.FullEventDetector;
import com.ixtafen.color.crystal.tinting.game.utils.DrawAnyUtils;
import com.ixtafen.color.crystal.tinting.utils.CalUtil;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.zaldelia.svg.factory.model.PointLine;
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
import com.zaldelia.utils.ThumbnailUtil;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示图形view,多边形的时候
 */
public class GamePolyView extends View {
    //合片Bitmap的倍数
    private static final float BITMAP_SCALE_SIZE = getBitmapScale();
    //是否是低端机
    private static final boolean isLowDevice = false;
    //内存能力达到O的版本
    public static final boolean isSdkMoreO = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1;
    //动画时长
    private static final long DURATION_TIME = 400L;
    //点击合片后刷新时间
    private static final long REFRESH_POINT_TIME = 160L;
    //完成后Matrix复原时间
    private static final long COMPLETE_RESET_TIME = DURATION_TIME + REFRESH_POINT_TIME + 40;
    //重置Matrix时间
    private static final long RESET_TIME = REFRESH_POINT_TIME + 200;
    //默认的系统画布缩放阈值
    private static final float USE_SYS_CANVAS_SCALE = 1000;
    //线条默认颜色
    private static final int LINE_COLOR = 0xFF000000;
    //碎片透明度最小值
    private static final int FRAGMENT_ALPHA_MIN = 127;
    /**
     * Default lower bound on how many fragments the filter runnable tries to report;
     * setMinDisplayFragmentPoly can replace it through mMinFragmentPoly.
     */
    private static final int MIX_FRAGMENT_POLY = 5;
    //保存时最小次数
    private static final int SAVE_MIN_SIZE = 9;
    //提示区域颜色
    private static final int TIP_AREA_COLOR = CalculationUtils.setColorAlpha(0xe7e7e7, 0xff);
    //文字的最大尺寸
    private static final float TEXT_MAX_SIZE = ScreenUtils.dip2px(16);
    //文字的最小尺寸
    private static final float TEXT_MIN_SIZE = ScreenUtils.dip2px(1);
    //文字的间隙
    private static final float TEXT_SPACE = ScreenUtils.dip2px(0);
    /**
     * Message codes handled by MessageHandler. readFileData sends them in a fixed sequence and
     * READ_FINISH goes last, so when it runs, all fragment, merge, offset and text data are
     * already in place.
     */
    private static final int HANDLER_MSG_WHAT_ALL_POINTS = 1001;//设置所有单独的Path
    private static final int HANDLER_MSG_WHAT_DRAW_LINES_ARR = 1008;//重置线条的点数组
    private static final int HANDLER_MSG_WHAT_ILLEGAL_POINTS = 1004;//非法碎片
    private static final int HANDLER_MSG_WHAT_MERGE_POINTS = 1005;//重置合片
    private static final int HANDLER_MSG_WHAT_MAX_SCALE = 1003;//改变最大缩放
    private static final int HANDLER_MSG_WHAT_OFFSET = 1006;//设置画面偏移offset
    private static final int HANDLER_MSG_WHAT_READ_FINISH = 1007;//解析svg文件完成
    private static final int HANDLER_MSG_WHAT_OPEN_TIP = 1009;//提示线索弹窗
    private static final int HANDLER_MSG_WHAT_CLUE_KEY = 1010;//线索可合片碎片
    private static final int HANDLER_MSG_RELOAD_SVG = 1011;//svg文件错误，线索文件
    private static final int HANDLER_MSG_UN_MERGE_PATH = 1012;//未合片碎片Path
    private static final int HANDLER_MSG_TEXT_INFO = 1013;
    /**
     * Scratch bounds rect shared by every inScreen call. It is reused without locking, so inScreen
     * must only run on the drawing thread.
     */
    private RectF mTempRectF = new RectF();

    /**
     * Maps model coordinates to view pixels as screen = model × mScale + offset. resetMatrixValue
     * rebuilds it from mScale, mOffsetX and mOffsetY.
     */
    private Matrix mPolyMatrix = new Matrix();//碎片整个画板的Matrix
    /**
     * Shared scratch matrix. It serves the merge bitmap scale, drawMergeBitmap, the
     * misplaced-piece transforms and the inverse mapping in resetPoint. Every user begins with
     * setScale or setTranslate, so nothing is carried over from the previous use.
     */
    private Matrix mSingleMatrix = new Matrix();//缩放后碎片位置偏移的Matrix
    /**
     * Largest laid-out size seen so far. onLayout only ever increases these values, so the merge
     * bitmap is rebuilt only when the view grows.
     */
    private float mWidth;
    private float mHeight;
    private boolean isDestroy = false;//整个画板是否被销毁
    /**
     * Ten glyph bitmaps, where index i holds the digit i. readFileData fills them, and each
     * TextBitmapSet refers to these same bitmaps rather than holding its own.
     */
    private Bitmap[] mBitmapTexts = new Bitmap[10];
    private Paint mBitmapPaint;//绘制图形画笔

    private FullDispatchEvent mFullDispatchEvent;
    private float mTextSize = 16;//文字大小
    /**
     * Given in dp and converted to pixels in init. getStrokeWidth never returns less than this
     * value at any zoom.
     */
    private float mPaintWidth = 0.6F;//线条宽度
    private Handler mHandler;
    /**
     * Cleared while a clue move animation runs so that performFilterRunnable posts nothing;
     * endMovePoint sets it again and runs the filter at once.
     */
    private boolean isCanFilterRunnable = true;//是否显示筛选的图形
    private boolean isDisplayNumber = true;//是否显示碎片数字（底层数字）
    private boolean isDisplayNumberAnim = false;//是否是数字动画中
    private Runnable mFilterRunnable;//筛选runnable
    private boolean isOpenFragmentClue = false;//是否开启碎片线索
    /**
     * Zoom level from which onDraw stops using the merge bitmap and draws merged fragments as
     * paths, unless isUseBitmapDraw forces the bitmap. The MAX_SCALE message sets it.
     */
    private float mUseSysCanvasScale = USE_SYS_CANVAS_SCALE;
    private OnCompletePolyListener mListener;
    private boolean isRefreshHome = false;//是否刷新Home首页
    private boolean isPlayed = false;//是否已经玩过
    private boolean isOpenFilter = true;//是否开启筛选显示图形
    /**
     * Held true for the length of a matrix reset animation, so every frame during that animation
     * uses the cheaper merge bitmap whatever the scale.
     */
    private boolean isUseBitmapDraw = false;//是否使用bitmap绘制
    /**
     * Set whenever the set of merged fragments changes. saveAllData then regenerates the thumbnail
     * and clears the flag.
     */
    private boolean isCreatePreviewImage = false;//是否创建创建预览图

    /**
     * 绘制合片图的画布
     */
    private Bitmap mMergeBitmap;
    /**
     * Canvas over mMergeBitmap, which is the view size multiplied by BITMAP_SCALE_SIZE and holds
     * every merged fragment drawn in model space. invalidateDraw(true) repaints it completely.
     */
    private Canvas mMergeCanvas;
    /**
     * 高低配机绘制未合片的线段
     */
    private Bitmap mBitmapLine;
    /**
     * Line bitmap and canvas are only created when isLowDevice is set. onDraw then blits them
     * instead of stroking the outlines each frame.
     */
    private Canvas mCanvasLine;
    /**
     * 缩放比例
     */
    private float mScale = 1;
    /**
     * Translation in view pixels, applied after scaling. It is stored in the play data together
     * with mScale.
     */
    private float mOffsetX = 0;
    private float mOffsetY = 0;
    /**
     * Previous animated x/y values in clueMoveFragmentAnim. They let each animation frame send
     * only the increment since the last frame.
     */
    private float mLastOffsetX;
    private float mLastOffsetY;
    /**
     * Index of the fragment being dragged, or -1 when no fragment is being dragged.
     */
    private int mFocusPosition = -1;//当前选中的碎片index
    private PuzzleAnimationView mViewPuzzleAnimation;
    private int mMinFragmentPoly = MIX_FRAGMENT_POLY;
    /**
     * Merge count at the last save. saveFromMergeChange compares it with the current count to
     * decide whether enough merges have happened since then.
     */
    private int mSaveProgress = 0;
    /**
     * Percentage floors of the last progress tip and the last clue reward. They are rounded down
     * to multiples of their spacing, so each tip fires once per band.
     */
    private int mOldShowProgress = 0;
    private int mOldPresentProgress = 0;
    /**
     * Lower and upper bounds used by showTipAreaPath. initTipMinBlocks sets them from the fragment
     * count.
     */
    private int mTipMinBlocks = 0;
    private int mTipMaxBlocks = 0;
    /**
     * 所有碎片Map，key 碎片的Index
     */
    private LinkedHashMap<Integer, SvgBaseBean> mPointsMap = new LinkedHashMap<>();
    /**
     * 已经合并的key
     */
    private Map<Integer, Integer> mMergeMap = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * 被提示的Path key
     */
    private List<Integer> mTipPathList = new ArrayList<>();
    /**
     * 碎片线索（下一次Play Play SVG） MAP
     */
    private SparseIntArray mClueArray = new SparseIntArray();
    /**
     * 非法的碎片
     */
    private Map<Integer, PointF> mIllegalPointMap = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * 图形总数
     */
    private int mPointsSize;
    /**
     * Keyed by the tip string, so fragments that share a label also share one TextBitmapSet.
     */
    private Map<String, TextBitmapSet> mTextInfoMap = new Hashtable<>();
    /**
     * Outlines of unmerged fragments that are not polygon typed; drawUnMergeLines strokes each one
     * in turn.
     */
    private List<Path> mUnMergePath = new ArrayList<>();
    /**
     * Flat array of x1,y1,x2,y2 groups in model coordinates for unmerged polygon edges, mapped to
     * the screen on each frame.
     */
    private float[] mDrawUnMergeLines;
    private Runnable mBitmapRunnable;
    /**
     * 全屏的矩形RectF
     */
    private RectF mScreenVisibleRectF = new RectF();
    /**
     * Full view bounds, used to cull paths. mScreenVisibleRectF can be smaller and only decides
     * whether labels and filter candidates count as visible.
     */
    private RectF mScreenRectF = new RectF();

    private int mDisplayNumberAlpha = 0xff;

    /**
     * Keys last sent through onRefreshScreenPoint. Comparing against it stops the filter from
     * sending the same set twice.
     */
    private List<Integer> mFilterList = new ArrayList<>();
    /**
     * Draw filter turning on antialiasing and bitmap filtering for everything onDraw paints.
     */
    private DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Scratch path used for hit tests in inRule and getIllegalPoint.
     */
    private Path mTempPath = new Path();

    public GamePolyView(Context context) {
        super(context);
        init();
    }

    public boolean isOpenFragmentClue() {
        return isOpenFragmentClue;
    }

    public GamePolyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GamePolyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The Handler is created with the looper of the thread that constructs the view, normally the
     * UI thread. Messages posted from the parsing work are therefore handled there, in the order
     * they were sent.
     */
    private void init() {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        mTextSize = ScreenUtils.dip2px(mTextSize);
        mPaintWidth = ScreenUtils.dip2px(mPaintWidth);
        MessageHandler handlerCallback = new MessageHandler();
        mHandler = new Handler(handlerCallback);
        createPaint();
        initListener();
        initRunnable();
    }

    /**
     * Both gesture callbacks pass the new scale and offset to setTouchValue before the detector's
     * default handling runs, so the matrix is updated on every pinch or drag.
     */
    private void initListener() {
        FullEventDetector mFullEventDetector = new FullEventDetector() {
            @Override
            public boolean onScaleAndMove(float scale, float offsetX, float offsetY) {
                setTouchValue(scale, offsetX, offsetY);
                return super.onScaleAndMove(scale, offsetX, offsetY);
            }

            @Override
            public boolean onSingleMove(float scale, float offsetX, float offsetY) {
                setTouchValue(scale, offsetX, offsetY);
                return super.onSingleMove(scale, offsetX, offsetY);
            }
        };

        mFullDispatchEvent = new FullDispatchEvent(mFullEventDetector);
    }

    /**
     * Gives every fragment that is neither merged nor misplaced a level. Level 3 means its number
     * label would be visible while numbers are shown, level 4 means its outline touches the
     * visible rect, and level 5 means it is off screen. It then picks a set from the lowest levels
     * and pads the set to mMinFragmentPoly using neighbouring positions. The listener is told only
     * when the chosen set differs from mFilterList.
     */
    private void initRunnable() {
        mFilterRunnable = () -> {
            Map<Integer, Integer> mapLevel = new LinkedHashMap<>();
            RectF rectF = new RectF();
            Path tempPath = new Path();
            RectF textRectF = new RectF();
            // Measured from mBitmapPaint at whatever text size onDraw set last, so the label
            // height used here follows the last label drawn.
            int fontHeight = mBitmapPaint.getFontMetricsInt().bottom - mBitmapPaint.getFontMetricsInt().top;
            Paint paint = new Paint();
            for (int i : mPointsMap.keySet()) {
                if (!mMergeMap.containsKey(i) && !mIllegalPointMap.containsKey(i)) {
                    SvgBaseBean baseBean = mPointsMap.get(i);
                    if (baseBean == null) continue;
                    // Label size grows with zoom and is capped. For example, a fragment with
                    // textMinSize 5 at mScale 3 gives 15 px, which stays below TEXT_MAX_SIZE when
                    // that value exceeds 15 px.
                    float textSize = baseBean.getTextMinSize() * mScale;
                    textSize = textSize > TEXT_MAX_SIZE ? TEXT_MAX_SIZE : textSize;
                    paint.setTextSize(textSize);
                    float textWidth = paint.measureText(baseBean.getTip());
                    float[] points = new float[]{baseBean.getGCenterPoint().x, baseBean.getGCenterPoint().y};
                    mPolyMatrix.mapPoints(points);
                    if (isDisplayNumber) {//如果数字是显示的
                        // With numbers on, a fragment is level 3 if its label centre lies in the
                        // visible rect, or if the label rect is inside it or crosses it.
                        if (mScreenVisibleRectF.contains(points[0], points[1])) {//如果数字中心点被囊括在了屏幕内，1级最低级
                            mapLevel.put(i, 3);
                            continue;
                        }

                        setTextRectF(textRectF, textWidth, fontHeight, baseBean.getTip().length(), points[0], points[1]);
                        if (mScreenVisibleRectF.contains(textRectF)) {//如果数字RectF被囊括在了屏幕内，1级最低级
                            mapLevel.put(i, 3);
                            continue;
                        } else if (CalculationUtils.inScreen(mScreenVisibleRectF, textRectF)) {//如果数字RectF和屏能相交，1级最低级
                            mapLevel.put(i, 3);
                            continue;
                        }
                    }
                    // Transforms the outline into screen space. Containment, a visible centre and
                    // intersection all give level 4; only outlines entirely off screen get level
                    // 5.
                    baseBean.getPath().transform(mPolyMatrix, tempPath);
                    tempPath.computeBounds(rectF, false);
                    if (mScreenVisibleRectF.contains(rectF)) {//如果Path边界框被囊括在了屏幕内，1级最低级
                        mapLevel.put(i, 4);
                    } else if (mScreenVisibleRectF.contains(points[0], points[1])) {//如果Path边界框中心点被囊括在了屏幕内，2级次之
                        mapLevel.put(i, 4);
                    } else if (CalculationUtils.inScreen(mScreenVisibleRectF, rectF)) {//如果和Path边界框相交，3级最次之
                        mapLevel.put(i, 4);
                    } else {
                        mapLevel.put(i, 5);
                    }
                }
            }
            // Collections.sort is stable, so fragments with the same level keep the order of
            // mPointsMap.
            List<Map.Entry<Integer, Integer>> list = new LinkedList<>(mapLevel.entrySet());
            Collections.sort(list, (Map.Entry<Integer, Integer> o1,
                                    Map.Entry<Integer, Integer> o2) -> (o1.getValue()).compareTo(o2.getValue()));
            List<Integer> keyList = new LinkedList<>();
            List<SvgBaseBean> pointList = new ArrayList<>();
            boolean isOnlyList = true;
            boolean isEmpty = true;
            // Every level-3 entry is taken. Level-4 entries are taken while no level 3 has
            // appeared, or while the set is still smaller than mMinFragmentPoly. Level 5 ends the
            // loop. For example, with a minimum of 5 and two level-3 entries, three level-4
            // entries are added and the loop stops at five.
            for (Map.Entry<Integer, Integer> map : list) {
                if (map.getValue() == 3) {
                    isOnlyList = false;
                    isEmpty = false;
                    keyList.add(map.getKey());
                    pointList.add(mPointsMap.get(map.getKey()));
                } else if ((isOnlyList || keyList.size() < mMinFragmentPoly) && map.getValue() == 4) {
                    isEmpty = false;
                    keyList.add(map.getKey());
                    pointList.add(mPointsMap.get(map.getKey()));
                } else {
                    break;
                }
            }

            // Padding step. Starting at the smallest chosen position, it adds free positions
            // upward until mMinFragmentPoly is reached, then downward from that same start.
            // Positions are used directly as mPointsMap keys here.
            if (!isEmpty) {
                Collections.sort(pointList, (o1, o2) -> o1.getPosition() - o2.getPosition());
                int start = pointList.get(0).getPosition();
                for (int i = start + 1; i < mPointsSize; i++) {
                    if (keyList.size() < mMinFragmentPoly) {
                        if (!keyList.contains(i) && !mMergeMap.containsKey(i) && !mIllegalPointMap.containsKey(i)) {
                            keyList.add(i);
                            pointList.add(mPointsMap.get(i));
                        }
                    } else {
                        break;
                    }
                }
                // Entries added by the upward loop were appended, so index 0 still holds the
                // smallest position from the sorted list.
                start = pointList.get(0).getPosition();
                if (keyList.size() < mMinFragmentPoly) {
                    for (int i = start - 1; i >= 0; i--) {
                        if (keyList.size() < mMinFragmentPoly) {
                            if (!keyList.contains(i) && !mMergeMap.containsKey(i) && !mIllegalPointMap.containsKey(i)) {
                                keyList.add(i);
                                pointList.add(mPointsMap.get(i));
                            }
                        } else {
                            break;
                        }
                    }
                }
            } else {
                // When no fragment is visible at all, every candidate is reported, ordered from
                // least hidden to most hidden.
                for (Map.Entry<Integer, Integer> map : list) {
                    keyList.add(map.getKey());
                    pointList.add(mPointsMap.get(map.getKey()));
                }
            }

            mapLevel.clear();
            list.clear();

            // Stops early when every fragment is free and mFilterList already holds that full set.
            if (mPointsSize == keyList.size() && mPointsSize == mFilterList.size()) {
                keyList.clear();
                pointList.clear();
                return;
            }

            Collections.sort(pointList, (o1, o2) -> o1.getPosition() - o2.getPosition());

            // The two-way containsAll check compares the sets and ignores order, so a rerun that
            // produces the same set calls no listener.
            if (!(mFilterList.containsAll(keyList) && keyList.containsAll(mFilterList))) {
                mFilterList.clear();
                mFilterList.addAll(keyList);
                keyList.clear();
                mListener.onRefreshScreenPoint(pointList);
            }
        };
    }

    /**
     * A single paint is shared by every draw step. Each step sets the style, colour, alpha and
     * shader it needs before drawing, because earlier steps leave the paint in their own state.
     */
    private void createPaint() {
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
     * 欺骗模式
     *
     * @param remainingLevels 剩余数量
     */
    public void cheatingMode(final int remainingLevels) {
        new RxJavaCreate() {
            @Override
            public void subscribe(ObservableEmitter e) throws JSONException {
                super.subscribe(e);
                Map<Integer, Integer> map = new Hashtable<>();
                for (int i : mPointsMap.keySet()) {
                    map.put(i, i);
                    if (map.size() >= (mPointsSize - remainingLevels)) {
                        break;
                    }
                }
                e.onNext(map);
                e.onNext(getUnMergeLines(mPointsMap, map));

                e.onNext(getUnMergePath(mPointsMap, map));

                e.onComplete();
            }

            @Override
            public void onNext(Object o) {
                // Each emitted value is routed by its runtime type. Replacing the merge map also
                // clears every misplaced piece, because those may now belong to merged fragments.
                isCreatePreviewImage = true;
                if (o instanceof Map) {
                    mIllegalPointMap.clear();
                    mMergeMap.clear();
                    mMergeMap.putAll((Map<? extends Integer, ? extends Integer>) o);
                } else if (o instanceof float[]) {
                    mDrawUnMergeLines = (float[]) o;
                } else if (o instanceof List) {
                    mUnMergePath.clear();
                    mUnMergePath.addAll((List<Path>) o);
                }
            }

            @Override
            public void onComplete() {
                invalidateDraw(true);
                mViewPuzzleAnimation.illegalPointMapChange();
                postDelayed(mFilterRunnable, 0);
            }
        };
    }

    /**
     * Collects the edges of unmerged fragments whose type is empty or "xpg" into the flat
     * drawLines layout, four floats per segment. For example, two segments give a length-8 array,
     * and the second segment occupies indexes 4 to 7. Fragments of these types must be
     * SvgPolygonBean for the cast to hold.
     */
    private float[] getUnMergeLines(Map<Integer, SvgBaseBean> map, Map<Integer, Integer> mergeMap) {
        List<PointLine> list = new ArrayList<>();
        for (Integer integer : map.keySet()) {
            if (!mergeMap.containsKey(integer)) {
                SvgBaseBean bean = map.get(integer);
                if (bean == null) continue;
                if (TextUtils.isEmpty(bean.getSvgType()) || "xpg".equals(bean.getSvgType())) {
                    list.addAll(((SvgPolygonBean) bean).getLineList());
                }
            }
        }
        float[] mDrawUnMergeLines = new float[list.size() * 4];
        int index = 0;
        for (PointLine line : list) {
            mDrawUnMergeLines[index * 4] = line.point1.x;
            mDrawUnMergeLines[index * 4 + 1] = line.point1.y;
            mDrawUnMergeLines[index * 4 + 2] = line.point2.x;
            mDrawUnMergeLines[index * 4 + 3] = line.point2.y;
            index = ++index;
        }

        return mDrawUnMergeLines;
    }

    /**
     * The complement of getUnMergeLines: an unmerged fragment with any other non-empty type
     * contributes its whole path, which is later stroked as an outline.
     */
    private List<Path> getUnMergePath(Map<Integer, SvgBaseBean> map, Map<Integer, Integer> mergeMap) {
        List<Path> list = new ArrayList<>();
        for (Integer integer : map.keySet()) {
            if (!mergeMap.containsKey(integer)) {
                SvgBaseBean bean = map.get(integer);
                if (bean == null) continue;
                if (!TextUtils.isEmpty(bean.getSvgType()) && !"xpg".equals(bean.getSvgType())) {
                    list.add(bean.getPath());
                }
            }
        }

        return list;
    }

    /**
     * Recycles both old bitmaps before allocating new ones. The merge bitmap is view size ×
     * BITMAP_SCALE_SIZE; for example, a 1080×1920 view with scale 3 gives 3240×5760.
     */
    private void createBitmap(float width, float height, Bitmap.Config config) {
        BitmapUtils.recycle(mMergeBitmap, mBitmapLine);
        mMergeBitmap = Bitmap.createBitmap((int) (width * BITMAP_SCALE_SIZE), (int) (height * BITMAP_SCALE_SIZE), config);
        mMergeCanvas = new Canvas(mMergeBitmap);
        if (isLowDevice) {
            mBitmapLine = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.RGB_565);
            mCanvasLine = new Canvas(mBitmapLine);
        }
    }

    /**
     * 延迟创建合片bitmap
     *
     * @param w 画布宽
     * @param h 画布高
     */
    private void createBitmapRunnable(final float w, final float h) {
        if (mBitmapRunnable != null) removeCallbacks(mBitmapRunnable);
        mBitmapRunnable = () -> {
            Bitmap.Config config = isLowDevice ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            try {
                createBitmap(w, h, config);
            } catch (OutOfMemoryError e) {
                try {
                    Runtime.getRuntime().gc();
                    createBitmap(w, h, config);
                } catch (OutOfMemoryError ignored) {
                }
            }
            // Repaints merged content into the new bitmap once fragments are loaded; before
            // loading there is nothing to draw.
            if (mPointsMap.size() > 0) invalidateDraw(true);
        };
        postDelayed(mBitmapRunnable, 50);
    }

    /**
     * Scales about the origin and then translates. For example, model point (10,20) with scale 2
     * and offset (5,−3) lands at (25,37).
     */
    private void resetMatrixValue() {
        mPolyMatrix.setScale(mScale, mScale);
        mPolyMatrix.postTranslate(mOffsetX, mOffsetY);
    }

    /**
     * Does nothing after destroy, so parsing work that finishes late cannot change a view that has
     * been torn down.
     */
    private void sendMsg(int what, Object obj) {
        if (isDestroy) return;
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    /**
     * Paints in layers: the optional line bitmap, then merged fragments, then tip highlights, then
     * number labels, then outlines of unplaced fragments. Later layers are drawn over earlier
     * ones.
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPointsSize > 0) {//svg文件解析完成，可以绘制碎片和文字
            canvas.setDrawFilter(mDrawFilter);

            if (isLowDevice && BitmapUtils.isCanUse(mBitmapLine)) {
                canvas.drawBitmap(mBitmapLine, 0, 0, null);
            }

            // Chooses between paths and the bitmap. Paths are used when the zoom reaches
            // mUseSysCanvasScale and no reset animation forces the bitmap, or when the bitmap is
            // unusable. For example, with a threshold of 4.5, scale 3 uses the bitmap and scale 5
            // uses paths.
            if ((!isUseBitmapDraw && !(mScale < mUseSysCanvasScale)) || !BitmapUtils.isCanUse(mMergeBitmap)) {
                drawMergePath(canvas, mPolyMatrix, mBitmapPaint, false);
            } else {
                drawMergeBitmap(canvas);
            }

            drawTipAreaPath(canvas, mBitmapPaint, mPolyMatrix);

            drawFilterText(canvas, mPolyMatrix, mBitmapPaint);

            if (!isLowDevice || !BitmapUtils.isCanUse(mBitmapLine)) {
                drawUnMergeLines(canvas, mBitmapPaint, mPolyMatrix);
            }
        }
    }

    /**
     * Skipped once every fragment is merged. Lines are mapped into a new array on each frame, so
     * the model-space source is never changed. Path outlines are drawn only when their transformed
     * bounds meet the view.
     */
    private void drawUnMergeLines(Canvas canvas, Paint paint, Matrix matrix) {
        paint.setShader(null);
        if (mMergeMap.size() != mPointsSize) {
            paint.setColor(LINE_COLOR);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getStrokeWidth(mScale));
            if (mDrawUnMergeLines != null) {
                float[] drawLines = new float[mDrawUnMergeLines.length];
                matrix.mapPoints(drawLines, mDrawUnMergeLines);
                canvas.drawLines(drawLines, paint);
            }

            Path tempDrawPath = new Path();
            for (Path path : mUnMergePath) {
                tempDrawPath.reset();
                if (inScreen(matrix, path, tempDrawPath)) {
                    canvas.drawPath(tempDrawPath, paint);
                }
            }

            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Fills each hinted fragment with TIP_AREA_COLOR, skipping any whose transformed bounds are
     * off screen. The tip list holds the nearby fragments and the dragged one.
     */
    private void drawTipAreaPath(Canvas canvas, Paint paint, Matrix matrix) {
        if (mTipPathList.size() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(TIP_AREA_COLOR);
            Path tempDrawPath = new Path();
            for (Integer key : mTipPathList) {
                SvgBaseBean bean = mPointsMap.get(key);
                if (bean != null) {
                    tempDrawPath.reset();
                    if (inScreen(matrix, bean.getPath(), tempDrawPath)) {
                        canvas.drawPath(tempDrawPath, paint);
                    }
                }
            }
        }
    }

    /**
     * 绘制未合片碎片的数字
     */
    private void drawFilterText(Canvas canvas, Matrix matrix, Paint paint) {
        if ((isDisplayNumber || isDisplayNumberAnim) && mDisplayNumberAlpha > 0) {
            paint.setShader(null);
            paint.setColor(LINE_COLOR);
            paint.setAlpha(mDisplayNumberAlpha);
            float[] tempPoint = new float[2];
            Matrix tempMatrix = new Matrix();
            for (SvgBaseBean baseBean : mPointsMap.values()) {
                if (mMergeMap.containsKey(baseBean.getPosition())) continue;
                matrix.mapPoints(tempPoint, new float[]{baseBean.getGCenterPoint().x, baseBean.getGCenterPoint().y});
                if (mScreenVisibleRectF.contains(tempPoint[0], tempPoint[1])) {
                    float textSize = baseBean.getTextMinSize() * mScale;
                    // Labels smaller than 7 px at the current zoom are skipped entirely.
                    if (textSize < 7) continue;
                    textSize = textSize > TEXT_MAX_SIZE ? TEXT_MAX_SIZE : textSize;
                    paint.setTextSize(textSize);

                    TextBitmapSet textBitmap = mTextInfoMap.get(baseBean.getTip());

                    if (textBitmap == null) {
                        canvas.drawText(baseBean.getTip(), tempPoint[0], CalUtil.INSTANCE.getTextBaselineY(paint, tempPoint[1]), paint);
                        continue;
                    }

                    // Tiles are laid out at full size around the centre and then scaled about it.
                    // For example, with TEXT_MAX_SIZE 48 and textSize 24, the scale is 0.5, and a
                    // two-digit label of tiles w wide starts at centre − w before scaling, which
                    // becomes centre − w/2 after.
                    float scale = textSize / TEXT_MAX_SIZE;
                    int bitmapSize = textBitmap.tileCount;
                    int width = textBitmap.tileWidth * bitmapSize;
                    int height = textBitmap.tileHeight;

                    float left = tempPoint[0] - width / 2f;
                    float top = tempPoint[1] - height / 2f;
                    for (int i = 0; i < bitmapSize; i++) {
                        tempMatrix.setTranslate(left + textBitmap.tileWidth * i, top);
                        tempMatrix.postScale(scale, scale, tempPoint[0], tempPoint[1]);
                        canvas.drawBitmap(textBitmap.tiles[i], tempMatrix, paint);
                    }
                }
            }
            // Restores full opacity because the paint is shared with the other layers.
            paint.setAlpha(0xff);
        }
    }

    /**
     * 化合整个合片图形
     *
     * @param canvas 画笔画布
     */
    private void drawMergeBitmap(Canvas canvas) {
        mSingleMatrix.setScale(mScale / BITMAP_SCALE_SIZE, mScale / BITMAP_SCALE_SIZE);
        mSingleMatrix.postTranslate(mOffsetX, mOffsetY);
        canvas.drawBitmap(mMergeBitmap, mSingleMatrix, null);
    }

    /**
     * 化合整个合片图形
     *
     * @param canvas 画笔画布
     */
    private void drawMergePath(Canvas canvas, Matrix matrix, Paint paint, boolean isDrawBitmap) {
        Path tempDrawPath = new Path();

        if (isDrawBitmap) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            for (int i : mMergeMap.keySet()) {
                SvgBaseBean bean = mPointsMap.get(i);
                if (bean != null) {
                    tempDrawPath.reset();
                    // The transform result is what gets drawn; the visibility result is not needed
                    // when the whole bitmap is being painted.
                    inScreen(matrix, bean.getPath(), tempDrawPath);
                    DrawAnyUtils.setPaintShader(matrix, paint, bean.getBaseGradient());
                    canvas.drawPath(tempDrawPath, paint);
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (int i : mMergeMap.keySet()) {
            SvgBaseBean bean = mPointsMap.get(i);
            if (bean != null) {
                tempDrawPath.reset();
                if (inScreen(matrix, bean.getPath(), tempDrawPath) || isDrawBitmap) {
                    DrawAnyUtils.setPaintShader(matrix, paint, bean.getBaseGradient());
                    canvas.drawPath(tempDrawPath, paint);
                }
            }
        }
        // Clears the gradient shader so that labels and lines drawn later are not tinted by it.
        paint.setShader(null);
    }

    /**
     * Writes the transformed path into matrixPath for the caller to draw, then tests its bounds
     * against the full view rect through the shared mTempRectF.
     */
    private boolean inScreen(Matrix matrix, Path path, Path matrixPath) {
        path.transform(matrix, matrixPath);
        matrixPath.computeBounds(mTempRectF, false);
        return CalculationUtils.inScreen(mScreenRectF, mTempRectF);
    }

    /**
     * 计算画线大小
     */
    private float getStrokeWidth(float scale) {
        float mStrokeWidth = mPaintWidth * scale * 0.1f;
        mStrokeWidth = mStrokeWidth < mPaintWidth ? mPaintWidth : mStrokeWidth;
        return mStrokeWidth;
    }

    /**
     * Acts only when the view becomes wider or taller than before. The visible rect defaults to
     * the full view only if the caller has not set one already.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            if (mWidth < w || mHeight < h) {
                mWidth = w;
                mHeight = h;
                mScreenRectF.set(0, 0, mWidth, mHeight);
                if (mScreenVisibleRectF.isEmpty()) setVisibleRectF(0, 0, mWidth, mHeight);
                mFullDispatchEvent.setBounds(getLeft(), getTop(), mWidth, mHeight);
                createBitmapRunnable(w, h);
            }
        }
    }

    /**
     * Reads the x-scale entry of mPolyMatrix, which equals mScale once resetMatrixValue has run.
     */
    public float getCurScale() {
        return MatrixUtils.getMatrixValue(mPolyMatrix, 0);
    }

    public void setMinDisplayFragmentPoly(int size) {
        mMinFragmentPoly = size;
    }

    /**
     * Parses the stored JSON and posts each result to the handler. A missing file, empty content
     * or invalid JSON sends RELOAD_SVG, which leads to onSvgFileErr. A JSONException raised later
     * sends it as well. JSON without an "svg" field sends no message at all. READ_FINISH is always
     * the last message when parsing succeeds.
     */
    public void readFileData(final String folderPath, final String code) {

        new RxJavaCreate() {
            @Override
            public void subscribe(ObservableEmitter e) throws JSONException {
                super.subscribe(e);

                File file = new File(folderPath);
                if (!file.exists()) {
                    sendMsg(HANDLER_MSG_RELOAD_SVG, null);
                    return;
                }

                String jsonString = FileUtils.readFile(folderPath);
                if (TextUtils.isEmpty(jsonString)) {
                    sendMsg(HANDLER_MSG_RELOAD_SVG, null);
                    return;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonString);
                } catch (JSONException parseError) {
                    sendMsg(HANDLER_MSG_RELOAD_SVG, null);
                    return;
                }
                try {
                    if (jsonObject.has("svg")) {
                        Matrix matrix = new Matrix();
                        // The drawing box is fitted to the visible rect, or to the view size if no
                        // rect is set. If this runs before layout, mWidth and mHeight are still 0.
                        if (jsonObject.has("boxSize")) {
                            float[] points = SvgParserUtils.jsonToBoxSize(jsonObject.getString("boxSize"), 500, 500);
                            MatrixUtils.setAdapterMatrix(matrix, points,
                                    mScreenVisibleRectF.isEmpty() ? mWidth : mScreenVisibleRectF.width(),
                                    mScreenVisibleRectF.isEmpty() ? mHeight : mScreenVisibleRectF.height());
                        }
                        int version = jsonObject.getInt("version");
                        Map<Integer, SvgBaseBean> map = SvgParserUtils.parserSvg(version, jsonObject.getString("svg"), matrix);

                        sendMsg(HANDLER_MSG_WHAT_ALL_POINTS, map);

                        Map<Integer, Integer> mergeMap = null;

                        // Restores merges, misplaced pieces, clues, the clue switch and the
                        // viewport from saved play data. Without saved data, the viewport is reset
                        // to scale 1 and no offset.
                        SvgPlayData playData = PlayDBUtil.read(code);
                        if (playData != null) {
                            isPlayed = true;
                            mergeMap = parserPlayData(map, playData);
                        } else {
                            isPlayed = false;
                            sendMsg(HANDLER_MSG_WHAT_OFFSET, new float[]{1, 0, 0});
                        }

                        if (mergeMap == null) mergeMap = new Hashtable<>();

                        // Outlines are computed against the restored merge map, so merged
                        // fragments are left out from the first frame.
                        float[] unMergeLines = getUnMergeLines(map, mergeMap);
                        sendMsg(HANDLER_MSG_WHAT_DRAW_LINES_ARR, unMergeLines);
                        List<Path> unMergePath = getUnMergePath(map, mergeMap);
                        sendMsg(HANDLER_MSG_UN_MERGE_PATH, unMergePath);

                        // Renders the digits 0 to 9 once at TEXT_MAX_SIZE. Each tile uses the
                        // width measured for "0" plus TEXT_SPACE on both sides and the
                        // descent-to-ascent height, with the digit centred in it.
                        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        textPaint.setTextSize(TEXT_MAX_SIZE);
                        Paint.FontMetricsInt f = textPaint.getFontMetricsInt();
                        int fontHeight = f.descent - f.ascent;
                        Bitmap.Config config = Bitmap.Config.ARGB_8888;
                        BitmapUtils.recycle();//回收bitmap
                        int fontWidth = (int) textPaint.measureText(String.valueOf(0));

                        for (int i = 0; i < mBitmapTexts.length; i++) {
                            Bitmap mBitmap = Bitmap.createBitmap((int) (fontWidth + TEXT_SPACE * 2), fontHeight, config);
                            Canvas mBitmapCanvas = new Canvas(mBitmap);
                            mBitmapTexts[i] = mBitmap;
                            mBitmapCanvas.drawText(String.valueOf(i), fontWidth / 2f + TEXT_SPACE,
                                    CalUtil.INSTANCE.getTextBaselineY(textPaint, fontHeight / 2f), textPaint);
                        }
                        Map<String, TextBitmapSet> textMap = new Hashtable<>();

                        // Tracks the largest per-fragment zoom needed to read a label, never less
                        // than 2. MAX_SCALE turns it into the zoom limit and the path-drawing
                        // threshold.
                        float maxScale = 2;
                        float scale = 0;
                        // Version 1 measures labels at the maximum size and searches for a polygon
                        // fit; version 2 measures at the minimum size and derives the size from
                        // the stored maximum text width.
                        textPaint.setTextSize(version == 1 ? TEXT_MAX_SIZE : TEXT_MIN_SIZE);
                        for (SvgBaseBean bean : map.values()) {
                            float width = textPaint.measureText(bean.getTip());
                            if (version == 1) {
                                scale = setDisplayTextMinScale((SvgPolygonBean) bean, width, textPaint);
                            } else if (version == 2) {
                                scale = setDisplayTextMinScale(matrix, width, bean, textPaint);
                            }
                            // Every character of a tip is used to index mBitmapTexts, so tips must
                            // consist only of decimal digits.
                            textMap.put(bean.getTip(), new TextBitmapSet(mBitmapTexts, bean.getTip(), fontWidth, fontHeight));
                            if (maxScale < scale) maxScale = scale;
                        }
                        sendMsg(HANDLER_MSG_WHAT_MAX_SCALE, maxScale);
                        sendMsg(HANDLER_MSG_TEXT_INFO, textMap);

                        sendMsg(HANDLER_MSG_WHAT_READ_FINISH, null);
                    }
                } catch (JSONException ignored) {
                    sendMsg(HANDLER_MSG_RELOAD_SVG, null);
                }
            }
        };
    }

    /**
     * 恢复已保存的数据：合片、错误碎片、线索、线索开关、缩放偏移
     * Only keys present in the parsed svg are restored.
     */
    private Map<Integer, Integer> parserPlayData(Map<Integer, SvgBaseBean> map, SvgPlayData data) {
        Map<Integer, Integer> mergeMap = new LinkedHashMap<>();
        if (data.mergeKeys != null) {
            for (Integer key : data.mergeKeys) {
                if (map.containsKey(key)) mergeMap.put(key, key);
            }
        }
        sendMsg(HANDLER_MSG_WHAT_MERGE_POINTS, mergeMap);

        LinkedHashMap<Integer, PointF> illegalMap = new LinkedHashMap<>();
        if (data.illegalPoints != null) {
            for (SvgPlayData.IllegalPoint point : data.illegalPoints) {
                if (map.containsKey(point.key) && !mergeMap.containsKey(point.key)) {
                    illegalMap.put(point.key, new PointF(point.fallX, point.fallY));
                }
            }
        }
        sendMsg(HANDLER_MSG_WHAT_ILLEGAL_POINTS, illegalMap);

        SparseIntArray clueKeys = new SparseIntArray();
        if (data.clueKey != null) {
            for (Integer key : data.clueKey) {
                if (map.containsKey(key) && !mergeMap.containsKey(key)) clueKeys.put(key, key);
            }
        }
        sendMsg(HANDLER_MSG_WHAT_CLUE_KEY, clueKeys);
        sendMsg(HANDLER_MSG_WHAT_OPEN_TIP, data.openTip);
        // A NaN saved scale is turned into the identity viewport by the OFFSET handler.
        sendMsg(HANDLER_MSG_WHAT_OFFSET, new float[]{data.mScale, data.mOffsetX, data.mOffsetY});
        return mergeMap;
    }

    /**
     * A width × height rect centred on (gCenterX, gCenterY).
     */
    private void setTextRectF(RectF rectF, float width, float height, int tipLength, float gCenterX, float gCenterY) {
        rectF.set(gCenterX - width / 2f, gCenterY - height / 2f, gCenterX + width / 2f, gCenterY + height / 2f);
    }

    /**
     * Holds one tile per character of a tip, each pointing at the shared digit bitmap. For
     * example, "305" maps to tiles 3, 0 and 5, with tileCount 3.
     */
    private static class TextBitmapSet {

        private TextBitmapSet(Bitmap[] texts, String text, int width, int height) {
            tileWidth = width;
            tileHeight = height;
            tileCount = text.length();
            tiles = new Bitmap[tileCount];
            for (int i = 0; i < tileCount; i++) {
                tiles[i] = texts[Integer.valueOf(text.substring(i, i + 1))];
            }
        }

        private Bitmap[] tiles;
        private int tileWidth;
        private int tileHeight;
        private int tileCount;
    }

    /**
     * 设置文字的大小
     */
    private float setDisplayTextMinScale(SvgPolygonBean polyBean, float textWidth, Paint paint) {
        float textHeight = paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;
        RectF textRectF = new RectF();
        textRectF.set(polyBean.getGCenterPoint().x - textWidth / 2f, polyBean.getGCenterPoint().y - textHeight / 2f,
                polyBean.getGCenterPoint().x + textWidth / 2f, polyBean.getGCenterPoint().y + textHeight / 2f);
        float scale = 1;
        float[] newPoints = new float[polyBean.getLinePoints().length];
        float[] px = new float[newPoints.length >> 1];
        float[] py = new float[newPoints.length >> 1];

        Matrix matrix = new Matrix();
        float[] rectPoints = CalculationUtils.getRectFPoints(textRectF);
        label:
        for (scale = 1.1F; scale < 100; scale += 0.5) {
            matrix.setScale(scale, scale, polyBean.getGCenterPoint().x, polyBean.getGCenterPoint().y);
            matrix.mapPoints(newPoints, polyBean.getLinePoints());

            for (int i = 0; i < px.length; i++) {
                // A NaN vertex gives the fixed fallback of size 1 and scale 10, and the method
                // returns 1.
                if (Float.isNaN(newPoints[2 * i]) || Float.isNaN(newPoints[2 * i + 1])) {
                    polyBean.setTextMinSize(1);
                    polyBean.setDisplayTextMinScale(10);
                    return 1;
                } else {
                    px[i] = newPoints[2 * i];
                    py[i] = newPoints[2 * i + 1];
                }
            }

            boolean isIn = true;
            for (int j = 0; j < rectPoints.length; j += 2) {
                isIn = PointInPolygon.pnpoly(px, py, rectPoints[j], rectPoints[j + 1]);
                if (!isIn) break;
            }
            if (isIn) {
                polyBean.setTextMinSize(TEXT_MAX_SIZE / scale);
                polyBean.setDisplayTextMinScale(TEXT_MAX_SIZE / TEXT_MIN_SIZE / scale);
                break label;
            }
        }

        // This is reached when the search runs out, with scale ending at 100.1, or when the fit
        // came at 50 or above. In both cases the sizes follow the final scale.
        if (scale >= 50) {
            polyBean.setTextMinSize(TEXT_MAX_SIZE / scale);
            polyBean.setDisplayTextMinScale(TEXT_MAX_SIZE / TEXT_MIN_SIZE / scale);
        }

        return scale;
    }

    /**
     * Sizes the label in proportion to the room it has: TEXT_MIN_SIZE × (matrix x-scale ×
     * textMaxWidth) ÷ max(label width, font height), capped at TEXT_MAX_SIZE. For example, a
     * minimum of 3, a display width of 60 and a height of 6 give 30. The zoom needed,
     * TEXT_MAX_SIZE divided by that size, is returned.
     */
    private float setDisplayTextMinScale(Matrix matrix, float textWidth, SvgBaseBean bean, Paint paint) {
        float displayWidth = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X) * bean.getTextMaxWidth();
        float displayHeight = Math.max(textWidth, paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top);
        float textSize = TEXT_MIN_SIZE * displayWidth / displayHeight;
        textSize = textSize > TEXT_MAX_SIZE ? TEXT_MAX_SIZE : textSize;

        bean.setTextMinSize(textSize);
        textSize = TEXT_MAX_SIZE / textSize;
        bean.setDisplayTextMinScale(textSize);
        return textSize;
    }

    /**
     * 在编辑页切换的，文件保存
     *
     * @param path      svg文件path
     * @param code      code
     * @param imageCode imageCode
     */
    public void saveFromMergeChange(final String path, final String code, final String imageCode) {
        if (mMergeMap.size() - mSaveProgress <= SAVE_MIN_SIZE) return;
        final int mergeCount = mMergeMap.size();
        new RxJavaCreate() {
            @Override
            public void subscribe(ObservableEmitter e) throws JSONException {
                super.subscribe(e);
                savePlayDataToPaper(code);
                savePlayConfigToDb(path, code, imageCode, null);
                e.onNext(mergeCount);
            }

            @Override
            public void onNext(Object o) {
                onSaveProgress((Integer) o);
            }

            public void onSaveProgress(Integer o) {
                mSaveProgress = o;
            }
        };
    }

    /**
     * Inserts a new record on the first save and otherwise updates its state. The state is 1 once
     * every fragment is merged. indexPath is written only when it is non-empty.
     */
    private void savePlayConfigToDb(String path, String code, String imageCode, String indexPath) {
        PlayInfoBean gameConfigBean = PlayInfoHelper.getInstance().getGameConfigByCode(code);
        if (gameConfigBean == null) {
            gameConfigBean = new PlayInfoBean();
            gameConfigBean.code = code;
            gameConfigBean.gameProgress = 0;
            if (!TextUtils.isEmpty(indexPath)) gameConfigBean.indexPath = indexPath;
            gameConfigBean.imageCode = imageCode;
            gameConfigBean.path = path;
            gameConfigBean.state = isComplete() ? 1 : 0;
            PlayInfoHelper.getInstance().addGameConfig(gameConfigBean);
        } else {
            PlayInfoHelper.getInstance().changeState(code, isComplete() ? 1 : 0);
            if (!TextUtils.isEmpty(indexPath))
                PlayInfoHelper.getInstance().changeIndexPath(code, indexPath);
        }
    }

    /**
     * 保存绘制数据到文件
     */
    public void savePlayDataToPaper(String code) {
        SvgPlayData playData = new SvgPlayData();
        List<SvgPlayData.IllegalPoint> points = new LinkedList<>();
        // The periodic save runs this on a background thread while pieces are still dropped and
        // picked up on the UI thread, so the state is read under the locks those changes take.
        synchronized (mIllegalPointMap) {
            for (int i : mIllegalPointMap.keySet()) {
                PointF pointF = mIllegalPointMap.get(i);
                if (pointF == null) continue;
                SvgPlayData.IllegalPoint point = new SvgPlayData.IllegalPoint();
                point.key = i;
                point.fallX = pointF.x;
                point.fallY = pointF.y;
                points.add(point);
            }
        }
        playData.illegalPoints = points;
        // The copy takes the keys through toArray, which the synchronized map locks itself.
        playData.mergeKeys = new LinkedList<>(mMergeMap.keySet());

        List<Integer> clueKeys = new ArrayList<>();
        synchronized (mClueArray) {
            for (int i = 0; i < mClueArray.size(); i++) {
                clueKeys.add(mClueArray.valueAt(i));
            }
        }
        playData.clueKey = clueKeys;
        playData.mOffsetX = mOffsetX;
        playData.mOffsetY = mOffsetY;
        playData.mScale = mScale;
        playData.openTip = isOpenFragmentClue ? 1 : 0;
        if (mPointsMap.size() > 0) PlayDBUtil.write(code, playData);
    }

    /**
     * 缩放/移动 改变（缩放或位置）
     *
     * @param scale   缩放值
     * @param offsetX x偏移量
     * @param offsetY y偏移量
     */
    private void setTouchValue(float scale, float offsetX, float offsetY) {
        mScale = scale;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        resetMatrixValue();
        invalidateDraw(false);//刷新画板
        mListener.onScaleChange(scale);
        // Reports whether the viewport differs from scale 1 with no offset.
        mListener.onMatrixChange(mScale != 1 || mOffsetX != 0 || mOffsetY != 0);
        mViewPuzzleAnimation.setPolyMatrix(scale, offsetX, offsetY);
        removeCallbacks(mFilterRunnable);
        performFilterRunnable(REFRESH_POINT_TIME);
    }

    /**
     * The full merge bitmap is repainted only when isMerge is true, because it holds every merged
     * fragment. The white fill matches the alpha-free RGB_565 config chosen when isLowDevice is
     * false.
     */
    private void invalidateDraw(boolean isMerge) {
        if (isMerge && mMergeCanvas != null) {
            mSingleMatrix.setScale(BITMAP_SCALE_SIZE, BITMAP_SCALE_SIZE);
            if (isLowDevice) mMergeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            else mMergeCanvas.drawColor(Color.WHITE);
            drawMergePath(mMergeCanvas, mSingleMatrix, mBitmapPaint, true);
        }

        if (isLowDevice && mCanvasLine != null) {
            mCanvasLine.drawColor(Color.WHITE);
            drawUnMergeLines(mCanvasLine, mBitmapPaint, mPolyMatrix);
        }
        invalidate();
    }

    /**
     * 筛选runnable
     */
    public void performFilterRunnable(long time) {
        if (!isComplete() && isCanFilterRunnable && isOpenFilter) {
            postDelayed(mFilterRunnable, time);
        }
    }

    public boolean isDisplayNumberAnim() {
        return isDisplayNumberAnim;
    }

    /**
     * Returns the focused fragment's centre in view pixels, or (0,0) when nothing is focused or
     * the key is unknown.
     */
    public float[] getFragmentCenter() {
        if (mFocusPosition != -1) {
            SvgBaseBean bean = mPointsMap.get(mFocusPosition);
            if (bean != null) {
                float[] points = new float[2];
                mPolyMatrix.mapPoints(points, new float[]{bean.getGCenterPoint().x, bean.getGCenterPoint().y});
                return points;
            }
        }
        return new float[2];
    }

    /**
     * 使用线索移动碎片
     */
    private void clueMoveFragmentAnim() {
        if (mFocusPosition == -1) return;//非法状态，返回
        if (mClueArray.get(mFocusPosition, -1) == -1) {
            synchronized (mClueArray) {
                mClueArray.put(mFocusPosition, mFocusPosition);
            }
            mListener.onUseFragmentClue();
        }
        SvgBaseBean centerPoly = mPointsMap.get(mFocusPosition);
        // Gives up when the fragment is unknown or its centre has a non-positive coordinate.
        if (centerPoly == null || centerPoly.getGCenterPoint().x <= 0 || centerPoly.getGCenterPoint().y <= 0) return;
        RectF rf = new RectF();
        centerPoly.getPath().computeBounds(rf, false);
        // TEXT_MAX_SIZE/textMinSize is the zoom at which the label is full size. Choosing the
        // larger of that and mScale means the animation never zooms out.
        float scale = TEXT_MAX_SIZE / centerPoly.getTextMinSize();
        float curScale = scale > mScale ? scale : mScale;
        float[] fPoints = new float[]{centerPoly.getGCenterPoint().x, centerPoly.getGCenterPoint().y};
        float[] centerPoints = new float[2];
        mPolyMatrix.mapPoints(centerPoints, fPoints);
        float[] screenCenters = new float[]{mScreenRectF.centerX(), mScreenRectF.centerY()};
        // Total pan needed. For example, a centre mapped to (300,900) in a 1080×1920 view gives a
        // shift of (240,60).
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", screenCenters[0] - centerPoints[0]);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", screenCenters[1] - centerPoints[1]);
        PropertyValuesHolder pvhScale = PropertyValuesHolder.ofFloat("scale", curScale - mScale);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(pvhX, pvhY, pvhScale).setDuration(DURATION_TIME / 2);
        animator.setInterpolator(new LinearInterpolator());
        float mCurScale = mScale;
        // Reset so that the first frame's increment is measured from zero.
        mLastOffsetX = mLastOffsetY = 0;
        float[] tempRetPoints = new float[2];
        // Blocks the filter until endMovePoint, so the animated viewport changes do not reshuffle
        // the fragment list.
        isCanFilterRunnable = false;
        mViewPuzzleAnimation.setClueMoveState(true);
        animator.addUpdateListener(animation -> {
            float retScale = (float) animation.getAnimatedValue("scale") + mCurScale;
            float retX = (float) animation.getAnimatedValue("x");
            float retY = (float) animation.getAnimatedValue("y");
            // Each step sends the fragment's current screen position along with the new scale and
            // the pan increment.
            mPolyMatrix.mapPoints(tempRetPoints, fPoints);
            mFullDispatchEvent.postOffsetAndCall(retScale, tempRetPoints[0], tempRetPoints[1], retX - mLastOffsetX, retY - mLastOffsetY);
            mLastOffsetX = retX;
            mLastOffsetY = retY;
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mViewPuzzleAnimation.cancelAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the pan ends, the fragment flash starts and any misplaced pieces are
                // hidden.
                super.onAnimationEnd(animation);
                mViewPuzzleAnimation.setClueMoveState(false);
                beginMovePointAnim(true);
            }
        });
        animator.start();
    }

    /**
     * 错误点矩阵的处理Matrix
     */
    private void setTransformIllegalMatrix(Matrix matrix, float x, float y, PointF point, float scale, float offsetX, float offsetY) {
        matrix.setTranslate(-x + point.x, -y + point.y);
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
    }

    /**
     * 开始播放碎片移动的动画
     *
     * @param isClue isClue
     */
    private void beginMovePointAnim(boolean isClue) {
        if (isClue) mViewPuzzleAnimation.startFlashAnimator(new AnimatorListenerAdapter() {
        });

        if (mIllegalPointMap.size() > 0) {
            mViewPuzzleAnimation.startHideIllegalAnimator(!isClue, false, new AnimatorListenerAdapter() {
            });
        }
    }

    /**
     * Uses the clue move when clue mode is on and a subscription flag is set, the listener reports
     * clues are available, or this fragment has already used a clue. Otherwise it highlights the
     * nearby fragments.
     */
    public void startMoveFragmentAnim() {
        boolean isPresent = isOpenFragmentClue && ((Boolean) GameConfigUtil.IS_SUBSCRIBE.value()
                || mListener.onExistClueNum() || mClueArray.get(mFocusPosition, -1) != -1);
        if (isPresent) {
            clueMoveFragmentAnim();
        } else {
            showTipAreaPath(mFocusPosition);
            beginMovePointAnim(false);
        }
    }

    /**
     * Always false before loading, since mPointsSize is zero until READ_FINISH.
     */
    public boolean isComplete() {
        return mPointsSize > 0 && mPointsSize == mMergeMap.size();
    }

    /**
     * Checks whether the focused fragment was just merged before clearing the focus. It re-enables
     * the filter after a clue move and clears the tips. The merge bitmap is regenerated only after
     * a merge. The single-merge animation is skipped when the puzzle is complete, because
     * fallingPoint handles completion.
     */
    public void endMovePoint() {
        int singlePosition = -1;
        if (mMergeMap.containsKey(mFocusPosition)) {
            singlePosition = mFocusPosition;
        }
        mFocusPosition = -1;
        mViewPuzzleAnimation.setFocusPosition(-1);
        if (!isCanFilterRunnable) {
            isCanFilterRunnable = true;
            performFilterRunnable(0);
        }
        mTipPathList.clear();
        invalidateDraw(singlePosition != -1);
        mViewPuzzleAnimation.endMovePoint();
        if (singlePosition != -1 && !isComplete()) {
            if (isLowDevice) {
                mListener.onSingleMerge();
            } else if (isSdkMoreO) {
                mViewPuzzleAnimation.startMergeSingleAnimP(singlePosition, () -> {
                    mListener.onSingleMerge();
                    return null;
                });
            } else {
                mViewPuzzleAnimation.startMergeSingleAnim(singlePosition, () -> {
                    mListener.onSingleMerge();
                    return null;
                });
            }
        }
    }

    /**
     * Passes the live maps and the screen rect rather than copies, so the animation view sees
     * every later change.
     */
    public void setViewPuzzleAnimation(PuzzleAnimationView viewPuzzleAnimation) {
        mViewPuzzleAnimation = viewPuzzleAnimation;
        mViewPuzzleAnimation.bindData(mPointsMap, mIllegalPointMap, mScreenRectF);
    }

    public boolean isRule(float x, float y) {
        return inRule(mFocusPosition, x, y);
    }

    /**
     * Hit-tests in view pixels against the fragment's transformed path. An unknown position,
     * including -1, counts as a miss.
     */
    private boolean inRule(int position, float x, float y) {
        SvgBaseBean bean = mPointsMap.get(position);
        if (bean != null) {
            bean.getPath().transform(mPolyMatrix, mTempPath);
            return CalculationUtils.pointInPath(mTempPath, x, y);
        }

        return false;
    }

    /**
     * 单个点合片添加进Map
     */
    private void addMerge(int key) {
        mMergeMap.put(key, key);
    }

    /**
     * Every drop removes the fragment from mFilterList. A hit merges it, consumes its clue,
     * recomputes every outline and reports progress. A miss stores it as a misplaced piece at the
     * drop point.
     */
    public void fallingPoint(float x, float y) {
        boolean isMerge = inRule(mFocusPosition, x, y);
        mFilterList.remove((Integer) mFocusPosition);
        if (isMerge) {
            isCreatePreviewImage = true;
            synchronized (mClueArray) {
                if (mClueArray.get(mFocusPosition, -1) != -1) mClueArray.delete(mFocusPosition);
            }
            addMerge(mFocusPosition);
            mDrawUnMergeLines = getUnMergeLines(mPointsMap, mMergeMap);
            mUnMergePath.clear();
            mUnMergePath.addAll(getUnMergePath(mPointsMap, mMergeMap));

            // For example, 45 merged out of 150 gives a progress of 0.3.
            mListener.onProgressChange(mMergeMap.size() * 1f / mPointsSize, mPointsSize, mMergeMap.size());
            if (isComplete() || Config.MERGE_MODE) {
                // Completion waits DURATION_TIME for the merge animation, then resets the viewport
                // with the bitmap forced, and reports completion once that finishes.
                mHandler.postDelayed(() -> {
                    isUseBitmapDraw = true;
                    long mCompleteDuration = getMatrixRestTime(COMPLETE_RESET_TIME);
                    mFullDispatchEvent.reset(mCompleteDuration, () -> {
                        isUseBitmapDraw = false;
                        mListener.onMergeComplete(true, true);
                    });
                }, DURATION_TIME);
            } else if (mPointsSize > 0) {
                int singleKey = mMergeMap.size();
                boolean isPresentClue = isPresentClue(singleKey, mPointsSize);

                // A clue reward takes precedence; when it fires, the progress tip is skipped for
                // this drop.
                if (isPresentClue) {
                    mListener.onPresentClue(getPresentClueCount());
                } else if (isShowProgressRule(singleKey, mPointsSize)) {
                    // For example, with 150 fragments the spacing is 25. Reaching 38 merges gives
                    // 25%, which is at least 25 above a floor of 0, so a tip shows and the floor
                    // becomes 25.
                    setOldShowProgress(singleKey * 100 / mPointsSize, mPointsSize);
                    mListener.onProgressTip(singleKey, mPointsSize);
                }
            }

        } else {
            mListener.onAddIllegalPoint();
            // The drop point is converted to model coordinates and kept. A piece dropped again
            // keeps its earlier position in the map order.
            addIllegalPoint(mFocusPosition, x, y);
            mListener.onIllegalPointChange(mIllegalPointMap.size() > 0);
            mViewPuzzleAnimation.illegalPointMapChange();
        }

        if (!isComplete()) mListener.onReleasePoly();

        isPlayed = true;
    }

    /**
     * 是否产生合并碎片
     *
     * @param singleKey   碎片key
     * @param totalPoints 总pints
     * @return 是否产生合并
     */
    private boolean isPresentClue(int singleKey, int totalPoints) {
        if (isPresentClueCountRule()) {
            final int space = getPresentSpace(totalPoints);
            int gap = singleKey * 100 / totalPoints - mOldPresentProgress;
            if (gap >= space) {
                setOldPresentProgress(singleKey * 100 / totalPoints, totalPoints);
                resetNextPresentCount();
                return true;
            }
        }
        return false;
    }

    /**
     * Records the current completed-puzzle count (0 counts as 1) as the last reward. The required
     * gap moves 0→2→3→4 and stays at 4.
     */
    private void resetNextPresentCount() {
        int completeCount = GameConfigUtil.POLY_PRESENT_VERSION_COMPLETE_COUNT.value();
        int nextGap = GameConfigUtil.POLY_NEXT_PRESENT_COMPLETE_COUNT.value();
        if (completeCount == 0) {
            completeCount = 1;
        }

        GameConfigUtil.POLY_LAST_PRESENT_COMPLETE_COUNT.value(completeCount);

        if (nextGap < 4) {
            GameConfigUtil.POLY_NEXT_PRESENT_COMPLETE_COUNT.value(nextGap == 0 ? 2 : nextGap + 1);
        }
    }

    /**
     * 获取产生送合并的数量
     *
     * @param totalPoints 总合数
     * @return 产生赠送的个数
     */
    private int getPresentSpace(int totalPoints) {
        // Reward spacing in percent: under 200 fragments 75, under 300 fragments 50, otherwise 30.
        return totalPoints < 200 ? 75 : totalPoints < 300 ? 50 : 30;

    }

    private boolean isShowProgressRule(int singleKey, int totalPoints) {
        final int space = getProgressSpace(totalPoints);
        // Integer percentage. For example, 38 × 100 / 150 = 25.
        return singleKey * 100 / totalPoints - mOldShowProgress >= space;
    }

    /**
     * 获取进度显示的间隔
     *
     * @param totalPoints 总合数
     * @return 进度提示的间隔
     */
    private int getProgressSpace(int totalPoints) {
        // Tip spacing in percent: under 80 fragments 50, under 200 fragments 25, under 320
        // fragments 20, otherwise 15.
        return totalPoints < 80 ? 50 : totalPoints < 200 ? 25 : totalPoints < 320 ? 20 : 15;
    }

    /**
     * The argument is a percentage and is rounded down to its band. For example, 38 with spacing
     * 25 gives 25.
     */
    private void setOldShowProgress(int singleKey, int totalPoints) {
        final int space = getProgressSpace(totalPoints);
        this.mOldShowProgress = singleKey / space * space;
    }

    private void setOldPresentProgress(int singleKey, int totalPoints) {
        final int space = getPresentSpace(totalPoints);
        this.mOldPresentProgress = singleKey / space * space;
    }

    /**
     * 是否赠送提示合并碎片
     *
     * @return 是否赠送
     */
    private boolean isPresentClueCountRule() {
        // True when the number of completed puzzles since the last reward equals the required gap.
        // For example, 7 total, 5 at last reward and a gap of 2 give true.
        int all = GameConfigUtil.POLY_PRESENT_VERSION_COMPLETE_COUNT.value();
        int last = GameConfigUtil.POLY_LAST_PRESENT_COMPLETE_COUNT.value();
        int offset = GameConfigUtil.POLY_NEXT_PRESENT_COMPLETE_COUNT.value();
        return all - last == offset;
    }

    /**
     * The flag is set first so that sendMsg from parsing still in progress is dropped. Pending
     * runnables and handler messages are then removed, and the bitmaps and maps released.
     */
    public void destroy() {
        isDestroy = true;
        removeCallbacks(mFilterRunnable);
        if (mBitmapRunnable != null) removeCallbacks(mBitmapRunnable);
        BitmapUtils.recycle(mMergeBitmap, mBitmapLine);
        BitmapUtils.recycle(mBitmapTexts);
        mMergeCanvas = null;
        mBitmapLine = null;
        mPointsMap.clear();
        mMergeMap.clear();
        mIllegalPointMap.clear();
        mFilterList.clear();
        mClueArray.clear();
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (mViewPuzzleAnimation != null) mViewPuzzleAnimation.destroy();
    }

    /**
     * Returns the vector from the touch point to where the misplaced piece's centre is drawn, so a
     * picked-up piece keeps its grab offset.
     */
    private float[] getIllegalDownToGCenterOffset(float x, float y, PointF point, SvgBaseBean bean) {
        setTransformIllegalMatrix(mSingleMatrix, bean.getGCenterPoint().x, bean.getGCenterPoint().y, point,
                mScale, mOffsetX, mOffsetY);
        float[] floats = new float[]{bean.getGCenterPoint().x, bean.getGCenterPoint().y};
        mSingleMatrix.mapPoints(floats);
        return new float[]{floats[0] - x, floats[1] - y};
    }

    /**
     * Copies the keys into an array and tests them from the last added backwards, so the most
     * recently added misplaced piece wins where pieces overlap.
     */
    private int getIllegalPoint(float x, float y) {
        int size = mIllegalPointMap.size();
        Integer[] illegalPosition = new Integer[size];
        Set<Integer> illegalKeys = mIllegalPointMap.keySet();
        illegalKeys.toArray(illegalPosition);

        for (int i = size - 1; i > -1; i--) {
            SvgBaseBean bean = mPointsMap.get(illegalPosition[i]);
            PointF pointF = mIllegalPointMap.get(illegalPosition[i]);
            if (bean == null || pointF == null) continue;
            setTransformIllegalMatrix(mSingleMatrix, bean.getGCenterPoint().x, bean.getGCenterPoint().y, pointF,
                    mScale, mOffsetX, mOffsetY);
            bean.getPath().transform(mSingleMatrix, mTempPath);
            boolean in = CalculationUtils.pointInPath(mTempPath, x, y);
            if (in) return illegalPosition[i];
        }
        return -1;
    }

    /**
     * A down event on a misplaced piece removes it, hands the drag to the listener, and returns
     * false so the view gets no more of that gesture. Every other event goes to the gesture
     * dispatcher.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int key = getIllegalPoint(event.getX(), event.getY());
            if (key != -1) {
                PointF pointF = mIllegalPointMap.remove(key);
                mListener.onIllegalPointChange(mIllegalPointMap.size() > 0);
                SvgBaseBean bean = mPointsMap.get(key);
                if (bean != null && pointF != null) {
                    float[] offsets = getIllegalDownToGCenterOffset(event.getX(), event.getY(), pointF, bean);
                    mListener.onClickIllegalPoint(event.getX(), event.getY(), offsets[0], offsets[1], key, bean);
                    mViewPuzzleAnimation.illegalPointMapChange();
                }
                return false;
            }
        }
        mFullDispatchEvent.onTouch(event);
        return true;
    }

    /**
     * 碎片恢复 非法碎块恢复
     */
    public void recyclerIllegalPoint() {
        mListener.onIllegalPointChange(false);
        mViewPuzzleAnimation.startHideIllegalAnimator(true, true, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mFilterList.clear();
                mIllegalPointMap.clear();
                if (isOpenFilter) {
                    performFilterRunnable(0);
                } else {
                    refreshAllPoint();
                }
                invalidateDraw(false);
            }
        });
    }


    /**
     * 刷新所有未合片的碎片
     */
    private void refreshAllPoint() {
        List<Integer> keyList = new ArrayList<>();
        List<SvgBaseBean> pointList = new ArrayList<>();
        for (int i : mPointsMap.keySet()) {
            if (!mMergeMap.containsKey(i) && !mIllegalPointMap.containsKey(i)) {
                keyList.add(i);
                pointList.add(mPointsMap.get(i));
            }
        }

        if (mPointsSize == keyList.size() && mPointsSize == mFilterList.size()) {
            keyList.clear();
            pointList.clear();
            return;
        }

        Collections.sort(pointList, (o1, o2) -> o1.getPosition() - o2.getPosition());

        if (!(mFilterList.containsAll(keyList) && keyList.containsAll(mFilterList))) {
            mFilterList.clear();
            mFilterList.addAll(keyList);
            keyList.clear();
            mListener.onRefreshScreenPoint(pointList);
        }
    }

    /**
     * 是否显示点的数字
     *
     * @param displayNumber displayNumber
     */
    public void setDisplayNumber(boolean displayNumber) {
        isDisplayNumber = displayNumber;
        invalidateDraw(false);
    }

    /**
     * Turning filtering on reruns the filter after 100 ms; turning it off reports the full list at
     * once.
     */
    public void setOpenFilter(boolean isPraise) {
        this.isOpenFilter = isPraise;
        if (isPraise) {
            removeCallbacks(mFilterRunnable);
            performFilterRunnable(100);
        } else {
            refreshAllPoint();
        }
    }

    public boolean isRefreshHome() {
        return isRefreshHome;
    }

    public boolean isPlayed() {
        // False before loading; after loading, true once any move, merge or misplaced piece
        // exists.
        return mPointsSize > 0 && (isPlayed || mMergeMap.size() > 0 || mIllegalPointMap.size() > 0);
    }

    public void shrinkMatrix() {
        isUseBitmapDraw = true;
        // The duration depends on how far the viewport is from the identity and is capped at
        // RESET_TIME; the bitmap is forced for its length.
        long matrixRestTime = getMatrixRestTime(RESET_TIME);//收缩
        mFullDispatchEvent.reset(matrixRestTime, () -> {
            isUseBitmapDraw = false;
        });
    }

    /**
     * 加入筛选列表
     *
     * @param index index
     */
    public void addToFilterList(final int index) {
        mFilterList.add(index);
    }

    /**
     * 保存所有的数据
     *
     * @param paperPath path
     * @param code      code
     * @param imageCode imageCode
     * @param isSave    isSave
     */
    public void saveAllData(String paperPath, String code, String imageCode, boolean isMerge, final boolean isSave) {
        if (isMerge) isPlayed = true;
        new RxJavaCreate() {
            @Override
            public void subscribe(ObservableEmitter e) throws JSONException {
                super.subscribe(e);
                if (mPointsSize > 0) {
                    PlayInfoBean baseBean = PlayInfoHelper.getInstance().getGameConfigByCode(code);
                    if (isPlayed()) {
                        GameConfigUtil.GAME_IS_PLAYED.value(Boolean.TRUE);
                        savePlayDataToPaper(code);
                        savePlayConfigToDb(paperPath, code, imageCode, null);
                        if (baseBean == null) isRefreshHome = true;
                    }
                    if ((isMerge && mMergeMap.size() == 0) || isCreatePreviewImage ||
                            (baseBean == null && isPlayed()) ||
                            (baseBean != null && !new File(baseBean.indexPath).exists())) {
                        isCreatePreviewImage = false;
                        createPreviewImage(paperPath, code, imageCode);
                        isRefreshHome = true;
                    }
                }
                e.onNext(isSave);
            }

            @Override
            public void onError(Throwable e) {
                mListener.onCreateThumbnailResult(false, false);
            }

            @Override
            public void onNext(Object o) {
                onThumbnailResult((Boolean) o);
            }

            public void onThumbnailResult(Boolean o) {
                // Aligns the periodic save counter with the merges that were just written.
                mSaveProgress = mMergeMap.size();
                mListener.onCreateThumbnailResult(isMerge, o);
            }
        };
    }

    /**
     * Re-parses the file into its own box-sized bitmap, independent of the view. Merged fragments
     * are drawn in colour and the rest dimmed. The PNG is written under a random name and its path
     * recorded. JSON and memory errors are swallowed, and the bitmap is recycled in finally.
     */
    private void createPreviewImage(String paperPath, String code, String imageCode) {
        if (TextUtils.isEmpty(paperPath)) return;
        Bitmap bitmap = null;
        try {
            String jsonString = FileUtils.readFile(paperPath);
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("svg")) {
                float[] points = new float[]{500, 500};
                Matrix matrix = new Matrix();
                if (jsonObject.has("boxSize")) {
                    points = SvgParserUtils.jsonToBoxSize(jsonObject.getString("boxSize"), 500, 500);
                }
                bitmap = Bitmap.createBitmap((int) points[0], (int) points[1], Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                        Paint.FILTER_BITMAP_FLAG));
                // Fits the drawing into a square whose side is the smaller box side.
                float boxSize = Math.min(points[0], points[1]);
                String failedPath = EWPathUtil.getPlayPreImagePath(getContext(), UUID.randomUUID().toString() + ".png");
                MatrixUtils.setAdapterMatrix(matrix, points, boxSize, boxSize);
                Map<Integer, SvgBaseBean> pointsMap = SvgParserUtils.parserSvg(jsonObject.getInt("version"),
                        jsonObject.getString("svg"), matrix);
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Only merge keys that exist in this parse are coloured.
                SparseIntArray mMergeKeys = new SparseIntArray();
                for (int key : mMergeMap.keySet()) {
                    if (pointsMap.containsKey(key)) {
                        mMergeKeys.put(key, key);
                    }
                }
                drawThumbnail(bitmapCanvas, pointsMap, mMergeKeys, paint);
                ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG, 100, failedPath);
                savePlayConfigToDb(paperPath, code, imageCode, failedPath);
            }
        } catch (JSONException | OutOfMemoryError ignored) {
        } finally {
            BitmapUtils.recycle(bitmap);
        }
    }

    private void drawThumbnail(Canvas canvas, Map<Integer, SvgBaseBean> pointsMap, SparseIntArray keys, Paint
            paint) {
        // Saturation 0 turns unmerged fragments grey, and FRAGMENT_ALPHA_MIN (127) makes them
        // about half transparent.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setStyle(Paint.Style.FILL);
        SvgBaseBean baseBean;
        for (int key : pointsMap.keySet()) {
            baseBean = pointsMap.get(key);
            if (baseBean == null) continue;
            if (keys.get(key, -1) != -1) {
                DrawAnyUtils.setPaintShader(null, paint, baseBean.getBaseGradient());
                paint.setColorFilter(null);
            } else {
                DrawAnyUtils.setPaintShader(null, paint, baseBean.getBaseGradient(), FRAGMENT_ALPHA_MIN);
                paint.setColorFilter(grayFilter);
            }
            canvas.drawPath(baseBean.getPath(), paint);
        }
        paint.setShader(null);
    }

    /**
     * 加入错误合片碎片
     *
     * @param position 选择点true index
     * @param x        x
     * @param y        y
     */
    private void addIllegalPoint(int position, float x, float y) {
        PointF point;
        if (mIllegalPointMap.containsKey(position)) {
            point = mIllegalPointMap.get(position);
        } else {
            point = new PointF();
            mIllegalPointMap.put(position, point);
        }
        if (point != null) {
            resetPoint(point, x, y);
        }
    }

    /**
     * 设置拖放点矩形
     *
     * @param pointF 点
     * @param x      x
     * @param y      y
     */
    private void resetPoint(PointF pointF, float x, float y) {
        float[] floats = new float[]{x, y};
        mSingleMatrix.setTranslate(-mOffsetX, -mOffsetY);
        mSingleMatrix.postScale(1 / mScale, 1 / mScale);
        mSingleMatrix.mapPoints(floats);
        pointF.x = floats[0];
        pointF.y = floats[1];
    }

    /**
     * 点击放置点提示
     */
    public void setOpenFragmentClue(boolean openFragmentClue) {
        isOpenFragmentClue = openFragmentClue;
        mViewPuzzleAnimation.setOpenFragmentClue(openFragmentClue);
    }

    /**
     * 设置点击的index
     *
     * @param position index
     */
    public void setMovePointPosition(int position) {
        mFocusPosition = position;
        mViewPuzzleAnimation.setFocusPosition(position);
    }

    /**
     * 手势监听
     *
     * @param onCompletePolyListener
     */
    public void setOnGestureListener(OnCompletePolyListener onCompletePolyListener) {
        mListener = onCompletePolyListener;
    }

    /**
     * Returns 1 or 2 with equal odds.
     */
    private int getPresentClueCount() {
        return new Random().nextFloat() < 0.5 ? 1 : 2;
    }

    /**
     * 弹出提示显示的范围
     *
     * @param basePointIndex 按下去的异常点Index
     */
    private void showTipAreaPath(final int basePointIndex) {
        mTipPathList.clear();
        SvgBaseBean baseBean = mPointsMap.get(basePointIndex);
        if (baseBean != null) {
            PointF basePoint = baseBean.getGCenterPoint();

            List<TipDistance> tipDistances = new ArrayList<>();
            float maxDistance = ScreenUtils.getScreenWidth() / 3f;
            for (SvgBaseBean bean : mPointsMap.values()) {
                if (!mMergeMap.containsKey(bean.getPosition()) && basePointIndex != bean.getPosition()) {
                    float distance = getPointFDistance(basePoint, bean.getGCenterPoint());
                    if (distance < maxDistance) {
                        tipDistances.add(new TipDistance(bean.getPosition(), distance));
                    }
                }
            }

            if (tipDistances.size() > mTipMinBlocks - 2) {
                Collections.sort(tipDistances, (o1, o2) -> {
                    float distance = o1.distance - o2.distance;
                    if (distance < 0) {
                        return -1;
                    } else if (distance > 0) {
                        return 1;
                    }
                    return 0;
                });

                for (TipDistance tipDistance : tipDistances) {
                    mTipPathList.add(tipDistance.position);
                    if (mTipPathList.size() > mTipMaxBlocks - 2) break;
                }

                mTipPathList.add(basePointIndex);

                invalidateDraw(false);
            }
        }
    }

    private void initTipMinBlocks() {
        // Under 50 fragments: min 5, max 15. Under 100 fragments: min 8, max 20. Otherwise: min 8,
        // max 30.
        mTipMinBlocks = mPointsSize < 50 ? 5 : 8;
        mTipMaxBlocks = mPointsSize < 50 ? 15 : (mPointsSize < 100 ? 20 : 30);
    }

    private float getPointFDistance(PointF start, PointF end) {
        double distance = Math.sqrt(Math.pow(start.x - end.x, 2) + Math.pow(start.y - end.y, 2));
        return (float) Math.abs(distance);
    }

    class TipDistance {
        int position;
        float distance;

        TipDistance(int position, float distance) {
            this.position = position;
            this.distance = distance;
        }
    }


    /**
     * 设置可视的RectF
     *
     * @param left   left
     * @param top    top
     * @param right  right
     * @param bottom bottom
     */
    public void setVisibleRectF(float left, float top, float right, float bottom) {
        mScreenVisibleRectF.set(left, top, right, bottom);
    }

    /**
     * 碎片数字显示/隐藏的透明度动画
     *
     * @param isPlay 是否显示
     */
    public void startDisplayNumberAnim(boolean isPlay) {
        isDisplayNumberAnim = true;
        final ValueAnimator animator = ValueAnimator.ofInt(isPlay ? 0 : 255, isPlay ? 255 : 0);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isDisplayNumberAnim = false;
                mDisplayNumberAlpha = 0xff;
                isDisplayNumber = isPlay;
                mListener.onDisplayNumberAlphaAnimEnd(isPlay);
            }
        });
        animator.addUpdateListener(animation -> {
            mDisplayNumberAlpha = (int) animation.getAnimatedValue();
            mListener.onDisplayNumberAlphaChange(mDisplayNumberAlpha);
            invalidateDraw(false);
        });
        animator.start();
    }

    public interface OnCompletePolyListener {
        /**
         * 是否存在线索
         *
         * @return 线索
         */
        boolean onExistClueNum();

        /**
         * svg文件错误
         */
        void onSvgFileErr();

        /**
         * 单块合并完成回调
         */
        void onSingleMerge();

        /**
         * 缩放改变
         *
         * @param scale 缩放值
         */
        void onScaleChange(float scale);

        /**
         * 进度改变回调
         *
         * @param progress     进度
         * @param totalFrags   总碎片数量
         * @param completeSize 完成的碎片
         */
        void onProgressChange(@Size(value = 1) float progress, int totalFrags, int completeSize);

        /**
         * 合片完成
         */
        void onMergeComplete(boolean isAnim, boolean isDialog);

        /**
         * 创建了预览图
         *
         * @param isComplete 是否完成合片图
         * @param isSuccess  是否插入了数据
         */
        void onCreateThumbnailResult(boolean isComplete, boolean isSuccess);

        /**
         * Called only the first time a clue is used for a given fragment.
         */
        void onUseFragmentClue();

        /**
         * True when the viewport differs from scale 1 with no offset.
         */
        void onMatrixChange(boolean matrixChanged);

        /**
         * Receives the chosen fragments sorted by position, and only when the set has changed.
         */
        void onRefreshScreenPoint(List<SvgBaseBean> pointList);

        /**
         * Called before the misplaced piece is stored.
         */
        void onAddIllegalPoint();

        /**
         * Called after each drop unless that drop completed the puzzle.
         */
        void onReleasePoly();

        /**
         * Reports whether any misplaced piece remains.
         */
        void onIllegalPointChange(boolean isIllegal);

        /**
         * The offsets run from the touch point to the piece's drawn centre; the piece has already
         * been removed from the misplaced map.
         */
        void onClickIllegalPoint(float eventX, float eventY, float offsetX, float offsetY, int key,
                                 SvgBaseBean bean);

        /**
         * Receives 1 or 2 clues.
         */
        void onPresentClue(int presentClueNum);

        /**
         * Receives the saved clue switch when play data is restored.
         */
        void onOpenClue(boolean isChecked);

        void onDisplayNumberAlphaAnimEnd(boolean isPlay);

        /**
         * Receives the current label alpha, 0 to 255, on each fade frame.
         */
        void onDisplayNumberAlphaChange(int anim);

        /**
         * Receives the merged count and the total when a progress band is crossed.
         */
        void onProgressTip(int singleKey, int totalPoints);
    }

    /**
     * Runs on the Handler's looper and ignores messages once the hosting activity is destroyed.
     * Every message is applied by replacing the earlier state.
     */
    private class MessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (AssertUtil.activityDestroy(getContext())) return false;

            switch (msg.what) {
                case HANDLER_MSG_WHAT_ALL_POINTS:
                    mPointsMap.clear();
                    mPointsMap.putAll((Map<Integer, SvgBaseBean>) msg.obj);
                    break;
                case HANDLER_MSG_RELOAD_SVG:
                    mListener.onSvgFileErr();
                    break;
                case HANDLER_MSG_WHAT_MAX_SCALE:
                    // Takes five eighths of the largest label zoom. For example, 8 gives 5; with
                    // BITMAP_SCALE_SIZE 3 that exceeds 3, so paths take over from 4.5. Otherwise
                    // the threshold is 10000 and the bitmap is always used. Zoom is limited to [1,
                    // max(2, the reduced value)].
                    float maxScale = (float) msg.obj * 5 / 8;
                    mUseSysCanvasScale = maxScale > BITMAP_SCALE_SIZE && !isLowDevice ? BITMAP_SCALE_SIZE * 1.5F :
                            10000;
                    maxScale = maxScale < 2 ? 2 : maxScale;
                    mFullDispatchEvent.setScaleConfig(1, maxScale);
                    break;
                case HANDLER_MSG_WHAT_ILLEGAL_POINTS:
                    mIllegalPointMap.clear();
                    mIllegalPointMap.putAll((Map<Integer, PointF>) msg.obj);
                    mListener.onIllegalPointChange(mIllegalPointMap.size() > 0);
                    break;
                case HANDLER_MSG_WHAT_MERGE_POINTS:
                    mMergeMap.clear();
                    mMergeMap.putAll((Map<Integer, Integer>) msg.obj);
                    // Aligns the save counter so that restored merges do not trigger an immediate
                    // save; the second argument tells whether every fragment is already merged.
                    mSaveProgress = mMergeMap.size();
                    mListener.onMergeComplete(false, mPointsMap.size() == mMergeMap.size());
                    break;
                case HANDLER_MSG_WHAT_DRAW_LINES_ARR:
                    mDrawUnMergeLines = (float[]) msg.obj;
                    break;
                case HANDLER_MSG_WHAT_CLUE_KEY://线索
                    mClueArray.clear();
                    SparseIntArray clueKeys = (SparseIntArray) msg.obj;
                    for (int i = 0; i < clueKeys.size(); i++) {
                        mClueArray.put(clueKeys.keyAt(i), clueKeys.valueAt(i));
                    }
                    break;
                case HANDLER_MSG_WHAT_OPEN_TIP:
                    mListener.onOpenClue((int) msg.obj == 1);
                    break;
                case HANDLER_MSG_WHAT_OFFSET:
                    float[] offsets = (float[]) msg.obj;
                    // A NaN scale resets all three values; otherwise the saved offsets are used as
                    // stored.
                    mScale = Float.isNaN(offsets[0]) ? 1 : offsets[0];
                    mOffsetX = Float.isNaN(offsets[0]) ? 0 : offsets[1];
                    mOffsetY = Float.isNaN(offsets[0]) ? 0 : offsets[2];
                    mFullDispatchEvent.resetOffsetAndCall(mScale, mOffsetX, mOffsetY);
                    break;
                case HANDLER_MSG_WHAT_READ_FINISH:
                    // From here on the view draws and the progress methods have a total to divide
                    // by. The bands start from the restored progress; for example, 30 of 120 gives
                    // 25%, so the tip floor is 25 and the reward floor 0.
                    mPointsSize = mPointsMap.size();
                    initTipMinBlocks();
                    int singleKey = mMergeMap.size();
                    singleKey = singleKey * 100 / mPointsSize;
                    mListener.onProgressChange(mMergeMap.size() * 1f / mPointsSize, mPointsSize, mMergeMap.size());
                    setOldShowProgress(singleKey, mPointsSize);
                    setOldPresentProgress(singleKey, mPointsSize);
                    invalidateDraw(true);
                    if (isOpenFilter) {
                        performFilterRunnable(0);
                    } else {
                        refreshAllPoint();
                    }
                    break;
                case HANDLER_MSG_UN_MERGE_PATH:
                    // Appends without clearing; the list is filled once per load.
                    mUnMergePath.addAll((List<Path>) msg.obj);
                    break;
                case HANDLER_MSG_TEXT_INFO:
                    mTextInfoMap.clear();
                    mTextInfoMap.putAll((Map<String, TextBitmapSet>) msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Duration in milliseconds is the largest of (scale − 1) × 60, 4×|offsetX| and 4×|offsetY|,
     * capped at the given value. For example, scale 3 with offsets (100,−40) gives 400, which
     * RESET_TIME caps at 360.
     */
    private long getMatrixRestTime(long duration) {
        return (long) Math.min(Math.max((mScale - 1) * 60, Math.max((int) (4 * Math.abs(mOffsetX)), (int) (4 * Math.abs(mOffsetY)))), duration);
    }

    /**
     * Returns 2 on a low-memory device. When total memory is unknown (−1), returns 3 if
     * getMaxMemory()/128 exceeds 2. Otherwise 2 or more reported gigabytes give 3, and anything
     * less gives 2.
     */
    public static float getBitmapScale() {
        if (SystemUtils.isLowMemory(MainApplication.CONTEXT)) return 2;
        float totalMemory = SystemUtils.getTotalMemoryGb(MainApplication.CONTEXT);

        if (totalMemory == -1) {
            float maxMemory = SystemUtils.getMaxMemory() / 128f;
            return maxMemory > 2 ? 3 : 2;
        } else return totalMemory >= 3 || totalMemory >= 2 ? 3 : 2;
    }

}

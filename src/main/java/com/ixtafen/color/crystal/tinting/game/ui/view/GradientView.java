/*
 * Draws a gradient swatch as a rounded rectangle with a 10 dp corner radius, and outlines it in
 * SELECT_COLOR when it is marked selected. setGradient and setSelectState store state and request
 * a redraw.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixtafen.color.crystal.tinting.game.utils.DrawAnyUtils;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.utils.ScreenUtils;

public class GradientView extends View {
    private Context mContext;
    private static final int SELECT_COLOR = Color.parseColor("#6E26FF");
    private Paint mPaint;
    private BaseGradient mGradient;
    private RectF mRectFIndex = new RectF();
    private boolean isSelected = false;

    public GradientView(Context context) {
        super(context);
        init(context);
    }

    public GradientView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a gradient is set and the view has a size.
        if (mGradient == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        //处理描边边位置(描边宽度，边距1.5或1)
        float boundWidth = ScreenUtils.dip2px(ScreenUtils.isPad() ? 1.5f : 1f);
        int cornerRadius = (int) ScreenUtils.dip2px(10f);
        mRectFIndex.set(boundWidth, boundWidth, getWidth() - boundWidth, getHeight() - boundWidth);
        // The style is set back to FILL on every draw because the selected branch leaves the
        // shared paint in STROKE mode.
        mPaint.setStyle(Paint.Style.FILL);
        DrawAnyUtils.drawBackgroundColor(canvas, mPaint, mGradient, mRectFIndex, cornerRadius);
        // Only the selected view adds the outline; with isInvalidate false in setSelectState, the
        // change shows on the next redraw.
        if (isSelected) {
            mPaint.setColor(SELECT_COLOR);
            mPaint.setStrokeWidth(ScreenUtils.dip2px(ScreenUtils.isPad() ? 3f : 2f));
            mPaint.setStyle(Paint.Style.STROKE);
            //处理描边边位置(描边宽度，开始绘制位置)
            canvas.drawRoundRect(mRectFIndex, cornerRadius, cornerRadius, mPaint);
        }
    }

    public void setGradient(BaseGradient gradient) {
        this.mGradient = gradient;
        invalidate();
    }

    /**
     * 设置是否是选中状态
     * @param selectState false未选中
     * @param isInvalidate false不重新绘制(在更新其他渐变view显示状态可以这么处理，只需要更新选中的view绘制就行)
     */
    public void setSelectState(boolean selectState, boolean isInvalidate) {
        this.isSelected = selectState;
        if (isInvalidate){
            invalidate();
        }
    }
}

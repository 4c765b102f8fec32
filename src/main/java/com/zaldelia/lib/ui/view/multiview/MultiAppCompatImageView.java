/*
 * Lets an image view show a drawable resource combined with a color through ColorOverlayDrawable,
 * or a flat color when no resource id is known. The stored resource id decides the path of every
 * later color call, and it is set either from XML during construction or by the two-argument
 * setter. One overlay is built on the first such call and then reused, with its drawable and color
 * refreshed each time.
 */
package com.zaldelia.lib.ui.view.multiview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.view.ColorOverlayDrawable;

/**
 * 自定义的AppCompatImageView，支持通过setBackgroundColor(int resId, int color)设置背景图，
 * 利用ColorOverlayDrawable本质上将背景图已经替换掉了
 */
public class MultiAppCompatImageView extends AppCompatImageView {

    private int resId = 0;
    /**
     * Kept for the view's lifetime once created, even if resId later goes back to 0.
     */
    private ColorOverlayDrawable overlayDrawable;

    public MultiAppCompatImageView(@NonNull Context context) {
        super(context);
        loadAttributes(null);
    }

    public MultiAppCompatImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public MultiAppCompatImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }


    private void loadAttributes(AttributeSet attributeSet){
        if (attributeSet != null){
            TypedArray array = getContext().obtainStyledAttributes(attributeSet, R.styleable.MultiLayout);

            if (array.hasValue(R.styleable.MultiLayout_resId)) {
                resId = array.getResourceId(R.styleable.MultiLayout_resId, 0);
            }

            //添加背景图时，做判断，如果用户设置了normalColor属性，
            //则用来设置背景颜色，否则设置图片为背景
            if (array.hasValue(R.styleable.MultiLayout_normalColor)) {
                // resId is read first so that this call can reach the overlay; the white default
                // is unreachable because hasValue was checked.
                setBackgroundColor(array.getColor(R.styleable.MultiLayout_normalColor, Color.WHITE));
            } else {
                if (resId != 0)
                    //设置背景资源
                    setBackgroundResource(resId);
            }

            // Must follow every read, because the array goes back to the framework here.
            array.recycle();
        }
    }

    public void setBackgroundColor(int res, int color) {
        // Set before delegating because the override branches on resId; passing 0 makes later
        // calls paint a plain color.
        this.resId = res;
        setBackgroundColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Example: setBackgroundColor(R.drawable.bg, red) wraps that drawable here, while
        // setBackgroundColor(0, red) takes the else branch and paints flat red.
        if (resId != 0){
            if (overlayDrawable == null){
                overlayDrawable = new ColorOverlayDrawable(
                        getContext().getResources().getDrawable(resId));
                overlayDrawable.setColor(color);
            }else {
                overlayDrawable.updateDrawable(getContext().getResources().getDrawable(resId)
                        , color);
            }

            setBackground(overlayDrawable);
        }else {
            super.setBackgroundColor(color);
        }
    }
}

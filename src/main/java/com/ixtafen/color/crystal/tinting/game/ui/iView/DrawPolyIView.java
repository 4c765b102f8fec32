/*
 * Callbacks the presenter uses to push results to the screen: material ready, clue count and
 * whether any clues remain, start of a removal animation, drawing a dragged shape, and list
 * changes by position.
 */
package com.ixtafen.color.crystal.tinting.game.ui.iView;

import android.graphics.Path;
import android.view.animation.Animation;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;

import java.util.List;

public interface DrawPolyIView {

    void onDownloadSvgResult();
    void onReadClueResult(boolean canUse,int clueNum);
    void onStartRemoveAnimator(Animation.AnimationListener listener);



    void onDrawMoveLowPoly(Path path, BaseGradient baseGradient, float x, float y, float scaleX, float scaleY,float centerX,float centerY);

    void notifyDataSetChanged(List<SvgBaseBean> points);
    void notifyItemRemove(int position, int size);
    void notifyItemInsert(int position, int size);
    void notifyItemMove(int fromPosition, int toPosition);

}

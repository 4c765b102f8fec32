/*
 * Checks DrawPolyPresenter's clue count using a DrawPolyIView that keeps only the last
 * onReadClueResult values and leaves every other callback empty. The test reads the starting
 * count, spends one clue and gains two. It then confirms that a new presenter on the same activity
 * reads the same count, and spends more clues than remain, expecting the count to stop at 0 with
 * clues reported unusable.
 */
package com.ixtafen.color.crystal.tinting.game.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Path;
import android.view.animation.Animation;

import com.ixtafen.color.crystal.tinting.game.ui.iView.DrawPolyIView;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawPolyPresenterTest {

    /**
     * Stays -1 until the presenter first reports a count; the test expects the constructor to
     * report one, since it compares mShown with getClueNum right away.
     */
    private int mShown = -1;
    private boolean mCanUse;

    private final DrawPolyIView mView = new DrawPolyIView() {
        @Override
        public void onReadClueResult(boolean canUse, int clueNum) {
            mCanUse = canUse;
            mShown = clueNum;
        }

        @Override
        public void onDownloadSvgResult() {
        }

        @Override
        public void onStartRemoveAnimator(Animation.AnimationListener listener) {
        }

        @Override
        public void onDrawMoveLowPoly(Path path, BaseGradient baseGradient, float x, float y, float scaleX, float scaleY, float centerX, float centerY) {
        }

        @Override
        public void notifyDataSetChanged(List<SvgBaseBean> points) {
        }

        @Override
        public void notifyItemRemove(int position, int size) {
        }

        @Override
        public void notifyItemInsert(int position, int size) {
        }

        @Override
        public void notifyItemMove(int fromPosition, int toPosition) {
        }
    };

    @Test
    public void clueCountGoesDownOnUseAndUpOnGiftAndIsKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawPolyPresenter presenter = new DrawPolyPresenter(activity, mView);
        // start is whatever count is stored when the test runs; every later expected value is
        // relative to it.
        int start = presenter.getClueNum();
        assertEquals(start, mShown);

        presenter.useClueNum();
        assertEquals(start - 1, presenter.getClueNum());
        // From start - 1, adding 2 gives start + 1, and the view must be told that new count.
        presenter.addClueNum(2);
        assertEquals(start + 1, mShown);
        // A new presenter reads start + 1 as well, so the count outlives the instance that changed
        // it.
        assertEquals(start + 1, new DrawPolyPresenter(activity, mView).getClueNum());

        // start + 3 uses against start + 1 clues is two more than there are; the count must stay
        // at 0, not go below it.
        for (int i = 0; i < start + 3; i++) presenter.useClueNum();
        assertEquals(0, presenter.getClueNum());
        assertFalse(mCanUse);
    }
}

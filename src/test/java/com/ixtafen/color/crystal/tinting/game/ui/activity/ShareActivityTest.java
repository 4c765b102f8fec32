/*
 * Opens ShareActivity for one saved work on a fixed 360x640 dp xhdpi screen with native graphics.
 * It checks that the underlay checkbox starts checked with a grey underlay drawn in the replay
 * view, and that one tap unchecks it and removes the grey. The helper grey renders a view into a
 * bitmap and samples it for opaque grey pixels.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.TestData;
import com.ixtafen.color.crystal.tinting.activity.ShareActivity;
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The share screen of a saved work, opened as the my-works share opens it: its replay and the underlay switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareActivityTest {

    @Test
    public void underlaySwitchShowsTheDrawnUnderlayAndTheFirstTapHidesIt() {
        Ui.frames();
        TestData.clearDatabases();
        Application app = RuntimeEnvironment.getApplication();
        PlayInfoBean work = new PlayInfoBean(); // no piece placed yet: the replay shows only the grey underlay
        work.code = "w1";
        // The work's path is a copy of the bundled cat.svg in the app's game svg folder; the work
        // is stored under code w1, the same code passed to startActivity.
        work.path = Ui.copyAsset(app, EWPathUtil.getAssetGameSvgPath("cat.svg"), EWPathUtil.getGameResSvgPath(app, "cat.svg"));
        PlayInfoHelper.getInstance().addGameConfig(work);
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class,
                Ui.started(from -> ShareActivity.startActivity(from, "w1"))).setup().get();
        CheckBox underlay = a.findViewById(R.id.sc_see);
        View replay = a.findViewById(R.id.g_video_view);
        // The width check runs first, so grey is never called with a zero size, which createBitmap
        // would reject; then the test waits until grey is drawn.
        Ui.until("underlay drawn", () -> replay.getWidth() > 0 && grey(replay));
        assertTrue(underlay.isChecked());
        // Ui.click runs the main looper to idle after the click, so the checks that follow see the
        // redrawn replay.
        Ui.click(underlay);
        assertFalse(underlay.isChecked());
        assertFalse(grey(replay));
    }

    /** Whether the view draws any grey over its white background. */
    private static boolean grey(View v) {
        // The bitmap takes the view's current size, so the view must already be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Only one pixel in each 4 x 4 block is read, about a sixteenth of the image.
        for (int x = 0; x < b.getWidth(); x += 4) {
            for (int y = 0; y < b.getHeight(); y += 4) {
                int p = b.getPixel(x, y);
                // Grey here means fully opaque with red below 240; white has red 255, and pixels
                // with any transparency are skipped.
                if (Color.alpha(p) == 255 && Color.red(p) < 240) return true;
            }
        }
        return false;
    }
}

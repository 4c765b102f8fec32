/*
 * Exercises GamePolyView on a copy of the bundled cat picture laid out at 600 x 600 px, with
 * Recorder as its listener keeping progress, loose pieces, completion, saves, clue use and file
 * errors. Each test opens the board through open, which lays the view out, starts reading the file
 * and waits until the piece total and the loose-piece list are known. dropHome and mergeSome place
 * pieces on their own centres. Other tests cover pinch zoom, save and reopen, the replay in
 * GameVideoView, a file missing its version entry, and NativeAdImageView redrawing after its shape
 * loads.
 */
package com.ixtafen.color.crystal.tinting.game.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.utils.FileUtils;

import org.junit.Before;
import com.ixtafen.color.crystal.tinting.game.ui.activity.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The board on a bundled picture: drops, completion, save and restore, replay; and the levels
 * list's ad tile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePolyViewTest {
    /**
     * Name of the bundled asset, also passed to saveAllData.
     */
    private static final String PICTURE = "cat.svg";
    /**
     * Side in pixels given to every view's layout and to the replay screenshot.
     */
    private static final int SIZE = 600;

    private Activity mActivity;
    private String mPath;
    /**
     * Paper keeps its books across tests, so each test plays its own code.
     */
    private final String mCode = "board-" + System.nanoTime();

    @Before
    public void setUp() {
        // setUp runs before each test, so every test gets a fresh activity and a fresh copy of the
        // picture.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mPath = new File(mActivity.getFilesDir(), "board.svg").getPath();
        // The copy at files/board.svg starts unchanged in each test;
        // fileWithoutVersionIsReportedBad rewrites it.
        assertTrue(FileUtils.copyFile(MainApplication.CONTEXT, EWPathUtil.getAssetGameSvgPath(PICTURE), mPath, false, true));
    }

    private static void waitFor(BooleanSupplier done) {
        // Tries up to 500 times, sleeping 5 ms so background threads can run, then advancing the
        // main looper 20 ms, up to 10 s of looper time; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Puts the view alone on the screen at SIZE × SIZE and lays it out.
     */
    private void show(View view) {
        FrameLayout root = new FrameLayout(mActivity);
        root.addView(view, new FrameLayout.LayoutParams(SIZE, SIZE));
        mActivity.setContentView(root);
        // Running the main looper to idle performs the pending layout, so the view has its size
        // before it reads data.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GamePolyView open(Recorder recorder) {
        GamePolyView view = new GamePolyView(mActivity);
        // The recorder needs the view so it can pass the clue switch back when onOpenClue arrives.
        recorder.view = view;
        view.setViewPuzzleAnimation(new PuzzleAnimationView(mActivity, null));
        view.setOnGestureListener(recorder);
        show(view);
        view.setOpenFilter(false);
        view.readFileData(mPath, mCode);
        // Loading counts as done once a progress report gave a total and a refresh listed the
        // loose pieces.
        waitFor(() -> recorder.total > 0 && !recorder.pieces.isEmpty());
        return view;
    }

    /**
     * Drops the piece on its own centre and returns that centre, or null when the centre lies
     * outside the piece.
     */
    private static float[] dropHome(GamePolyView view, int key) {
        // Selects the piece by its position key, so getFragmentCenter returns the centre of that
        // piece.
        view.setMovePointPosition(key);
        float[] c = view.getFragmentCenter();
        if (!view.isRule(c[0], c[1])) return null;
        // The tests treat fallingPoint followed by endMovePoint as one drop at c; its outcome
        // reaches the Recorder.
        view.fallingPoint(c[0], c[1]);
        view.endMovePoint();
        return c;
    }

    /**
     * Merges up to count pieces, the highest positions first, and returns their centres.
     */
    private static List<float[]> mergeSome(GamePolyView view, Recorder r, int count) {
        List<float[]> centres = new ArrayList<>();
        // Copied because each merge can replace r.pieces through onRefreshScreenPoint while the
        // loop runs.
        List<SvgBaseBean> pieces = new ArrayList<>(r.pieces);
        // Only drops that dropHome accepts are counted; pieces whose centre is refused are
        // skipped, and the loop stops after count drops.
        for (int i = pieces.size() - 1; i >= 0 && centres.size() < count; i--) {
            float[] c = dropHome(view, pieces.get(i).getPosition());
            if (c != null) centres.add(c);
        }
        // Fails the test when fewer than count pieces could be dropped on their centres.
        assertEquals(count, centres.size());
        return centres;
    }

    @Test
    public void dropOnOwnPlaceMergesElsewhereStaysLoose() {
        Recorder r = new Recorder();
        GamePolyView view = open(r);
        mergeSome(view, r, 1);
        assertEquals(1, r.merged);
        // Progress is merged over total, so one merge on a 40-piece board gives 0.025.
        assertEquals(1f / r.total, r.progress, 1e-6);

        view.setMovePointPosition(r.pieces.get(0).getPosition());
        // (-50, -50) is outside the 600 px board, so the drop cannot match the piece's place:
        // merged stays 1 and the illegal flag is set.
        view.fallingPoint(-50, -50);
        view.endMovePoint();
        assertEquals(1, r.merged);
        assertTrue(r.illegal);
        assertFalse(view.isComplete());
    }

    @Test
    public void pinchZoomsAndShrinkResets() {
        GamePolyView view = open(new Recorder());
        view.onTouchEvent(Ui.touch(MotionEvent.ACTION_DOWN, 200, 300));
        // The second finger goes down as pointer index 1, put into the action by shifting 1 left
        // by ACTION_POINTER_INDEX_SHIFT.
        view.onTouchEvent(Ui.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 400, 300));
        // The fingers go from 200 px apart (200 and 400) to 400 px apart (100 and 500), so the
        // scale must double to 2.
        view.onTouchEvent(Ui.touch(MotionEvent.ACTION_MOVE, 100, 300, 500, 300));
        assertEquals(2f, view.getCurScale(), 1e-4);
        view.shrinkMatrix();
        // The return to scale 1 is not immediate, so the test waits for it instead of checking at
        // once.
        waitFor(() -> view.getCurScale() == 1f);
    }

    @Test
    public void lastPieceReportsCompletion() {
        Recorder r = new Recorder();
        GamePolyView view = open(r);
        view.cheatingMode(1);
        // After cheatingMode(1) the test waits for a loose-piece list of exactly one piece, the
        // one it then drops.
        waitFor(() -> r.pieces.size() == 1);
        assertNotNull(dropHome(view, r.pieces.get(0).getPosition()));
        waitFor(() -> r.completed);
        assertTrue(view.isComplete());
        // Once complete, merged equals total.
        assertEquals(r.total, r.merged);
    }

    @Test
    public void saveThenReopenRestoresMergesAndClue() {
        Recorder r = new Recorder();
        r.hasClue = true;
        GamePolyView view = open(r);
        mergeSome(view, r, 3);
        // With the clue on and a piece selected, startMoveFragmentAnim must spend one clue, since
        // onExistClueNum returns true.
        view.setOpenFragmentClue(true);
        view.setMovePointPosition(r.pieces.get(0).getPosition());
        view.startMoveFragmentAnim();
        assertEquals(1, r.cluesUsed);
        view.saveAllData(mPath, mCode, PICTURE, false, false);
        // Saving ends with onCreateThumbnailResult, which sets saved whether or not it succeeded.
        waitFor(() -> r.saved);
        // The first view is destroyed before a second is opened on the same file and code.
        view.destroy();

        Recorder r2 = new Recorder();
        r2.hasClue = true;
        // A fresh Recorder shows what the reopened board reports on its own: three merges and the
        // clue still on.
        GamePolyView again = open(r2);
        assertEquals(3, r2.merged);
        assertTrue(again.isOpenFragmentClue());
        // The piece already paid for is shown again without spending a clue.
        again.setMovePointPosition(r.pieces.get(0).getPosition());
        again.startMoveFragmentAnim();
        assertEquals(0, r2.cluesUsed);
    }

    @Test
    public void replayWalksTheMergeOrder() {
        Recorder r = new Recorder();
        GamePolyView view = open(r);
        // Two pieces are merged one after the other; centres.get(0) belongs to the first.
        List<float[]> centres = mergeSome(view, r, 2);
        view.saveAllData(mPath, mCode, PICTURE, false, false);
        waitFor(() -> r.saved);

        GameVideoView video = new GameVideoView(mActivity);
        boolean[] playing = {false};
        // The listener gets true while the replay plays and false once it stops.
        video.setOnPlayVideoListener(isPlaying -> playing[0] = isPlaying);
        show(video);
        video.setVideoConfig(mCode);
        video.play(false);
        Bitmap shot = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // At some step the first merged piece is in colour while the second is still grey.
        BooleanSupplier midway = () -> {
            // Cleared to fully transparent on each poll, so only what draw paints is tested.
            shot.eraseColor(0);
            video.draw(new Canvas(shot));
            return !grey(shot, centres.get(0)) && grey(shot, centres.get(1));
        };
        waitFor(midway);
        // Played again once it has ended, it walks the order again from grey.
        waitFor(() -> !playing[0]);
        video.play(false);
        waitFor(midway);
    }

    @Test
    public void fileWithoutVersionIsReportedBad() throws Exception {
        // Removes only the exact text "version":1, from the file before the board reads it.
        String text = new String(Files.readAllBytes(Paths.get(mPath)), "UTF-8");
        Files.write(Paths.get(mPath), text.replace("\"version\":1,", "").getBytes("UTF-8"));
        Recorder r = new Recorder();
        // Opened by hand rather than with open, since open waits for pieces to be listed.
        GamePolyView view = new GamePolyView(mActivity);
        r.view = view;
        view.setViewPuzzleAnimation(new PuzzleAnimationView(mActivity, null));
        view.setOnGestureListener(r);
        show(view);
        view.readFileData(mPath, mCode);
        // The file error must be reported exactly once.
        waitFor(() -> r.badFiles == 1);
    }

    @Test
    public void adTileRedrawsWhenItsShapeArrivesAfterTheAdImage() {
        NativeAdImageView tile = new NativeAdImageView(mActivity, null);
        tile.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // Invalidations caused by setImageBitmap are cleared, so only a later one counts.
        shadowOf(tile).clearWasInvalidated();
        // The shape loads in the background; once it is there the tile must draw again.
        waitFor(() -> shadowOf(tile).wasInvalidated());
    }

    private static boolean grey(Bitmap bitmap, float[] p) {
        // Reads the pixel at the piece's centre, with both coordinates truncated to whole pixels.
        int c = bitmap.getPixel((int) p[0], (int) p[1]);
        // Grey means fully opaque with equal red, green and blue; coloured and transparent pixels
        // both give false.
        return Color.alpha(c) == 0xff && Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }
    /**
     * Keeps the last value of each report; only the callbacks the tests read store anything, and
     * the rest are empty.
     */
    private static class Recorder implements GamePolyView.OnCompletePolyListener {
        GamePolyView view;
        boolean hasClue, completed, illegal, saved;
        int total, merged, cluesUsed, badFiles;
        float progress;
        List<SvgBaseBean> pieces = new ArrayList<>();

        @Override
        public boolean onExistClueNum() {
            // Tells the view whether a clue is available; tests that spend clues set hasClue
            // first.
            return hasClue;
        }

        @Override
        public void onProgressChange(float p, int totalFrags, int completeSize) {
            progress = p;
            total = totalFrags;
            // totalFrags is the number of pieces and completeSize the number merged so far.
            merged = completeSize;
        }

        @Override
        public void onMergeComplete(boolean isAnim, boolean isDialog) {
            // With |=, completed stays true once a completion with animation has been seen, even
            // if a later report has isAnim false.
            completed |= isAnim;
        }

        @Override
        public void onCreateThumbnailResult(boolean isComplete, boolean isSuccess) {
            saved = true;
        }

        @Override
        public void onUseFragmentClue() {
            cluesUsed++;
        }

        @Override
        public void onRefreshScreenPoint(List<SvgBaseBean> pointList) {
            // Copied, so a later change to the view's list does not change what a test has already
            // read.
            pieces = new ArrayList<>(pointList);
        }

        @Override
        public void onIllegalPointChange(boolean isIllegal) {
            illegal = isIllegal;
        }

        @Override
        public void onOpenClue(boolean isChecked) {
            // Passes the clue switch back to the view, so view must be set before the board
            // reports it.
            view.setOpenFragmentClue(isChecked);
        }

        @Override
        public void onSvgFileErr() {
            badFiles++;
        }

        @Override
        public void onSingleMerge() {
        }

        @Override
        public void onScaleChange(float scale) {
        }

        @Override
        public void onMatrixChange(boolean matrixChanged) {
        }

        @Override
        public void onAddIllegalPoint() {
        }

        @Override
        public void onReleasePoly() {
        }

        @Override
        public void onClickIllegalPoint(float eventX, float eventY, float offsetX, float offsetY, int key, SvgBaseBean bean) {
        }

        @Override
        public void onPresentClue(int presentClueNum) {
        }

        @Override
        public void onDisplayNumberAlphaAnimEnd(boolean isPlay) {
        }

        @Override
        public void onDisplayNumberAlphaChange(int anim) {
        }

        @Override
        public void onProgressTip(int singleKey, int totalPoints) {
        }
    }
}

/*
 * Plays a picture in DrawPolyActivity, started the way the app starts it, on cat.svg copied from
 * assets into the game's svg folder. The tests check saving and reopening, finishing, sharing as
 * PNG and as MP4 video, the clue switch and the first-game tutorial. open builds the activity from
 * the intent DrawPolyActivity.startActivity produces and reads its private mPresenter by
 * reflection. The board, the presenter and the private currentProgress of the path bar are the
 * state the tests check. Pieces are dropped either by touch events in window coordinates or by
 * calling the board's move methods directly. setUp turns the first-game tutorial off, so only the
 * test that turns it back on gets PuzzleScaleActivity.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.CheckBox;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.TestData;
import com.ixtafen.color.crystal.tinting.activity.ShareActivity;
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.play.PlayDBUtil;
import com.ixtafen.color.crystal.tinting.game.ui.presenter.DrawPolyPresenter;
import com.ixtafen.color.crystal.tinting.game.ui.view.CourseGamePuzzleView;
import com.ixtafen.color.crystal.tinting.game.ui.view.GamePolyView;
import com.ixtafen.color.crystal.tinting.game.ui.view.MovePolyView;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.zaldelia.utils.ClickEventUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

/** A picture played the way the home list starts it: DrawPolyActivity on a bundled svg; its clue switch; the first game's tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawPolyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new random code per test instance; it is passed to startActivity and later used to look up
     * the PlayInfoHelper record and the PlayDBUtil save.
     */
    private final String play = UUID.randomUUID().toString();
    /**
     * Kept so a test can pause, stop and destroy the first activity before opening the same play
     * again.
     */
    private ActivityController<DrawPolyActivity> c;
    private DrawPolyActivity a;
    private GamePolyView board;
    private DrawPolyPresenter presenter;

    @Before
    public void setUp() {
        Ui.frames();
        TestData.clearDatabases();
        ClickEventUtils.doubleEventView(0);
        GameConfigUtil.IS_FIRST_GAME_COURSE.value(false);
    }

    /**
     * isNew goes straight to startActivity; dropMergesBackSavesAndReopenContinues opens with true,
     * then with false to continue from the save.
     */
    private void open(boolean isNew) throws Exception {
        // The asset is copied to the path the game reads, and the returned path is what the
        // activity is started with.
        String svg = Ui.copyAsset(app, EWPathUtil.getAssetGameSvgPath("cat.svg"), EWPathUtil.getGameResSvgPath(app, "cat.svg"));
        c = Robolectric.buildActivity(DrawPolyActivity.class,
                Ui.started(from -> DrawPolyActivity.startActivity(from, svg, play, "cat.png", isNew))).setup();
        a = c.get();
        board = a.findViewById(R.id.blpv);
        presenter = (DrawPolyPresenter) field(a, "mPresenter");
        // The board is used only after the piece list has items, plus another 500 ms of looper
        // time.
        Ui.until("pieces listed", () -> ((RecyclerView) a.findViewById(R.id.rv)).getAdapter().getItemCount() > 0);
        Ui.idle(500);
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses. Any reflection
     * failure becomes an AssertionError, so callers need no checked exception.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads 0 on a new game and rises when a piece merges; the first test compares it exactly
     * after reopening.
     */
    private float progress() {
        return (Float) field(a.findViewById(R.id.path_bar), "currentProgress");
    }

    /** Drops the listed piece at index i on its own place; false when its centre lies outside it. */
    private boolean dropHome(int i) {
        // Selects piece i by its point key, asks the board where its fragment centre is, and drops
        // there only if isRule accepts that point; it then ends the move and gives the looper 100
        // ms.
        board.setMovePointPosition(presenter.getPointKey(i));
        float[] p = board.getFragmentCenter();
        if (!board.isRule(p[0], p[1])) return false;
        board.fallingPoint(p[0], p[1]);
        board.endMovePoint();
        Ui.idle(100);
        return true;
    }

    /** Where v's point (x, y) lies in the window. */
    private static float[] onScreen(View v, float x, float y) {
        // Adds the view's window offset: a view placed at (10, 50) with the point (5, 5) gives
        // (15, 55).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[]{at[0] + x, at[1] + y};
    }

    @Test
    public void dropMergesBackSavesAndReopenContinues() throws Exception {
        open(true);
        assertEquals(0f, progress(), 0f);
        // A finger lifts the smallest piece shown in the list and carries it until its centre lies
        // over its outline as drawn; then a tap on the back icon where it is drawn leaves the game.
        RecyclerView list = a.findViewById(R.id.rv);
        // Picks, among list children whose right edge lies inside the list, the one whose path
        // bounds have the least area; children cut off at the right are skipped.
        View item = null;
        float least = Float.MAX_VALUE;
        for (int k = 0; k < list.getChildCount(); k++) {
            View v = list.getChildAt(k);
            RectF r = new RectF();
            presenter.getLayoutBean(list.getChildAdapterPosition(v)).getPath().computeBounds(r, false);
            if (v.getRight() <= list.getWidth() && r.width() * r.height() < least) {
                least = r.width() * r.height();
                item = v;
            }
        }
        float[] f = onScreen(item, item.getWidth() / 2f, item.getHeight() / 2f);
        a.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_DOWN, f[0], f[1]));
        // Moving the finger 100 px up lifts the item out of the list, then a second move at the
        // same spot follows.
        a.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_MOVE, f[0], f[1] -= 100));
        a.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_MOVE, f[0], f[1]));
        MovePolyView piece = a.findViewById(R.id.mlpv);
        float[] mid = piece.getCenterPoint(), home = board.getFragmentCenter();
        float[] from = onScreen(piece, mid[0], mid[1]), to = onScreen(board, home[0], home[1]);
        // Shifts the finger by the gap between the lifted piece's drawn centre and its home on the
        // board, both in window coordinates. A piece centred at (100, 500) with its home at (180,
        // 300) moves the finger by (80, -200).
        f = new float[]{f[0] + to[0] - from[0], f[1] + to[1] - from[1]};
        a.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_MOVE, f[0], f[1]));
        a.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_UP, f[0], f[1]));
        Ui.until("piece merged", () -> progress() > 0);
        float merged = progress();
        View back = a.findViewById(R.id.iv_back);
        f = onScreen(back, back.getWidth() / 2f, back.getHeight() / 2f);
        // The back icon is tapped with a down and up at its centre sent through the activity, not
        // performClick, so the touch dispatch path is used.
        a.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_DOWN, f[0], f[1]));
        a.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_UP, f[0], f[1]));
        Ui.until("left on back", a::isFinishing);
        // Leaving must have stored a play record under this test's code.
        assertNotNull(PlayInfoHelper.getInstance().getGameConfigByCode(play));
        c.pause().stop().destroy();

        open(false);
        // Reopening with isNew false must restore exactly the progress recorded after the merge.
        Ui.until("board restored", () -> progress() == merged);
    }

    @Test
    public void lastPieceSavesTheWorkAndShareWritesThePng() throws Exception {
        // The share screen writes a PNG of the work, with the watermark unless subscribed.
        ShareActivity s = finishAndShare();
        // The same share screen writes one PNG with subscription off and one with it on. finally
        // puts the flag back to false even if the second write fails, and the two files must
        // differ.
        GameConfigUtil.IS_SUBSCRIBE.value(false);
        byte[] plain = sharePng(s), subscribed;
        GameConfigUtil.IS_SUBSCRIBE.value(true);
        try {
            subscribed = sharePng(s);
        } finally {
            GameConfigUtil.IS_SUBSCRIBE.value(false);
        }
        assertFalse(Arrays.equals(plain, subscribed));
    }

    /** Plays the work to its last piece, then opens the share screen from the game's share button. */
    private ShareActivity finishAndShare() throws Exception {
        open(true);
        // After cheatingMode(1) the test waits until the presenter holds a single point, then
        // drops that last piece home.
        board.cheatingMode(1);
        Ui.until("one piece left", () -> presenter.getPoints().size() == 1);
        assertTrue(dropHome(0));
        Ui.until("saved as a work", () -> PlayInfoHelper.getInstance().getGameConfigByCode(play) != null);
        // The finished board is checked 2500 ms of looper time after the work is saved.
        Ui.idle(2500);
        assertTrue(board.isComplete());
        Ui.click(a.findViewById(R.id.la_share));
        // peek leaves the started intent in place while polling; getNextStartedActivity then takes
        // it.
        Ui.until("share opened", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // The image permission is granted after the share screen is built, before any share tap.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return s;
    }

    @Test
    public void shareVideoEncodesTheReplayIntoTheMp4() throws Exception {
        // The device's H.264 encoder, as the host gives it: here each frame encodes to its CRC.
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        // Registers a 720x1280 H.264 encoder that takes YUV420 flexible frames. Its input buffer
        // is 720 * 1280 * 3 / 2 = 1,382,400 bytes, one YUV420 frame at 12 bits a pixel, and its
        // output buffer is 8 bytes.
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(720 * 1280 * 3 / 2, 8, (in, out) -> {
            // Each input frame becomes its CRC32 as an 8-byte big-endian long. The same bytes are
            // also written to encoded, which the shared file is compared against.
            CRC32 crc = new CRC32();
            crc.update(in);
            byte[] frame = ByteBuffer.allocate(8).putLong(crc.getValue()).array();
            out.put(frame);
            encoded.write(frame, 0, 8);
        }));
        // FileProvider keeps its roots for the process's life, as the app's files dir does; each test has a new one
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShareActivity s = finishAndShare();
        // Share more opens a dialog whose video row shows once ready. Tapping the row starts an
        // activity whose EXTRA_INTENT holds the SEND intent.
        Ui.click(s.findViewById(R.id.iv_share_more));
        Dialog d = ShadowDialog.getLatestDialog();
        Ui.until("video offered", () -> d.findViewById(R.id.ll_video).getVisibility() == View.VISIBLE);
        Ui.click(d.findViewById(R.id.ll_video));
        Ui.until("video shared", () -> shadowOf(s).peekNextStartedActivity() != null);
        Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // The stream is read through the content resolver from the URI in EXTRA_STREAM, and must
        // equal the concatenated encoder output byte for byte.
        byte[] mp4 = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes();
        assertArrayEquals(encoded.toByteArray(), mp4);
        // frame by frame the replay colours the pieces in: as many different frames at least
        Set<Long> frames = new HashSet<>();
        // Reads the file back as 8-byte longs, one CRC per frame, and counts the distinct ones
        // against the number of saved merge keys.
        for (LongBuffer b = ByteBuffer.wrap(mp4).asLongBuffer(); b.hasRemaining(); ) frames.add(b.get());
        assertTrue(frames.size() > PlayDBUtil.read(play).mergeKeys.size());
    }

    private static byte[] sharePng(ShareActivity s) throws Exception {
        // Empties the share image folder first so exactly one file exists after the tap; listFiles
        // returns null when the folder is missing.
        File dir = new File(EWPathUtil.getInsideShareImageDirPath(s));
        for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) assertTrue(f.delete());
        Ui.click(s.findViewById(R.id.iv_share_more));
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_pic));
        // Waits until the file is complete. ISO_8859_1 maps each byte to one char, and (?s) lets
        // dot match newline bytes. The pattern needs any byte then PNG at the start and the IEND
        // chunk type followed by its 4-byte CRC at the end.
        Ui.until("png written to its end", () -> dir.listFiles() != null && dir.listFiles().length == 1
                && new String(read(dir.listFiles()[0]), StandardCharsets.ISO_8859_1).matches("(?s).PNG.*IEND.{4}"));
        return read(dir.listFiles()[0]);
    }

    /**
     * Wraps the IOException so the method can be used inside the until lambda.
     */
    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void clueSwitchSpendsAStoredClueAndWithNoneAVideoAddsOne() throws Exception {
        // One stored clue: checking the switch turns the board's fragment clue on, and starting a
        // move animation spends it, leaving 0 and the switch unchecked.
        GameConfigUtil.GAME_CLUE_NUMBER.value(1);
        open(true);
        CheckBox clue = a.findViewById(R.id.sc_tip);
        Ui.click(clue);
        assertTrue(clue.isChecked() && board.isOpenFragmentClue());
        board.setMovePointPosition(presenter.getPointKey(0));
        board.startMoveFragmentAnim();
        assertEquals(0, presenter.getClueNum());
        assertFalse(clue.isChecked());

        Ui.click(clue);
        Ui.idle(100);
        // With no clue left, tapping the switch again ends, 100 ms later, with one clue in the
        // presenter and 1 stored in GAME_CLUE_NUMBER.
        assertEquals(1, presenter.getClueNum());
        assertEquals(1, (int) (Integer) GameConfigUtil.GAME_CLUE_NUMBER.value());
    }
    @Test
    public void firstGameTutorialPinchGuidedDragFreeDragThenStart() throws Exception {
        GameConfigUtil.IS_FIRST_GAME_COURSE.value(true);
        // The tutorial plays course_timage.svg, copied from the timage.svg asset before open, and
        // PuzzleScaleActivity is built from the intent the game starts.
        Ui.copyAsset(app, "data/timage.svg", EWPathUtil.getGameResSvgPath(app, "course_timage.svg"));
        open(true);
        PuzzleScaleActivity t = Robolectric.buildActivity(PuzzleScaleActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        CourseGamePuzzleView b = t.mGameView;
        View next = t.findViewById(R.id.tv_btn);
        Ui.until("pinch guide shown", t::isCanMoveItem);
        t.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_DOWN, 200, 300));
        // The second pointer gets index 1 through ACTION_POINTER_INDEX_SHIFT. The two fingers at x
        // 200 and 400 move apart to 100 and 500, widening the gap from 200 to 400 px.
        t.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 400, 300));
        t.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_MOVE, 100, 300, 500, 300));
        t.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 500, 300));
        t.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_UP, 100, 300));
        Ui.until("next after the pinch", () -> next.getVisibility() == View.VISIBLE);
        Ui.click(next);
        Ui.until("guided drag merged a piece", t::isCanMoveItem);
        DrawPolyPresenter p = (DrawPolyPresenter) field(t, "mPresenter");
        // Cycles over the point indices, skipping pieces whose centre isRule rejects, until the
        // board is complete. The index is taken modulo the current point count because that count
        // falls as pieces merge.
        for (int i = 0; !b.isComplete(); i = (i + 1) % p.getPoints().size()) {
            b.setMovePointPosition(p.getPointKey(i));
            float[] c = b.getFragmentCenter();
            if (!b.isRule(c[0], c[1])) continue;
            b.fallingPoint(c[0], c[1]);
            b.endMovePoint();
            Ui.idle(300);
        }
        Ui.until("start shown", () -> next.getVisibility() == View.VISIBLE);
        // The last tutorial step shows the start text, and tapping it finishes the tutorial
        // screen.
        assertEquals(t.getString(R.string.rota_course_start), ((TextView) next).getText().toString());
        Ui.click(next);
        assertTrue(t.isFinishing());
    }
}

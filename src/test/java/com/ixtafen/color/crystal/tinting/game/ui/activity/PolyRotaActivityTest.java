/*
 * Drives PolyRotaActivity through one rotation level under Robolectric with native graphics.
 * FlutterRecorder shows what the activity sends to the engine, and FlutterView.callFromDart
 * answers as the engine would. setUp clears the databases and the recorded calls, copies one
 * bundled SVG to the app's rotation path and inserts its row. The test checks the init payload,
 * sends the two completion callbacks, waits for the stored play time and play flag, then shares
 * and decodes the image that goes out.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.TestData;
import com.ixtafen.color.crystal.tinting.database.dao.RotaDbHelper;
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean;
import com.ixtafen.color.crystal.tinting.game.ui.presenter.ControlPresenter;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;
import com.zaldelia.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import io.flutter.view.FlutterView;

/** A rotation level opened from the levels tab, played to the end by the engine's callbacks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FlutterRecorder.class, instrumentedPackages = "io.flutter")
public class PolyRotaActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shared helper instance, used both to insert the level and to poll its stored state.
     */
    private final RotaDbHelper db = RotaDbHelper.Companion.getINSTANCE();
    private String svgPath;

    @Before
    public void setUp() {
        Ui.frames();
        TestData.clearDatabases();
        // Cleared so that counts such as sent("init").size() == 1 see only this test's calls.
        FlutterRecorder.SENT.clear();
        RotaInfoBean b = new RotaInfoBean();
        b.setCode("rota01");
        // The copied file's path is both the row's svgPath and a start argument, so the init
        // payload's svg can be compared with the file's contents.
        svgPath = Ui.copyAsset(app, "rota/rota_01.svg", EWPathUtil.getGameRotaResSvgPath(app, "rota_01.svg"));
        b.setSvgPath(svgPath);
        db.insertNotExists(Collections.singletonList(b));
    }

    @Test
    public void initSendsTheLevelCompletionStoresPlayAndShareSendsTheImage() throws Exception {
        // Ui.started captures the intent the companion start method sends from another activity,
        // so the activity is built with exactly those extras: the svg path, code rota01, 1 and
        // false.
        PolyRotaActivity a = Robolectric.buildActivity(PolyRotaActivity.class,
                Ui.started(from -> PolyRotaActivity.Companion.startActivity(from, svgPath, "rota01", 1, false))).setup().get();
        // init arrives asynchronously, so the test advances the main looper until exactly one has
        // been recorded.
        Ui.until("init sent", () -> FlutterRecorder.sent("init").size() == 1);
        Map<?, ?> init = (Map<?, ?>) FlutterRecorder.sent("init").get(0).arguments;
        assertEquals(FileUtils.readFile(svgPath, "UTF-8"), init.get("svg"));
        assertEquals(false, init.get("complete"));

        // Gives the activity a second of main-looper time before the FlutterView is taken as the
        // first child of fl_game.
        Ui.idle(1000);
        FlutterView flutter = (FlutterView) ((ViewGroup) a.findViewById(R.id.fl_game)).getChildAt(0);
        // callFromDart delivers the call on POLY_CHANNEL as if from Dart; the test waits for
        // didComplete's effect, a play time above 0, before sending didCompleteAnimation and
        // waiting for the play flag.
        flutter.callFromDart(ControlPresenter.POLY_CHANNEL, "didComplete", null);
        Ui.until("play time saved", () -> db.getRotaInfo("rota01").getMaxDoneTime() > 0);
        flutter.callFromDart(ControlPresenter.POLY_CHANNEL, "didCompleteAnimation", null);
        Ui.until("play stored", () -> db.getRotaInfo("rota01").isPlay());
        RotaInfoBean played = db.getRotaInfo("rota01");
        // Exactly one snapshot request has gone out by now; the share below sends a second one,
        // whose width is compared with the shared image.
        assertEquals(1, FlutterRecorder.sent("snapshot").size());
        assertTrue(new File(played.getPreImgPath()).length() > 0);

        // share to "more": the engine's snapshot goes out in the system chooser as an image
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Ui.click(a.findViewById(R.id.iv_share_more));
        // Starting the chooser is asynchronous; peek leaves the intent in place so that
        // getNextStartedActivity can take it next.
        Ui.until("share sent", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The EXTRA_STREAM uri is opened through the app's content resolver and decoded into a
        // bitmap, which relies on the native graphics mode set on the class.
        Bitmap image = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        // Index 1 is the snapshot sent for the share, after the one counted above.
        assertEquals(((Map<?, ?>) FlutterRecorder.sent("snapshot").get(1).arguments).get("width"), image.getWidth());
    }
}

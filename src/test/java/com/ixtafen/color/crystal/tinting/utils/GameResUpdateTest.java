/*
 * Tests the online picture update from end to end against a local content server that serves files
 * from a temporary folder. Each test starts from one known theme and one picture, version 1, whose
 * file holds "old". The served version file and v3 config offer a newer picture version, a new
 * theme and two new pictures. The tests then check what GameResUpdateUtil leaves in the tables and
 * on disk when the versions already match and when the server is down. tearDown waits for started
 * work to finish before it stops the server and clears the URL property.
 */
package com.ixtafen.color.crystal.tinting.utils;

import static com.ixtafen.color.crystal.tinting.TestData.DEFAULT_GROUP;
import static com.ixtafen.color.crystal.tinting.TestData.GRE;
import static com.ixtafen.color.crystal.tinting.TestData.svg;
import static com.ixtafen.color.crystal.tinting.TestData.theme;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixtafen.color.crystal.tinting.TestData;
import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.ThemeInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.tinting.model.ExtrasInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Config entries to rows, and the online content update against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameResUpdateTest {
    /**
     * The served file tree lives here and is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Every test starts from empty tables, so the map sizes asserted below count only what
        // setUp and the update added.
        TestData.clearDatabases();
        ctx = MainApplication.CONTEXT;
        // The existing theme is named "Old", the theme that n2.svg refers to in the served config.
        ThemeInfoHelper.getInstance().insertOrUpThemeInfos(Collections.singletonList(theme("old-code", "Old", GRE)));
        // Picture e is stored at version 1, and its file is written with "old". An update to
        // version 2 would replace that text, so the file content shows whether a download
        // happened.
        SvgInfoBean e = svg("e", DEFAULT_GROUP, GRE, 0);
        e.version = 1;
        e.path = EWPathUtil.getGameResSvgPath(ctx, e.name);
        SvgInfoHelper.getInstance().insertOrUpSvgInfos(Collections.singletonList(e));
        write(new File(e.path), "old");
        // Stored version 5 is below the served 6, so an update is due unless a test changes this
        // value.
        GameConfigUtil.NET_SVG_FILE_VERSION.setValue(5);

        File root = folder.newFolder("server");
        // The version file gives svg version 6 and stop 1. The tests read the stop value back
        // through IS_STOP_UP_SVG.
        write(new File(root, "config/low_res_version.config"), "{\"svg\":6,\"stop\":1}");
        // The v3 config adds theme Sea, a free picture n1 in Sea, a video picture n2 in Old, and
        // e.svg at version 2. The createdAt values are set after GRE.
        write(new File(root, "config/low_res_online_v3.config"), "{\"topics\":[{\"name\":\"Sea\",\"img\":\"Sea.png\","
                + "\"nameLanguage\":\"{}\",\"bgColor\":\"#112233\",\"btColor\":\"#445566\",\"createdAt\":" + (GRE + 1) + "}],"
                + "\"extras\":[{\"name\":\"n1.svg\",\"theme\":\"Sea\",\"isFree\":true,\"createdAt\":" + (GRE + 2) + "},"
                + "{\"name\":\"n2.svg\",\"theme\":\"Old\",\"isCanVideo\":true,\"createdAt\":" + (GRE + 3) + "},"
                + "{\"name\":\"e.svg\",\"version\":2}]}");
        server = new ContentServer(root);
        // Points the app's home URL at the local server for the length of the test.
        System.setProperty(AppConstantUtil.URL_HOME_PROPERTY, server.url());
    }

    @After
    public void tearDown() throws Exception {
        // Work a test started finishes before the next test's settings exist.
        settle();
        // Closing after settle() means no download in flight sees the server disappear.
        server.close();
        System.clearProperty(AppConstantUtil.URL_HOME_PROPERTY);
    }

    @Test
    public void configEntryMapsToAPictureRow() {
        ExtrasInfo x = new ExtrasInfo();
        x.name = "p.svg";
        x.createdAt = GRE + 9;
        x.version = 3;
        x.isCanVideo = true;
        // A null preview with isCanVideo set gives type 2 and an index path built from the row
        // code plus ".png".
        SvgInfoBean b = GameResUtil.INSTANCE.getSvgInfoBean("/p.svg", null, "T", x, 0);
        assertEquals(2, b.type);
        assertEquals(GRE + 9, b.showAt);
        assertEquals("T", b.groupCode);
        assertFalse(b.isShowed);
        assertTrue(b.indexPath.endsWith(b.code + ".png"));
        x.isFree = true;
        // isFree gives type 0 even while isCanVideo is still true.
        assertEquals(0, GameResUtil.INSTANCE.getSvgInfoBean("/p.svg", "pre.png", "T", x, 0).type);
        x.isFree = false;
        x.isCanVideo = false;
        // With neither flag set the type is 1. In these cases a last argument of 77 marks the row
        // shown and 0 does not, and a given preview path is used as it stands.
        SvgInfoBean shown = GameResUtil.INSTANCE.getSvgInfoBean("/p.svg", "pre.png", "T", x, 77);
        assertEquals(1, shown.type);
        assertTrue(shown.isShowed);
        assertEquals("pre.png", shown.indexPath);
    }

    @Test
    public void sameVersionFetchesNoConfig() throws Exception {
        // The stored version now equals the served 6.
        GameConfigUtil.NET_SVG_FILE_VERSION.setValue(6);
        GameResUpdateUtil.checkOnlineConfig();
        // The stop flag still turns TRUE, so the version file is fetched even when no update
        // follows.
        waitFor(() -> Boolean.TRUE.equals(GameConfigUtil.IS_STOP_UP_SVG.getValue()));
        settle();
        // The v3 config file is never written, and the tables keep just the one theme and picture
        // from setUp.
        assertFalse(new File(EWPathUtil.getGameConfigFilePath(ctx, AppConstantUtil.GAME_CONFIG_V3_FILE_NAME)).exists());
        assertEquals(1, GameResUpdateUtil.getThemeMap().size());
        assertEquals(1, GameResUpdateUtil.getSvgMap().size());
    }

    @Test
    public void serverDownChangesNothing() throws Exception {
        // Closed before the check, so every request fails.
        server.close();
        GameResUpdateUtil.checkOnlineConfig();
        settle();
        // Version 5, a false stop flag, one picture and the "old" file content all show that
        // nothing was written.
        assertEquals(Integer.valueOf(5), GameConfigUtil.NET_SVG_FILE_VERSION.getValue());
        assertEquals(Boolean.FALSE, GameConfigUtil.IS_STOP_UP_SVG.getValue());
        assertEquals(1, GameResUpdateUtil.getSvgMap().size());
        assertEquals("old", read(new File(EWPathUtil.getGameResSvgPath(ctx, "e.svg"))));
    }

    /**
     * Polls for up to 10 seconds. Each round idles the main looper so that callbacks posted there
     * run, and an overrun fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets pending downloads and their callbacks finish. */
    private static void settle() throws InterruptedException {
        // A fixed 50 rounds of about 10 ms each, roughly half a second, for work that gives no
        // signal when it is done.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void write(File f, String text) throws Exception {
        // Creates parent folders so that nested paths such as config/... can be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns null for a missing file, so an assertion on it reports a mismatch and does not
     * throw.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}

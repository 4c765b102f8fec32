/*
 * Exercises the app's database helpers on real storage. SvgInfoHelper's picture queries are
 * checked by time, group and shown state, and ThemeInfoHelper's groups by time bound and image
 * file. RotaDbHelper's insert-once and update calls are covered, as are PlayInfoHelper's play
 * records and the PlayDBUtil save that reads back from the paper store or the SQL store. Every
 * helper is reached through its singleton accessor. setUp calls TestData.clearDatabases before
 * each test, and rows are built with TestData's svg and theme factories and the local rota and
 * play ones.
 */
package com.ixtafen.color.crystal.tinting.database;

import static com.ixtafen.color.crystal.tinting.TestData.DAY;
import static com.ixtafen.color.crystal.tinting.TestData.DEFAULT_GROUP;
import static com.ixtafen.color.crystal.tinting.TestData.GRE;
import static com.ixtafen.color.crystal.tinting.TestData.svg;
import static com.ixtafen.color.crystal.tinting.TestData.svgCodes;
import static com.ixtafen.color.crystal.tinting.TestData.theme;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtafen.color.crystal.tinting.TestData;
import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.RotaDbHelper;
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.ThemeInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.database.play.PaperDbUtil;
import com.ixtafen.color.crystal.tinting.database.play.PlayDBUtil;
import com.ixtafen.color.crystal.tinting.database.play.PlaySQLHelper;
import com.ixtafen.color.crystal.tinting.game.model.SvgPlayData;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelpersTest {

    @Before
    public void setUp() {
        TestData.clearDatabases();
    }

    @Test
    public void svgQueriesSplitDueQueuedShownAndThemePictures() {
        long now = System.currentTimeMillis();
        // Only this row is flagged shown, with newShowTime set to now, so it alone comes back from
        // getNewShowedDefaultImages at first.
        SvgInfoBean shown = svg("shown", DEFAULT_GROUP, GRE + 3000, 0);
        shown.isShowed = true;
        shown.newShowTime = now;
        SvgInfoBean tj = svg("tj", DEFAULT_GROUP, GRE + 5000, 0);
        tj.name = "tj.tj";
        SvgInfoHelper h = SvgInfoHelper.getInstance();
        assertTrue(h.insertOrUpSvgInfos(asList(svg("old", DEFAULT_GROUP, GRE + 1000, 1),
                svg("mid", DEFAULT_GROUP, GRE + 2000, 1), svg("future", DEFAULT_GROUP, now + DAY, 1),
                shown, svg("theme", "T", GRE + 4000, 0), tj)));

        // Six rows go in, but only mid and old come back, later time first (GRE + 2000 before GRE
        // + 1000). future's time lies a day past now, and theme sits in group T.
        assertEquals(asList("mid", "old"), svgCodes(h.getDefaultImages(now)));
        // With the range GRE + 1000 to now + 2 days and a limit of 5, old is left out although its
        // time equals the lower bound, so that bound excludes equal times. future and mid come
        // back, later first.
        assertEquals(asList("future", "mid"), svgCodes(h.getDefaultImages(GRE + 1000, now + 2 * DAY, 5)));
        // Here the order is earliest first and the limit of 2 cuts the list to old and mid.
        assertEquals(asList("old", "mid"), svgCodes(h.getNewDefaultImages(GRE, 2)));
        assertEquals(asList("shown"), svgCodes(h.getNewShowedDefaultImages()));
        assertEquals(asList("theme"), svgCodes(h.getThemeImages(now)));

        // State and version are changed by code alone; reading the row back by code shows both
        // stored.
        h.changeState("old", 1);
        h.changeVersion("old", 7);
        SvgInfoBean old = h.getImageByCode("old");
        assertEquals(1, old.state);
        assertEquals(7, old.version);
        old.isShowed = true;
        old.newShowTime = now - 1;
        // Re-inserting an existing code updates the row instead of adding one. Both shown rows now
        // come back, shown (newShowTime now) before old (now - 1), and getImages still counts 5.
        h.insertOrUpSvgInfos(Collections.singletonList(old));
        assertEquals(asList("shown", "old"), svgCodes(h.getNewShowedDefaultImages()));
        assertEquals(5, h.getImages().size());
    }

    @Test
    public void themesBeforeATimeCarryTheirImageState() throws Exception {
        ThemeInfoHelper t = ThemeInfoHelper.getInstance();
        t.insertOrUpThemeInfos(asList(theme("a", "A", 100), theme("b", "B", 200), theme("c", "C", 300)));
        // Creates an image file named B.png in the group image folder, matching the "B" given to
        // theme b, so b alone finds its image.
        assertTrue(new File(EWPathUtil.getGameResGroupImagePath(MainApplication.CONTEXT, "B.png")).createNewFile());

        // Only themes with a value below 300 come back, so c (300) is left out; b (200) comes
        // before a (100), and isExistImg is true only where the file exists.
        List<ThemeInfoBean> before = t.getImageGroups(300);
        assertEquals(2, before.size());
        assertEquals("b", before.get(0).code);
        assertTrue(before.get(0).isExistImg);
        assertFalse(before.get(1).isExistImg);

        // The language JSON is stored as given; the unbounded list holds all three themes with a
        // third, as the lowest value.
        t.changeLanguage("a", "{\"en\":\"Ay\"}");
        assertEquals("{\"en\":\"Ay\"}", t.getImageGroups().get(2).nameLanguage);
    }

    @Test
    public void rotaRowsAreInsertedOnceThenUpdated() {
        RotaDbHelper r = RotaDbHelper.Companion.getINSTANCE();
        // Inserting new codes returns true. A second insert with code r1 returns false and keeps
        // the stored row, so its svgPath stays r1.svg rather than other.
        assertTrue(r.insertNotExists(asList(rota("r1", 1), rota("r2", 2))));
        RotaInfoBean again = rota("r1", 1);
        again.setSvgPath("other");
        assertFalse(r.insertNotExists(Collections.singletonList(again)));
        assertEquals("r1.svg", r.getRotaInfo("r1").getSvgPath());

        r.upUseClueState("r1", true);
        // Reading r1 back after upUseClueState keeps the clue flag, so writing the bean with play
        // set stores both flags.
        RotaInfoBean r1 = r.getRotaInfo("r1");
        r1.setPlay(true);
        assertTrue(r.insertOrUpInfo(r1));
        List<RotaInfoBean> all = r.getRotaInfos();
        // r2 (showAt 2) is listed before r1 (showAt 1).
        assertEquals("r2", all.get(0).getCode());
        assertTrue(all.get(1).isPlay());
        assertTrue(all.get(1).isUseClue());
    }

    @Test
    public void playRecordsAndSavedProgress() throws Exception {
        PlayInfoHelper p = PlayInfoHelper.getInstance();
        p.addGameConfig(play("p1", "img"));
        // Gives p2's record a later millisecond than p1's.
        Thread.sleep(5);
        p.addGameConfig(play("p2", "img"));
        // A second add under code p1 changes nothing the test can see: imageCode stays img and p2
        // still heads the list.
        p.addGameConfig(play("p1", "other"));
        assertEquals("img", p.getGameConfigByCode("p1").imageCode);
        assertEquals("p2", p.getGameConfigs().get(0).code);
        p.delGameConfig("p1");
        assertNull(p.getGameConfigByCode("p1"));
        assertEquals(1, p.getGameConfigs().size());

        SvgPlayData d = new SvgPlayData();
        // The keys are out of order on purpose, so the read-back proves the list order is kept
        // rather than sorted.
        d.mergeKeys = new ArrayList<>(asList(3, 1, 2));
        SvgPlayData.IllegalPoint ip = new SvgPlayData.IllegalPoint();
        ip.key = 4;
        ip.fallX = 12.5f;
        d.illegalPoints = new ArrayList<>(Collections.singletonList(ip));
        d.mScale = 2f;
        // The db_play_data folder already exists in the files dir before anything is written.
        assertTrue(new File(MainApplication.CONTEXT.getFilesDir(), "db_play_data").isDirectory());
        assertTrue(PlayDBUtil.write("p2", d));
        // The write lands in the paper store under the play code, and the read returns the same
        // keys and exact floats (delta 0).
        assertTrue(PaperDbUtil.contains(PaperDbUtil.PAPER_DB_PLAY_DATA, "p2"));
        SvgPlayData back = PlayDBUtil.read("p2");
        assertEquals(asList(3, 1, 2), back.mergeKeys);
        assertEquals(12.5f, back.illegalPoints.get(0).fallX, 0f);
        assertEquals(2f, back.mScale, 0f);
        // A save held only by the SQL store is still found.
        assertTrue(PlaySQLHelper.getInstance().writePlayData("sqlOnly", d));
        // writePlayData puts sqlOnly in the SQL store alone, yet PlayDBUtil.read still returns its
        // keys.
        assertEquals(asList(3, 1, 2), PlayDBUtil.read("sqlOnly").mergeKeys);
    }

    /**
     * The svgPath is derived from the code, giving r1.svg for r1; the insert-once check compares
     * against that value.
     */
    private static RotaInfoBean rota(String code, long showAt) {
        RotaInfoBean b = new RotaInfoBean();
        b.setCode(code);
        b.setSvgPath(code + ".svg");
        b.setShowAt(showAt);
        return b;
    }

    private static PlayInfoBean play(String code, String imageCode) {
        PlayInfoBean b = new PlayInfoBean();
        b.code = code;
        b.imageCode = imageCode;
        return b;
    }
}

/*
 * Checks the pictures MainActivity lists on its home screen, built from SvgInfo, Theme and
 * PlayInfo rows written by each test, and the last update time it stores. Each test clears the
 * databases, takes today's zero hour from TimeUtil, and opens the app through start, which closes
 * any running instance, opens home from the launcher and runs 1000 ms so the lists can load.
 * homeRows keeps the type 2 entries and homeCodes their image codes. The cases are a new install,
 * an older install with saves and themes, and an install with updates stopped.
 */
package com.ixtafen.color.crystal.tinting.presenter;

import static com.ixtafen.color.crystal.tinting.TestData.DAY;
import static com.ixtafen.color.crystal.tinting.TestData.DEFAULT_GROUP;
import static com.ixtafen.color.crystal.tinting.TestData.GRE;
import static com.ixtafen.color.crystal.tinting.TestData.svg;
import static com.ixtafen.color.crystal.tinting.TestData.theme;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtafen.color.crystal.tinting.Start;
import com.ixtafen.color.crystal.tinting.TestData;
import com.ixtafen.color.crystal.tinting.activity.MainActivity;
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.ThemeInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.model.HomeInfoBean;
import com.ixtafen.color.crystal.tinting.model.SvgListInfoBean;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The home list and its daily schedule, on rows written here, from MainActivity as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest {
    /**
     * Today's zero hour as TimeUtil gives it; the dated row is placed one DAY before it, and the
     * stored update time is compared with it.
     */
    private long zero;

    @Before
    public void setUp() {
        TestData.clearDatabases();
        zero = TimeUtil.INSTANCE.getZeroHour();
    }

    @After
    public void closeApp() {
        // Closing after each test lets the next one start the app afresh.
        Start.close();
    }

    @Test
    public void newInstallGetsThreeDuePicturesADay() throws Exception {
        // The list starts with the three pictures due today: the one dated a day before zero hour,
        // then q1 and q2.
        List<String> expected = new ArrayList<>(asList("dated", "q1", "q2"));
        expected.addAll(homeCodes(start())); // the first start lists the bundled pictures; none is due yet
        List<SvgInfoBean> rows = new ArrayList<>(asList(svg("dated", DEFAULT_GROUP, zero - DAY, 1)));
        // q1 to q5 are queued at GRE plus 1 to 5 days, but only q1 and q2 are expected in the
        // list.
        for (int i = 1; i <= 5; i++) rows.add(svg("q" + i, DEFAULT_GROUP, GRE + i * DAY, 1));
        SvgInfoHelper.getInstance().insertOrUpSvgInfos(rows);

        // Second start, now with the rows in place.
        MainActivity main = start();
        assertEquals(expected, homeCodes(main));
        // Row 2 (q2) carries a tag; row 3, the first picture from the first start, has none.
        assertNotNull(homeRows(main).get(2).tag);
        assertNull(homeRows(main).get(3).tag);
        // The stored update time is today's zero hour.
        assertEquals(Long.valueOf(zero), GameConfigUtil.GET_LAST_UP_SVG_TIME.getValue());
        // Later the same day nothing more is due.
        assertEquals(expected, homeCodes(start()));
    }

    @Test
    public void olderInstallListsWhatIsDueAndThemesWithPictures() throws Exception {
        // a and b are due, later is five days ahead of now and is not listed, and t1 belongs to
        // theme T.
        SvgInfoHelper.getInstance().insertOrUpSvgInfos(asList(svg("a", DEFAULT_GROUP, GRE + DAY, 1),
                svg("b", DEFAULT_GROUP, GRE + 2 * DAY, 2), svg("later", DEFAULT_GROUP, System.currentTimeMillis() + 5 * DAY, 1),
                svg("t1", "T", GRE, 0)));
        // Theme E has no picture rows, so it must not appear in the theme list.
        ThemeInfoHelper.getInstance().insertOrUpThemeInfos(asList(theme("T", "Sea", GRE), theme("E", "Empty", GRE)));
        PlayInfoHelper.getInstance().addGameConfig(play("pOld", "a"));
        // The 5 ms pause gives pNew a later save time than pOld, which the newest-first order
        // relies on.
        Thread.sleep(5);
        PlayInfoHelper.getInstance().addGameConfig(play("pNew", "a"));

        MainActivity main = start();
        // b, dated a day after a, is listed before it.
        assertEquals(asList("b", "a"), homeCodes(main));
        // The row opens the newest save; my works lists both, newest first.
        assertEquals("pNew", homeRows(main).get(1).configCode);
        assertEquals(asList("pNew", "pOld"), asList(main.getPlayList().get(0).configCode, main.getPlayList().get(1).configCode));
        List<String> themes = new ArrayList<>();
        for (ThemeInfoBean t : main.getThemeAllList()) themes.add(t.name);
        assertTrue(themes.contains("Sea"));
        assertFalse(themes.contains("Empty"));
    }

    @Test
    public void stoppedUpdatesRepeatUnplayedPicturesVideoLocked() throws Exception {
        // With updates stopped, unplayed pictures are listed again as _copy rows.
        GameConfigUtil.IS_STOP_UP_SVG.setValue(true);
        List<SvgInfoBean> rows = new ArrayList<>();
        // a to d are dated GRE plus 1 to 4 days: c.charAt(0) - 'a' + 1 is 1 for a and 4 for d.
        for (String c : asList("a", "b", "c", "d")) rows.add(svg(c, DEFAULT_GROUP, GRE + (c.charAt(0) - 'a' + 1) * DAY, 1));
        SvgInfoHelper.getInstance().insertOrUpSvgInfos(rows);
        // b has a save, so it gets no copy.
        PlayInfoHelper.getInstance().addGameConfig(play("pb", "b"));

        MainActivity main = start();
        List<String> codes = homeCodes(main);
        // the copies, the six bundled pictures shown on the first start, then the due ones
        assertEquals(3 + 6 + 4, codes.size());
        // The copies come first in a, c, d order, without b.
        assertEquals(asList("a_copy", "c_copy", "d_copy"), codes.subList(0, 3));
        // After 3 copies and 6 bundled pictures, indices 9 to 12 hold the due pictures, newest
        // first.
        assertEquals(asList("d", "c", "b", "a"), codes.subList(9, 13));
        SvgListInfoBean copy = homeRows(main).get(1);
        // The copy at index 1 (c_copy) is unlocked by video and not bought.
        assertTrue(copy.canVideo);
        assertFalse(copy.isBuy);
        assertEquals(Long.valueOf(zero), GameConfigUtil.GET_LAST_UP_SVG_TIME.getValue());
        // Another start the same day gives the same list.
        assertEquals(codes, homeCodes(start()));
    }

    /** Opens the app from the launcher again, as its next start, and lets the home lists load. */
    private static MainActivity start() throws Exception {
        // Closing first makes each call a fresh launch, even when a home activity is still open.
        Start.close();
        MainActivity main = Start.home();
        // The app runs for 1000 ms so the home lists can load before they are read.
        Start.run(1000);
        return main;
    }

    private static List<SvgListInfoBean> homeRows(MainActivity main) {
        List<SvgListInfoBean> rows = new ArrayList<>();
        // Type 2 entries carry an SvgListInfoBean in object; entries of other types are skipped.
        for (HomeInfoBean h : main.getHomeList()) if (h.type == 2) rows.add((SvgListInfoBean) h.object);
        return rows;
    }

    private static List<String> homeCodes(MainActivity main) {
        List<String> codes = new ArrayList<>();
        for (SvgListInfoBean s : homeRows(main)) codes.add(s.imageCode);
        return codes;
    }

    /**
     * A save with only its own code and its picture's image code set.
     */
    private static PlayInfoBean play(String code, String imageCode) {
        PlayInfoBean b = new PlayInfoBean();
        b.code = code;
        b.imageCode = imageCode;
        return b;
    }
}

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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixtafen.color.crystal.tinting.TestData;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The home list and its daily schedule, on rows written here. */
@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private long zero;

    @Before
    public void setUp() {
        TestData.clearDatabases();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        zero = TimeUtil.INSTANCE.getZeroHour();
        GameConfigUtil.GET_LAST_UP_SVG_TIME.setValue(zero - 2 * DAY);
    }

    @Test
    public void newInstallGetsThreeDuePicturesADay() {
        GameConfigUtil.AFTER_31_USER.setValue(1);
        SvgInfoBean bundled = svg("s1", DEFAULT_GROUP, GRE, 1);
        bundled.isShowed = true;
        bundled.newShowTime = zero - 2 * DAY;
        List<SvgInfoBean> rows = new ArrayList<>(asList(bundled, svg("dated", DEFAULT_GROUP, zero - DAY, 1)));
        for (int i = 1; i <= 5; i++) rows.add(svg("q" + i, DEFAULT_GROUP, GRE + i * DAY, 1));
        SvgInfoHelper.getInstance().insertOrUpSvgInfos(rows);

        MainPresenter p = load();
        assertEquals(asList("dated", "q1", "q2", "s1"), homeCodes(p));
        assertNotNull(homeRows(p).get(2).tag);
        assertNull(homeRows(p).get(3).tag);
        assertEquals(Long.valueOf(zero), GameConfigUtil.GET_LAST_UP_SVG_TIME.getValue());
        // Later the same day nothing more is due.
        assertEquals(asList("dated", "q1", "q2", "s1"), homeCodes(load()));
    }

    @Test
    public void olderInstallListsWhatIsDueAndThemesWithPictures() throws Exception {
        GameConfigUtil.AFTER_31_USER.setValue(0);
        SvgInfoHelper.getInstance().insertOrUpSvgInfos(asList(svg("a", DEFAULT_GROUP, GRE + DAY, 1),
                svg("b", DEFAULT_GROUP, GRE + 2 * DAY, 2), svg("later", DEFAULT_GROUP, System.currentTimeMillis() + 5 * DAY, 1),
                svg("t1", "T", GRE, 0)));
        ThemeInfoHelper.getInstance().insertOrUpThemeInfos(asList(theme("T", "Sea", GRE), theme("E", "Empty", GRE)));
        PlayInfoHelper.getInstance().addGameConfig(play("pOld", "a"));
        Thread.sleep(5);
        PlayInfoHelper.getInstance().addGameConfig(play("pNew", "a"));

        MainPresenter p = load();
        assertEquals(asList("b", "a"), homeCodes(p));
        assertTrue(homeRows(p).get(0).canVideo);
        // The row opens the newest save; my works lists both, newest first.
        assertEquals("pNew", homeRows(p).get(1).configCode);
        assertEquals(asList("pNew", "pOld"), asList(p.getPlayList().get(0).configCode, p.getPlayList().get(1).configCode));
        List<ThemeInfoBean> themes = p.getThemeAllList();
        assertEquals(1, themes.size());
        assertEquals("Sea", themes.get(0).name);
    }

    @Test
    public void stoppedUpdatesRepeatUnplayedPicturesVideoLocked() {
        GameConfigUtil.AFTER_31_USER.setValue(0);
        GameConfigUtil.IS_STOP_UP_SVG.setValue(true);
        List<SvgInfoBean> rows = new ArrayList<>();
        for (String c : asList("a", "b", "c", "d")) rows.add(svg(c, DEFAULT_GROUP, GRE + (c.charAt(0) - 'a' + 1) * DAY, 1));
        SvgInfoHelper.getInstance().insertOrUpSvgInfos(rows);
        PlayInfoHelper.getInstance().addGameConfig(play("pb", "b"));

        MainPresenter p = load();
        List<String> expected = asList("a_copy", "c_copy", "d_copy", "d", "c", "b", "a");
        assertEquals(expected, homeCodes(p));
        SvgListInfoBean copy = homeRows(p).get(1);
        assertTrue(copy.canVideo);
        assertFalse(copy.isBuy);
        assertEquals(Long.valueOf(zero), GameConfigUtil.GET_LAST_UP_SVG_TIME.getValue());
        // After a video unlock the home row is marked bought; header and title come first.
        assertEquals(3, p.upHomeVideoLock("c_copy"));
        assertTrue(copy.isBuy);
        assertEquals(-1, p.upHomeVideoLock("none"));
        assertEquals(expected, homeCodes(load()));
    }

    private MainPresenter load() {
        calls.clear();
        MainPresenter p = new MainPresenter(activity, TestData.view(calls));
        p.readData();
        long end = System.currentTimeMillis() + 10000;
        while (!calls.contains("onLoadLocalDataDone")) {
            assertTrue("home data not loaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        p.destroy();
        return p;
    }

    private static List<SvgListInfoBean> homeRows(MainPresenter p) {
        List<SvgListInfoBean> rows = new ArrayList<>();
        for (HomeInfoBean h : p.getHomeList()) if (h.type == 2) rows.add((SvgListInfoBean) h.object);
        return rows;
    }

    private static List<String> homeCodes(MainPresenter p) {
        List<String> codes = new ArrayList<>();
        for (SvgListInfoBean s : homeRows(p)) codes.add(s.imageCode);
        return codes;
    }

    private static PlayInfoBean play(String code, String imageCode) {
        PlayInfoBean b = new PlayInfoBean();
        b.code = code;
        b.imageCode = imageCode;
        return b;
    }
}

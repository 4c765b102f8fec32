/*
 * Checks a first start from a wiped database. The launcher must hand over to MainActivity once,
 * and the bundled themes, pictures and levels must land in the databases with their files on disk.
 * It also checks the first-start config flags. Start.close runs after the test so the next one
 * starts anew.
 */
package com.ixtafen.color.crystal.tinting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixtafen.color.crystal.tinting.Start;
import com.ixtafen.color.crystal.tinting.TestData;
import com.ixtafen.color.crystal.tinting.database.dao.RotaDbHelper;
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.ThemeInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void freshInstall() {
        TestData.clearDatabases();
    }

    @After
    public void closeApp() {
        Start.close();
    }

    @Test
    public void firstStartImportsTheBundledContentAndOpensMainOnce() throws Exception {
        Activity launcher = Start.launch();
        assertTrue(launcher instanceof LauncherActivity);
        assertTrue(Start.next(launcher) instanceof MainActivity);
        // The launcher finishes after starting main, and nothing else is started once the import
        // has had 3000 of Start.run time.
        assertTrue(launcher.isFinishing());
        Start.run(3000);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // assets: 6 themes and 12 pictures in low_res_local.config, 36 levels in rota_res_location.config
        assertEquals(6, ThemeInfoHelper.getInstance().getImageGroups().size());
        List<SvgInfoBean> svgs = SvgInfoHelper.getInstance().getImages();
        assertEquals(12, svgs.size());
        for (SvgInfoBean svg : svgs) {
            // Uses each path as the failure message, so the missing file is named.
            assertTrue(svg.path, new File(svg.path).isFile());
        }
        List<RotaInfoBean> rota = RotaDbHelper.Companion.getINSTANCE().getRotaInfos();
        assertEquals(36, rota.size());
        // The first level's svg file must be on disk.
        assertTrue(new File(rota.get(0).getSvgPath()).isFile());

        // Both check flags start false, AFTER_31_USER starts at 1 and the policy is set to show.
        assertFalse((Boolean) GameConfigUtil.GAME_CHECK_ON_14.value());
        assertFalse((Boolean) GameConfigUtil.GAME_CHECK_ON_27.value());
        assertEquals(1, (int) (Integer) GameConfigUtil.AFTER_31_USER.value());
        assertTrue((Boolean) GameConfigUtil.IS_SHOW_POLICY.value());
    }
}

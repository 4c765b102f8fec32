/*
 * Checks the main activity's drawer, about page and back key behaviour, each from a freshly opened
 * home screen. startHome wipes the databases, resets the click helper's statics and opens
 * MainActivity, keeping the drawer for the checks. The tap and back helpers act through the
 * activity, then run Start.run so the app reacts before the asserts.
 */
package com.ixtafen.color.crystal.tinting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.Start;
import com.ixtafen.color.crystal.tinting.TestData;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.google.android.material.tabs.TabLayout;

import com.zaldelia.utils.ClickEventUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    /**
     * Found once in setup; the drawer tests query its open state after each action.
     */
    private DrawerLayout drawer;

    @Before
    public void startHome() throws Exception {
        TestData.clearDatabases();
        // Robolectric keeps static state between tests while its clock starts over: forget earlier tests' clicks.
        for (Field f : ClickEventUtils.class.getDeclaredFields()) {
            if (!Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                // int fields get 0 and every other non-final field gets 0L.
                f.set(null, f.getType() == int.class ? (Object) 0 : (Object) 0L);
            }
        }
        main = Start.home();
        drawer = main.findViewById(R.id.drawerLayout);
    }

    @After
    public void closeApp() {
        Start.close();
    }

    private void tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        Start.run(500);
    }

    private void back() throws Exception {
        // Sends both key-down and key-up, as a real key press does, through the activity's own
        // dispatch.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.run(300);
    }

    @Test
    public void drawerSwitchesAreSaved() throws Exception {
        tap(main, R.id.iv_menu);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Each switch's current state is read first, so the check holds whatever the default is:
        // the saved value must be its opposite.
        boolean music = ((SwitchCompat) main.findViewById(R.id.sc_music)).isChecked();
        tap(main, R.id.sc_music);
        assertEquals(!music, GameConfigUtil.IS_OPEN_MUSIC.value());
        boolean filter = ((SwitchCompat) main.findViewById(R.id.sw_open_filter)).isChecked();
        tap(main, R.id.sw_open_filter);
        assertEquals(!filter, GameConfigUtil.GAME_OPEN_FILTER.value());
    }

    @Test
    public void aboutRowOpensAboutAndItsBackArrowCloses() throws Exception {
        tap(main, R.id.iv_menu);
        tap(main, R.id.rlAbout);
        Activity about = Start.next(main);
        assertTrue(about instanceof AboutActivity);
        ViewGroup toolbar = about.findViewById(R.id.toolbar);
        // Clicks each ImageButton in the toolbar, which is how the back arrow is reached.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(about.isFinishing());
    }

    @Test
    public void backClosesTheThemePageBeforeAnythingElse() throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        Start.run(500);
        ((RecyclerView) main.findViewById(R.id.recyclerViewTop)).getChildAt(0).performClick();
        Start.run(1000);
        assertNotNull(main.findViewById(R.id.cl_root));
        back();
        Start.run(1000);
        // Back removes the theme page without finishing the activity or showing the exit toast.
        assertNull(main.findViewById(R.id.cl_root));
        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPressWithinThreeSeconds() throws Exception {
        tap(main, R.id.iv_menu);
        back();
        // The first back only closes the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        back();
        // The second back shows the exit tip but keeps the activity.
        assertEquals(main.getString(R.string.app_click_exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Start.run(3000);
        // After 3000 of Start.run time the tip has run out, so this press only shows it again. The
        // press right after it, within the window, finishes the activity.
        back();
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }
}

/*
 * Drives the home screen under Robolectric, starting from wiped databases on every test. Each test
 * opens MainActivity through Start.home, then uses Start.run to let the app react to clicks. It
 * then checks list counts, the dialog shown, the activity started and the saved config values.
 * Helpers chain together: tap scrolls to a row and clicks it, press clicks a button in the latest
 * dialog, and started reads the next started intent. Every helper reads views from main, so home()
 * must run before any of them.
 */
package com.ixtafen.color.crystal.tinting.activity;

import static org.junit.Assert.assertEquals;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.Start;
import com.ixtafen.color.crystal.tinting.TestData;
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.ThemeInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.tinting.dialog.PlayInfoDialog;
import com.ixtafen.color.crystal.tinting.dialog.VideoDialog;
import com.ixtafen.color.crystal.tinting.dialog.YesNoDialog;
import com.ixtafen.color.crystal.tinting.model.HomeInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.model.SvgListInfoBean;
import com.ixtafen.color.crystal.tinting.music.MusicControl;
import com.ixtafen.color.crystal.tinting.presenter.MainPresenter;
import com.ixtafen.color.crystal.tinting.utils.AppConstantUtil;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.ixtafen.color.crystal.tinting.utils.GameResUpdateUtil;
import com.ixtafen.dialog.rate.IxtafenRateDialog;
import com.zaldelia.utils.ClickEventUtils;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** What the home screen does, each from MainActivity as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private MainActivity main;

    @Before
    public void freshInstall() throws Exception {
        TestData.clearDatabases();
        // Resets the click helper's static state left by earlier tests in the same process. int
        // fields get 0 and every other non-final field gets 0L, so a non-final field of any other
        // type would make set throw.
        for (Field f : ClickEventUtils.class.getDeclaredFields()) {
            if (!Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType() == int.class ? (Object) 0 : (Object) 0L);
            }
        }
    }

    @After
    public void closeApp() {
        // Closes the app after each test so the next test's Start.home opens a new activity.
        Start.close();
    }

    private void home() throws Exception {
        main = Start.home();
        // Lets the queued loading work finish before any test reads the lists.
        Start.run(1000);
    }

    private void tab(int i) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(i).getCustomView().performClick();
        Start.run(500);
    }

    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    private int count(int id) {
        RecyclerView rv = list(id);
        // Returns 0 when the list is not in the current layout or has no adapter yet, so a missing
        // page reads as empty instead of throwing.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void homeHasThreeTabsAndListsTheDuePictures() throws Exception {
        home();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.viewPager);
        TextView title = main.findViewById(R.id.tv_title);
        assertEquals(3, tabs.getTabCount());
        tab(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(main.getString(R.string.index_title_work), title.getText().toString());
        tab(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.app_name), title.getText().toString());
        // the bundled pictures outside themes, all due: one card each, after the theme banner and strip
        int due = 0;
        for (SvgInfoBean b : SvgInfoHelper.getInstance().getImages()) {
            // Counts pictures in the default group whose showAt is not in the future. Any picture
            // scheduled later is left out.
            if (TestData.DEFAULT_GROUP.equals(b.groupCode) && b.showAt <= System.currentTimeMillis()) due++;
        }
        int cards = 0;
        for (HomeInfoBean row : main.getHomeList()) {
            if (row.type == HomeInfoBean.TYPE_LIST_CONTENT) cards++;
        }
        assertEquals(6, due);
        assertEquals(due, cards);
        assertEquals(HomeInfoBean.TYPE_TOP_BANNER, main.getHomeList().get(0).type);
        // banner, "more" title, more themes, list title, then the cards; six themes: the newest half on the banner
        assertEquals(4 + due, count(R.id.recyclerViewHome));
        assertEquals(3, count(R.id.recyclerViewTop));
        assertEquals(3, count(R.id.recyclerViewMore));
        // each banner's button keeps its own theme's colour, also once the others are bound
        RecyclerView top = list(R.id.recyclerViewTop);
        // Goes over every bound banner child, so a colour left over from an earlier bind would
        // show as a mismatch.
        for (int i = 0; i < top.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = top.getChildViewHolder(top.getChildAt(i));
            GradientDrawable button = (GradientDrawable) holder.itemView.findViewById(R.id.native_ad_button).getBackground();
            ThemeInfoBean theme = main.getThemeNewestList().get(holder.getAdapterPosition());
            // The button background's ColorStateList default colour must equal the parsed btColor
            // of the theme at that adapter position.
            assertEquals(Color.parseColor(theme.btColor), button.getColor().getDefaultColor());
        }
        // Guards the loop above: with only one bound child, a colour carried over between binds
        // could not show.
        assertTrue(top.getChildCount() > 1);
    }

    /** Taps the list row at position, as a finger does, and lets the app react. */
    private void tap(RecyclerView rv, int position) throws Exception {
        // Scrolls first because findViewHolderForAdapterPosition returns null for a row that is
        // not laid out, and the click would then throw.
        rv.scrollToPosition(position);
        Start.run(200);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        Start.run(1500);
    }

    /** The first home row showing the picture of that name. */
    private int row(String name) {
        List<HomeInfoBean> rows = main.getHomeList();
        for (int i = 0; i < rows.size(); i++) {
            Object o = rows.get(i).object;
            if (o instanceof SvgListInfoBean && name.equals(((SvgListInfoBean) o).name)) return i;
        }
        // Fails with the missing name as the message when no row shows that picture.
        throw new AssertionError(name);
    }

    /** The activity started last, marked " w1" when it was handed the work w1. */
    private String started() {
        Intent i = shadowOf(main).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call sees only later
        // starts. toUri(0) writes extras as "key=value;", so "=w1;" matches any extra whose value
        // is w1.
        return i == null ? null : i.getComponent().getShortClassName() + (i.toUri(0).contains("=w1;") ? " w1" : "");
    }

    /** Presses the button in the dialog shown and tells what that started. */
    private String press(int id) throws Exception {
        // Clicks inside whichever dialog was shown last, so the caller must have just opened the
        // intended dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Start.run(1500);
        return started();
    }

    @Test
    public void playedPictureOpensItsWorkToContinueShareRestartOrDelete() throws Exception {
        home();
        // Uses the second stored picture, with a work stored straight in the play database instead
        // of through the game.
        SvgInfoBean tree = SvgInfoHelper.getInstance().getImages().get(1);
        PlayInfoBean work = new PlayInfoBean();
        work.code = "w1";
        work.imageCode = tree.code;
        work.indexPath = tree.indexPath;
        PlayInfoHelper.getInstance().addGameConfig(work);
        tab(2);
        View none = main.findViewById(R.id.ll_null);
        // The works page still shows its empty view although the row is already in the database;
        // only the broadcast below adds it.
        assertEquals(View.VISIBLE, none.getVisibility());
        MainPresenter.Companion.sendUpListBroadcast(main, tree.code, "w1", true); // as the game does when it saves a new work
        Start.run(500);
        // After the broadcast the list holds exactly that one work and the empty view hides.
        assertEquals(1, count(R.id.recyclerView));
        assertEquals(View.GONE, none.getVisibility());
        tab(1);
        RecyclerView home = list(R.id.recyclerViewHome);
        tap(home, row(tree.name)); // the work shows on its picture too
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayInfoDialog);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_del).getVisibility()); // deleted from my works only
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_share).getVisibility());
        // On an unfinished work, share starts ShareActivity with the work code w1.
        assertEquals(".activity.ShareActivity w1", press(R.id.iv_share));
        tap(home, row(tree.name));
        assertEquals(".game.ui.activity.DrawPolyActivity w1", press(R.id.bt_continue)); // an unfinished work continues
        PlayInfoHelper.getInstance().changeState("w1", 1); // a finished one shares, starts anew or is deleted
        tab(2);
        RecyclerView works = list(R.id.recyclerView);
        tap(works, 0);
        // Only a finished work shows the start-anew button.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_new).getVisibility());
        // For a finished work, the continue button starts ShareActivity instead of the game.
        assertEquals(".activity.ShareActivity w1", press(R.id.bt_continue));
        tap(works, 0);
        // Starting anew opens the game without the work code.
        assertEquals(".game.ui.activity.DrawPolyActivity", press(R.id.iv_new));
        tap(works, 0);
        // Delete only asks first: the work is removed once the confirm dialog's OK is pressed.
        press(R.id.iv_del);
        assertTrue(ShadowDialog.getLatestDialog() instanceof YesNoDialog);
        press(R.id.tv_ok);
        assertNull(PlayInfoHelper.getInstance().getGameConfigByCode("w1"));
        assertEquals(0, count(R.id.recyclerView));
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void videoLockedPictureUnlocksAfterTheRewardedVideo() throws Exception {
        home();
        // Takes the third and sixth stored pictures; tapping the sixth opens the video dialog, so
        // it is locked.
        SvgInfoBean mountain = SvgInfoHelper.getInstance().getImages().get(2), cat = SvgInfoHelper.getInstance().getImages().get(5);
        tab(1);
        RecyclerView home = list(R.id.recyclerViewHome);
        tap(home, row(cat.name));
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoDialog);
        // Cancelling the dialog unlocks nothing, as the cat's checks at the end confirm.
        press(R.id.bt_cancel);
        // opened again for another picture and watched at once, before the dialog's own lookup of it is back
        home.scrollToPosition(row(mountain.name));
        Start.run(200);
        // Clicked without tap's 1500 wait, so the video button below is pressed at once.
        home.findViewHolderForAdapterPosition(row(mountain.name)).itemView.performClick();
        press(R.id.bt_continue_ad);
        // Only the picture whose dialog was open is unlocked: its stored state becomes 1 and its
        // row is marked bought. The cancelled one stays at 0.
        assertEquals(1, SvgInfoHelper.getInstance().getImageByCode(mountain.code).state);
        assertTrue(((SvgListInfoBean) main.getHomeList().get(row(mountain.name)).object).isBuy);
        View badge = home.findViewHolderForAdapterPosition(row(mountain.name)).itemView.findViewById(R.id.iv_free_type);
        assertEquals(View.GONE, badge.getVisibility()); // its row on screen is redrawn unlocked
        assertEquals(0, SvgInfoHelper.getInstance().getImageByCode(cat.code).state);
        assertFalse(((SvgListInfoBean) main.getHomeList().get(row(cat.name)).object).isBuy);
    }

    @Test
    public void themeCardShowsItsPicturesAndMoreShowsAllThemes() throws Exception {
        home();
        tab(1);
        // closed before its pictures are read, it lists them when opened again
        ThemeInfoBean nature = main.getThemeNewestList().get(0);
        // Opens the theme page directly and leaves it before the queued run, so its picture lookup
        // finishes after the page is gone.
        main.onClickThemeInfo(nature.code, nature.img, nature.nameLanguage, Color.parseColor(nature.bgColor), null);
        main.onBackPressed();
        Start.run(1000);
        tap(list(R.id.recyclerViewTop), 0);
        assertNotNull(main.findViewById(R.id.cl_root));
        // Reopened from the banner, the page lists the theme's single picture under its name.
        assertEquals(1, count(R.id.rv));
        assertEquals("Nature", String.valueOf(((CollapsingToolbarLayout) main.findViewById(R.id.cl_toolbar)).getTitle()));
        main.onBackPressed();
        Start.run(1000);
        main.findViewById(R.id.tv_more).performClick();
        Start.run(1500);
        // The "more" page lists all six themes, not just the three on the banner.
        assertEquals(6, count(R.id.rv_topic));
    }

    @Test
    public void levelsInGroupsOf18OpenTheNextOnThe13thPlayAndStartTheTutorialFirst() throws Exception {
        home();
        RecyclerView rv = list(R.id.rv_rota);
        assertEquals(18 + 1 + 4, count(R.id.rv_rota)); // the first group, the next one's lock title, two rows of it locked
        // Position 19 is the first level below the lock title at 18, so tapping it starts nothing.
        tap(rv, 19);
        assertNull(started());
        tap(rv, 1);
        // The first level opens the tutorial until ROTA_GAME_COURSE is set to 0.
        assertEquals(".game.ui.activity.RotaCourseActivity", started());
        GameConfigUtil.ROTA_GAME_COURSE.value(0); // as the finished tutorial leaves it
        tap(rv, 1);
        assertEquals(".game.ui.activity.PolyRotaActivity", started());
        // Thirteen first completions inside the first group of 18 are what the test name says
        // opens the next group.
        for (int i = 0; i < 13; i++) { // as the game reports each level's first completion
            MainPresenter.Companion.sendRotaPlayComplete(main.getRotaList().get(i).getCode(), null, true);
        }
        // Polls up to 100 × 50 of Start.run time and stops as soon as the count leaves 23.
        for (int i = 0; i < 100 && count(R.id.rv_rota) == 23; i++) Start.run(50);
        assertEquals(22, count(R.id.rv_rota)); // the lock title leaves first
        Start.run(1500);
        // The list then holds both groups, 18 + 18 = 36, with no lock rows.
        assertEquals(36, count(R.id.rv_rota));
        tap(rv, 18); // the level locked under the title before
        assertEquals(".game.ui.activity.PolyRotaActivity", started());
    }

    /** Opens the app again on that active day; rates with the stars if the rate dialog shows; null if it does not. */
    private Integer rateOn(int day, int stars) throws Exception {
        long now = (Long) GameConfigUtil.LAST_ACTIVE_DAY_TIME.value();
        // Sets the count to the day before and both saved times one day back, so the restart
        // counts as that active day and the rate wait has passed.
        GameConfigUtil.ACTIVE_DAY_SUM.value(day - 1);
        GameConfigUtil.LAST_ACTIVE_DAY_TIME.value(now - TestData.DAY);
        GameConfigUtil.LAST_SHOW_RATE_TIME.value(now - TestData.DAY);
        Start.close();
        home();
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not the rate dialog or is no longer showing.
        if (!(d instanceof IxtafenRateDialog) || !d.isShowing()) return null;
        // Reads the rate dialog's own layout by position: the RatingBar is child 0 and the submit
        // view child 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        ((RatingBar) root.getChildAt(0)).setRating(stars);
        root.getChildAt(1).performClick();
        // Taking the store intent here keeps it from reaching a later started() check.
        shadowOf(main).getNextStartedActivity(); // the store page, opened for high ratings
        return (Integer) GameConfigUtil.IS_DONE_RATE_STAR_SUM.value();
    }

    @Test
    public void rateIsAskedOnTheRulesDaysAndAgainOnlyUnderFourStars() throws Exception {
        home();
        assertFalse(ShadowDialog.getLatestDialog() instanceof IxtafenRateDialog);
        // Sets ten completed pictures before any restart, so the rate checks below run with that
        // count.
        GameConfigUtil.POLY_COMPLETE_COUNT.value(10);
        // Day 4 shows no dialog. Day 3 does, and 3 stars are stored. Day 18 asks again after that
        // low rating, and 4 stars are stored. After 4 stars, day 52 does not ask.
        assertNull(rateOn(4, 3));
        assertEquals(3, (int) rateOn(3, 3));
        assertEquals(4, (int) rateOn(18, 4));
        assertNull(rateOn(52, 1));
    }

    @Test
    public void newerOnlineContentIsMergedOneSecondAfterHomeLoads() throws Exception {
        // Builds the server's files: a version config with svg 99, and an online config with one
        // new theme. Its extras hold a new picture n1.svg in that theme and a version 2 of the
        // bundled tree.svg.
        File root = new File("target/content-home");
        Files.createDirectories(new File(root, "config").toPath());
        Files.createDirectories(new File(root, "android_v3").toPath());
        Files.createDirectories(new File(root, "images").toPath());
        Files.write(new File(root, "config/low_res_version.config").toPath(), "{\"svg\":99}".getBytes());
        Files.write(new File(root, "config/low_res_online_v3.config").toPath(), ("{\"topics\":[{\"name\":\"Sea_World\","
                + "\"img\":\"Sea_World.png\",\"nameLanguage\":\"{}\",\"bgColor\":\"#112233\",\"btColor\":\"#445566\","
                + "\"createdAt\":1526313600001}],\"extras\":[{\"name\":\"n1.svg\",\"theme\":\"Sea_World\",\"isFree\":true,"
                + "\"createdAt\":1526313600002},{\"name\":\"tree.svg\",\"version\":2}]}").getBytes());
        File boat = new File("src/main/assets/game_res/boat.svg");
        Files.copy(boat.toPath(), new File(root, "android_v3/n1.svg").toPath(), REPLACE_EXISTING);
        Files.copy(boat.toPath(), new File(root, "android_v3/tree.svg").toPath(), REPLACE_EXISTING);
        Files.copy(new File("src/main/assets/game_res_group/Nature.png").toPath(), new File(root, "images/Sea_World.png").toPath(), REPLACE_EXISTING);
        ContentServer server = new ContentServer(root);
        // Points the app's home URL at the local server. The finally block clears it so later
        // tests fall back to the default.
        System.setProperty(AppConstantUtil.URL_HOME_PROPERTY, server.url());
        try {
            home();
            // Waits well past the one-second delay before the merge so the downloads have
            // finished.
            Start.run(3000);
            tab(1);
            tap(list(R.id.recyclerViewTop), 0); // the new theme, with no translated names, opens under its own
        } finally {
            server.close();
            System.clearProperty(AppConstantUtil.URL_HOME_PROPERTY);
        }
        // The theme name with no translations is shown with its underscore turned into a space.
        assertEquals("Sea World", String.valueOf(((CollapsingToolbarLayout) main.findViewById(R.id.cl_toolbar)).getTitle()));
        assertEquals(1, count(R.id.rv));
        assertEquals("Sea_World", main.getThemeAllList().get(0).name);
        assertEquals("#112233", main.getThemeAllList().get(0).bgColor);
        // The new theme gives 6 + 1 = 7 themes. n1.svg gives 12 + 1 = 13 pictures, since tree.svg
        // replaces its bundled row.
        assertEquals(7, ThemeInfoHelper.getInstance().getImageGroups().size());
        assertEquals(13, SvgInfoHelper.getInstance().getImages().size());
        assertEquals(99, (int) (Integer) GameConfigUtil.NET_SVG_FILE_VERSION.value());
        // the theme's image and picture are downloaded as they show, the picture with a preview
        Map<String, SvgInfoBean> svgs = GameResUpdateUtil.getSvgMap();
        // Files.mismatch returns -1 when the two files are byte for byte equal.
        assertEquals(-1, Files.mismatch(new File(root, "images/Sea_World.png").toPath(),
                new File(EWPathUtil.getGameResGroupImagePath(main, "Sea_World.png")).toPath()));
        assertEquals(-1, Files.mismatch(boat.toPath(), new File(svgs.get("n1.svg").path).toPath()));
        assertTrue(new File(EWPathUtil.getGameResImagePath(main, svgs.get("n1.svg").code + ".png")).exists());
        // a bundled picture whose version rose is fetched again
        assertEquals(2, svgs.get("tree.svg").version);
        assertEquals(-1, Files.mismatch(boat.toPath(), new File(svgs.get("tree.svg").path).toPath()));
    }

    @Test
    public void clickSoundsAndMusicFollowTheDrawerSwitches() throws Exception {
        // Gives every media source a 60000 ms duration so the background player can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // the device decodes m_bgm
        // Swaps a new MusicControl into the lazy instance holder before home(), so the app uses it
        // and no state is left from earlier tests. It depends on the fields "instance$delegate"
        // and "_value" existing.
        Constructor<MusicControl> fresh = MusicControl.class.getDeclaredConstructor(); // as a new process loads it
        fresh.setAccessible(true);
        Field lazy = MusicControl.class.getDeclaredField("instance$delegate");
        lazy.setAccessible(true);
        Field value = lazy.get(null).getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(lazy.get(null), fresh.newInstance());
        home();
        MusicControl control = MusicControl.Companion.getInstance();
        ShadowSoundPool sounds = shadowOf((SoundPool) field(control, "mSoundPool"));
        MediaPlayer bgm = (MediaPlayer) field(control, "mBGMPlayer");
        assertTrue(bgm.isPlaying());
        // Marks the click sound as loaded; otherwise the shadow pool would not record plays of it.
        sounds.notifyResourceLoaded(R.raw.m_click_open, true); // the device has loaded the sounds
        sounds.clearPlayed();
        tab(2);
        assertTrue(sounds.wasResourcePlayed(R.raw.m_click_open));
        main.findViewById(R.id.iv_menu).performClick();
        Start.run(500);
        main.findViewById(R.id.sc_sound).performClick();
        main.findViewById(R.id.sc_music).performClick();
        Start.run(500);
        // Turning the music switch off pauses the background player.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(bgm).getState());
        sounds.clearPlayed();
        tab(1);
        // With the sound switch off, changing tab plays no click sound.
        assertFalse(sounds.wasResourcePlayed(R.raw.m_click_open));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}

package com.ixtafen.color.crystal.tinting;

import static com.ixtafen.color.crystal.tinting.HomeData.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper;
import com.ixtafen.color.crystal.tinting.dialog.PlayInfoDialog;
import com.ixtafen.color.crystal.tinting.dialog.VideoDialog;
import com.ixtafen.color.crystal.tinting.game.ui.anim.OnDrawableStateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest {
    private static final OnDrawableStateListener NONE = new OnDrawableStateListener() {
        @Override
        public void onDismissDrawable(int position) {
        }

        @Override
        public void onShowDrawable(int position) {
        }
    };

    @Before
    public void setUp() {
        clear();
    }

    @Test
    public void themeCardOpensTheThemesPicturesUnderItsName() {
        theme("t0", "Sea_World", PAST);
        theme("t1", "Forest", PAST + 1);
        svg("s1", "t0", PAST, 0);
        svg("s2", "t0", PAST + 1, 0);
        svg("f1", "t1", PAST, 0);
        HomeHost host = start();
        host.pager.setCurrentItem(1);
        list(host, R.id.recyclerViewHome);
        // The banner lists the newest theme first.
        tap(host.findViewById(R.id.recyclerViewTop), 1);

        RecyclerView rv = host.themeDialog.findViewById(R.id.rv);
        waitFor(() -> count(rv) == 2);
        idle(1000);
        CollapsingToolbarLayout bar = host.themeDialog.findViewById(R.id.cl_toolbar);
        assertEquals("Sea World", String.valueOf(bar.getTitle()));
    }

    @Test
    public void playInfoButtonsReportTheShownPicture() {
        theme("t0", "Sea_World", PAST);
        svg("a", "t0", PAST, 0);
        play("pa", "a");
        play("pd", "a");
        PlayInfoHelper.getInstance().changeState("pd", 1);
        HomeHost host = start();
        PlayInfoDialog dialog = new PlayInfoDialog(host, host);
        View share = dialog.findViewById(R.id.iv_share);
        View again = dialog.findViewById(R.id.iv_new);

        // An unfinished work continues or shares; a finished one shares or starts anew.
        dialog.show("home", "a", "a.svg", "pa", "a.png", 0, null, NONE);
        View delete = dialog.findViewById(R.id.iv_del);
        waitFor(() -> delete.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, share.getVisibility());
        dialog.findViewById(R.id.bt_continue).performClick();
        dialog.show("home", "a", "a.svg", "pa", "a.png", 0, null, NONE);
        idle(600);
        share.performClick();
        dialog.show("work", "a", "a.svg", "pd", "a.png", 0, null, NONE);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        idle(600);
        dialog.findViewById(R.id.bt_continue).performClick();
        dialog.show("work", "a", "a.svg", "pd", "a.png", 0, null, NONE);
        idle(600);
        again.performClick();
        dialog.show("work", "a", "a.svg", "pd", "a.png", 0, null, NONE);
        idle(600);
        delete.performClick();
        assertEquals(Arrays.asList("continue:a:pa", "share:pa", "share:pd", "new:a:pd", "delete:a:pd"), host.clicks);
    }

    @Test
    public void videoDialogUnlocksThePictureItWasOpenedFor() {
        svg("v1", DEFAULT_GROUP, PAST, 2);
        svg("v2", DEFAULT_GROUP, PAST, 2);
        HomeHost host = start();
        VideoDialog dialog = new VideoDialog(host, host, host);
        dialog.show("v1", "v1.png", "v1.svg", null, "home", 0, null, NONE);
        idle(600);
        dialog.findViewById(R.id.bt_cancel).performClick();
        // Watching at once, before the dialog's own lookup of v2 has come back.
        dialog.show("v2", "v2.png", "v2.svg", null, "home", 1, null, NONE);
        dialog.findViewById(R.id.bt_continue_ad).performClick();

        assertEquals(Arrays.asList("video:v2"), host.clicks);
        assertEquals(1, SvgInfoHelper.getInstance().getImageByCode("v2").state);
        assertEquals(0, SvgInfoHelper.getInstance().getImageByCode("v1").state);
    }
}

package com.ixtafen.color.crystal.tinting;

import static com.ixtafen.color.crystal.tinting.HomeData.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.adapter.HomeAdapter;
import com.ixtafen.color.crystal.tinting.presenter.MainPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Before
    public void setUp() {
        clear();
    }

    @Test
    public void homeTabListsDuePicturesUnderThemeRows() {
        for (int i = 0; i < 6; i++) {
            theme("t" + i, "Theme_" + i, PAST + i);
            svg("ts" + i, "t" + i, PAST, 1);
        }
        svg("due1", DEFAULT_GROUP, PAST + 10, 0);
        svg("due2", DEFAULT_GROUP, PAST + 20, 0);
        svg("later", DEFAULT_GROUP, System.currentTimeMillis() + 86400000L * 400, 0);
        HomeHost host = start();
        host.pager.setCurrentItem(1);
        RecyclerView rv = list(host, R.id.recyclerViewHome);

        // Theme banner, "more" title, more themes, list title, then the due pictures newest first.
        assertEquals(6, count(rv));
        assertEquals(HomeAdapter.ITEM_TYPE_OLD_THEME, rv.getAdapter().getItemViewType(2));
        assertEquals(3, count(host.findViewById(R.id.recyclerViewTop)));
        tap(rv, 4);
        tap(rv, 5);
        assertEquals(Arrays.asList("home:due2", "home:due1"), host.clicks);
    }

    @Test
    public void levelsTabGroupsBy18AndOpensTheNextGroupOnThe13thPlay() {
        levels(40, 12);
        HomeHost host = start();
        RecyclerView rv = list(host, R.id.rv_rota);

        // The first group, the next group's lock title and two rows of its locked levels.
        assertEquals(18 + 1 + 4, count(rv));
        assertEquals(2, rv.getAdapter().getItemViewType(18));
        tap(rv, 19);
        tap(rv, 3);
        assertEquals(Arrays.asList("rota:L3"), host.clicks);

        // The 13th play: the lock title leaves the shown list, then the whole next group shows.
        MainPresenter.Companion.sendRotaPlayComplete("L12", null, true);
        waitFor(() -> count(rv) == 22);
        waitFor(() -> count(rv) == 36);
        tap(rv, 19);
        assertEquals(Arrays.asList("rota:L3", "rota:L19"), host.clicks);
    }

    @Test
    public void worksTabListsSavedWorksAndFollowsAddAndDelete() {
        theme("t0", "Theme_0", PAST);
        svg("a", "t0", PAST, 0);
        svg("b", "t0", PAST, 0);
        play("pa", "a");
        HomeHost host = start();
        host.pager.setCurrentItem(2);
        RecyclerView rv = list(host, R.id.recyclerView);
        assertEquals(1, count(rv));
        View empty = host.findViewById(R.id.ll_null);
        assertEquals(View.GONE, empty.getVisibility());

        play("pb", "b");
        MainPresenter.Companion.sendUpListBroadcast(host, "b", "pb", true);
        waitFor(() -> count(rv) == 2);
        tap(rv, 0);
        assertEquals("work:b", host.clicks.get(0));

        // Delete from the saved-work dialog, confirmed in the yes/no dialog.
        host.playDialog.findViewById(R.id.iv_del).performClick();
        idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idle(1000);
        assertEquals(1, count(rv));
        assertEquals(View.GONE, empty.getVisibility());
        tap(rv, 0);
        host.playDialog.findViewById(R.id.iv_del).performClick();
        idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idle(1000);
        assertEquals(0, count(rv));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}

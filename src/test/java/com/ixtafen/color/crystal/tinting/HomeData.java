package com.ixtafen.color.crystal.tinting;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.database.dao.PlayInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.RotaDbHelper;
import com.ixtafen.color.crystal.tinting.database.dao.SvgInfoHelper;
import com.ixtafen.color.crystal.tinting.database.dao.ThemeInfoHelper;
import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.zaldelia.utils.ClickEventUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Rows for the app's databases, and waiting for the background loads. */
final class HomeData {
    static final long PAST = TestData.GRE;
    static final String DEFAULT_GROUP = TestData.DEFAULT_GROUP;

    /** A clean start; the click filter also remembers the last click across tests' clocks. */
    static void clear() {
        TestData.clearDatabases();
        ClickEventUtils.doubleEventView(0);
    }

    static File file(String name) {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try {
            f.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    static void theme(String code, String name, long createdAt) {
        ThemeInfoBean t = TestData.theme(code, name, createdAt);
        t.nameLanguage = "{}";
        ThemeInfoHelper.getInstance().insertOrUpThemeInfos(Collections.singletonList(t));
    }

    /** A picture whose svg and preview files exist. */
    static void svg(String code, String group, long showAt, int type) {
        SvgInfoBean s = TestData.svg(code, group, showAt, type);
        s.path = file(code + ".svg").getPath();
        s.indexPath = file(code + ".png").getPath();
        SvgInfoHelper.getInstance().insertOrUpSvgInfos(Collections.singletonList(s));
    }

    static void play(String code, String svgCode) {
        PlayInfoBean p = new PlayInfoBean();
        p.code = code;
        p.imageCode = svgCode;
        p.indexPath = file(code + ".png").getPath();
        PlayInfoHelper.getInstance().addGameConfig(p);
    }

    static void levels(int count, int played) {
        for (int i = 0; i < count; i++) {
            RotaInfoBean r = new RotaInfoBean();
            r.setCode("L" + i);
            r.setSvgPath(file("L" + i + ".svg").getPath());
            r.setShowAt(1000 - i);
            r.setPlay(i < played);
            RotaDbHelper.Companion.getINSTANCE().insertOrUpInfo(r);
        }
    }

    static HomeHost start() {
        HomeHost host = Robolectric.buildActivity(HomeHost.class).setup().get();
        waitFor(() -> host.pager.getAdapter() != null);
        return host;
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Scrolls the row into view and taps it. */
    static void tap(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idle(100);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(600);
    }

    /** Waits until the tab's list is built and filled. */
    static RecyclerView list(HomeHost host, int id) {
        waitFor(() -> host.findViewById(id) != null && count(host.findViewById(id)) > 0);
        idle(100);
        return host.findViewById(id);
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private HomeData() {
    }
}

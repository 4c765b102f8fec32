/*
 * Tests two library UI pieces. BaseActivity must call its setup hooks in a fixed order and drop a
 * second click that comes too soon after the first. MultiLinearLayout must pick its background
 * drawable from the attributes it is given. HookActivity records each hook call as a string, so
 * the tests can assert the order and count the clicks.
 */
package com.zaldelia.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.zaldelia.lib.ui.activity.BaseActivity;
import com.zaldelia.lib.ui.view.ColorOverlayDrawable;
import com.zaldelia.lib.ui.view.multiview.MultiLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibUiTest {

    /**
     * Records each hook as it runs. It must be public and static so the activity controller can
     * create it.
     */
    public static class HookActivity extends BaseActivity {
        final List<String> calls = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            calls.add("layout");
            // Uses a library layout that contains both view_pager and view_line.
            return R.layout.view_tab_pager;
        }

        @Override
        protected void onFindView() {
            // Logs whether view_pager can be found, so "find:true" proves the layout was inflated
            // before onFindView.
            calls.add("find:" + (findViewById(R.id.view_pager) != null));
        }

        @Override
        protected void onInitView() {
            calls.add("view");
        }

        @Override
        protected void onInitData(Bundle savedInstanceState) {
            calls.add("data");
        }

        @Override
        protected void onInitListener() {
            calls.add("listener");
            // Registers view_line through the base class, which forwards clicks to
            // onUnDoubleClickView.
            addClickListener(R.id.view_line);
        }

        @Override
        protected void onUnDoubleClickView(View v) {
            calls.add("click");
        }
    }

    @Test
    public void baseActivityRunsItsHooksInOrderAndDropsRepeatedClicks() {
        // setup() runs the activity through create, start and resume, which fires all the hooks.
        HookActivity activity = Robolectric.buildActivity(HookActivity.class).setup().get();
        assertEquals(List.of("layout", "find:true", "view", "data", "listener"), activity.calls);

        View line = activity.findViewById(R.id.view_line);
        line.performClick();
        // The second click comes at the same clock time and is dropped.
        line.performClick();
        assertEquals(1, activity.calls.stream().filter("click"::equals).count());
        // After moving the clock on 600 ms the next click gets through, so the repeat window is no
        // longer than that.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        line.performClick();
        assertEquals(2, activity.calls.stream().filter("click"::equals).count());
    }

    @Test
    public void multiLayoutTintsItsImageOrPaintsAPlainColour() {
        HookActivity activity = Robolectric.buildActivity(HookActivity.class).setup().get();
        // An image plus a colour gives a ColorOverlayDrawable.
        MultiLinearLayout tinted = new MultiLinearLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.resId, "@mipmap/ic_launcher").addAttribute(R.attr.normalColor, "#FF0000").build());
        assertTrue(tinted.getBackground() instanceof ColorOverlayDrawable);

        // A colour alone gives a plain ColorDrawable. "#00FF00" is read as opaque, so 0xFF00FF00.
        MultiLinearLayout plain = new MultiLinearLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.normalColor, "#00FF00").build());
        assertEquals(0xFF00FF00, ((ColorDrawable) plain.getBackground()).getColor());
    }
}

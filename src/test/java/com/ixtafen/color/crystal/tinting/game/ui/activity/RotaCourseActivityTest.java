/*
 * Runs RotaCourseActivity through its three tutorial rounds on three inserted rotation levels,
 * reading what it sends through FlutterRecorder and answering through FlutterView.callFromDart.
 * setUp copies rota_01 to rota_03 into the app's rotation path and inserts one row for each. Each
 * round checks the init payload's fixed axis and svg, completes the round, then checks the counter
 * left in ROTA_GAME_COURSE and the button text. After the last click the activity is finishing;
 * once it is destroyed, the test waits for each level to be stored as played with a non-empty
 * preview image.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.TestData;
import com.ixtafen.color.crystal.tinting.database.dao.RotaDbHelper;
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean;
import com.ixtafen.color.crystal.tinting.game.ui.presenter.ControlPresenter;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;
import com.ixtafen.color.crystal.tinting.utils.GameConfigUtil;
import com.zaldelia.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.view.FlutterView;

/** The rotation tutorial, opened for the first rotation level the way the levels tab opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlutterRecorder.class, instrumentedPackages = "io.flutter")
public class RotaCourseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Ui.frames();
        TestData.clearDatabases();
        FlutterRecorder.SENT.clear();
        List<RotaInfoBean> rows = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            RotaInfoBean b = new RotaInfoBean();
            b.setCode("rota0" + i);
            b.setSvgPath(Ui.copyAsset(app, "rota/rota_0" + i + ".svg", EWPathUtil.getGameRotaResSvgPath(app, "rota_0" + i + ".svg")));
            // showAt is 10 - i, so rota01 gets 9, rota02 8 and rota03 7.
            b.setShowAt(10 - i);
            rows.add(b);
        }
        RotaDbHelper.Companion.getINSTANCE().insertNotExists(rows);
    }

    @Test
    public void threeRoundsFixXThenYThenNothingAndStoreThePlays() {
        ActivityController<RotaCourseActivity> c = Robolectric.buildActivity(RotaCourseActivity.class,
                Ui.started(from -> RotaCourseActivity.Companion.startFirstGame(from, 1, "rota01"))).setup();
        RotaCourseActivity a = c.get();
        TextView next = a.findViewById(R.id.tv_btn);
        // Round 1 fixes x, round 2 fixes y, and round 3 fixes no axis, which the payload carries
        // as an empty string.
        String[] axes = {"x", "y", ""};
        for (int round = 0; round < 3; round++) {
            int n = round + 1;
            // n is the number of init calls expected so far; get(round) then reads the one sent
            // for this round.
            Ui.until("init of round " + n, () -> FlutterRecorder.sent("init").size() == n);
            Map<?, ?> init = (Map<?, ?>) FlutterRecorder.sent("init").get(round).arguments;
            assertEquals(axes[round], init.get("fixedAxis"));
            // Round n's svg is compared with the file rota_0n, so the rounds must follow rota01,
            // rota02, rota03.
            assertEquals(FileUtils.readFile(EWPathUtil.getGameRotaResSvgPath(app, "rota_0" + n + ".svg"), "UTF-8"), init.get("svg"));
            // The button stays hidden until the round is completed.
            assertEquals(View.GONE, next.getVisibility());
            FlutterView flutter = (FlutterView) ((ViewGroup) a.findViewById(R.id.fl_game)).getChildAt(0);
            flutter.callFromDart(ControlPresenter.POLY_CHANNEL, "didComplete", null);
            flutter.callFromDart(ControlPresenter.POLY_CHANNEL, "didCompleteAnimation", null);
            Ui.idle(100);
            // The counter drops by one per finished round: 2, 1 and then 0 after rounds 1, 2 and
            // 3.
            assertEquals(2 - round, (int) (Integer) GameConfigUtil.ROTA_GAME_COURSE.value());
            // Rounds 1 and 2 label the button next_game; the last round labels it
            // rota_course_start.
            assertEquals(a.getString(round == 2 ? R.string.rota_course_start : R.string.next_game), next.getText().toString());
            // On round 3 this click finishes the activity instead of starting another round.
            Ui.click(next);
        }
        assertTrue(a.isFinishing());
        // The lifecycle is run to destroy before the database is checked, and the plays are only
        // waited for after that.
        c.pause().stop().destroy();
        for (int i = 1; i <= 3; i++) {
            String code = "rota0" + i;
            Ui.until(code + " stored as played", () -> RotaDbHelper.Companion.getINSTANCE().getRotaInfo(code).isPlay());
            assertTrue(new File(RotaDbHelper.Companion.getINSTANCE().getRotaInfo(code).getPreImgPath()).length() > 0);
        }
    }
}

/*
 * Plays the Move tutorial the way a user opens it: the home screen's menu icon, the drawer's
 * course row, then the Move card, which starts PuzzleScaleActivity. Three pieces are then dragged
 * from the list onto the board by real touch events while the guide animation runs, and the test
 * checks that the start button appears, the guide hides and the start tap finishes the screen.
 * Before each test setUp calls Ui.frames, clears the databases and passes 0 to
 * ClickEventUtils.doubleEventView; Start.close runs after it.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.tinting.R;
import com.ixtafen.color.crystal.tinting.Start;
import com.ixtafen.color.crystal.tinting.TestData;
import com.ixtafen.color.crystal.tinting.activity.MainActivity;
import com.zaldelia.utils.ClickEventUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The tutorials as the drawer's course row opens them: CourseActivity's Move card and the Move tutorial played by touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CourseActivityTest {
    @Before
    public void setUp() {
        Ui.frames();
        TestData.clearDatabases();
        ClickEventUtils.doubleEventView(0);
    }

    @After
    public void closeApp() {
        Start.close();
    }

    @Test
    public void moveTutorialFinishesWhenItsPiecesArePlacedQuicklyDuringTheGuide() throws Exception {
        MainActivity main = Start.home();
        Ui.click(main.findViewById(R.id.iv_menu));
        Ui.click(main.findViewById(R.id.rlCourse));
        Activity course = Start.next(main);
        Ui.click(course.findViewById(R.id.cv_puz_move));
        PuzzleScaleActivity t = (PuzzleScaleActivity) Start.next(course);
        // The tutorial title shows which course card opened the screen.
        assertEquals(t.getString(R.string.puz_course_move_title), ((TextView) t.findViewById(R.id.tv_anim_title)).getText().toString());
        RecyclerView list = t.findViewById(R.id.rv);
        Ui.until("guided drag merged a piece", t::isCanMoveItem);
        Ui.until("the guide shows the next move", () -> t.mLottieLeftView.getVisibility() == View.VISIBLE);
        // Always takes the list item at adapter position 0; its centre is turned into window
        // coordinates because dispatchTouchEvent on the activity expects them.
        View slot = list.getLayoutManager().findViewByPosition(0);
        int[] at = new int[2];
        slot.getLocationInWindow(at);
        float x = at[0] + slot.getWidth() / 2f, y = at[1] + slot.getHeight() / 2f;
        for (int piece = 0; piece < 3; piece++) { // ~0.7 s of looper time a piece, in 100 ms steps so animations get frames
            t.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_DOWN, x, y));
            t.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_MOVE, x, y - 60)); // an upward move lifts list item 0
            Ui.idle(100);
            Ui.idle(100);
            // After two 100 ms steps the lifted piece is drawn on the board. The finger goes to
            // the board's fragment centre plus the board's window offset.
            float[] c = t.mGameView.getFragmentCenter(); // where the lifted piece's outline is drawn on screen
            t.mGameView.getLocationInWindow(at);
            t.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_MOVE, at[0] + c[0], at[1] + c[1]));
            Ui.idle(100);
            t.dispatchTouchEvent(Ui.touch(MotionEvent.ACTION_UP, at[0] + c[0], at[1] + c[1]));
            for (int i = 0; i < 4; i++) Ui.idle(100);
        }
        TextView next = t.findViewById(R.id.tv_btn);
        Ui.until("start shown", () -> next.getVisibility() == View.VISIBLE);
        // After the third piece the start button must show, and once the guide's animation stops
        // the guide must be GONE; tapping start then finishes the activity.
        Ui.until("the guide's animation ended", () -> !t.mLottieLeftView.isAnimating());
        assertEquals(View.GONE, t.mLottieLeftView.getVisibility());
        assertEquals(t.getString(R.string.rota_course_start), next.getText().toString());
        Ui.click(next);
        assertTrue(t.isFinishing());
    }
}

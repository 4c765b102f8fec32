package com.ixtafen.color.crystal.tinting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixtafen.color.crystal.tinting.activity.MainActivity;
import com.ixtafen.color.crystal.tinting.utils.AppConstantUtil;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays the Android host under Robolectric (run with {@code mvn -B test -Dtest=Start}). Robolectric creates
 * the application the manifest declares; the launcher intent starts the activity that answers it; each activity the
 * app then starts is created in turn while the main looper runs, until MainActivity shows. Every screen shown is
 * saved as target/screens/N-Name.png. The online content check goes to the content-server stand-in over an empty
 * folder (AppConstantUtil.URL_HOME_PROPERTY), so it finds nothing new.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        int n = 0;
        for (Activity a = launch(); ; a = next(a)) {
            run(300);
            shot(a, ++n);
            if (a instanceof MainActivity) {
                run(3000); // the home lists load; the online check runs 1 s after
                shot(a, ++n);
                System.out.println("Started: the home screen shows; pictures in target/screens/");
                return;
            }
        }
    }

    /** Starts the activity that answers the launcher intent, as the home screen does. */
    public static Activity launch() throws Exception {
        if (System.getProperty(AppConstantUtil.URL_HOME_PROPERTY) == null) { // unless a test serves content
            if (server == null) {
                new File("target/content-empty").mkdirs();
                server = new ContentServer(new File("target/content-empty"));
            }
            System.setProperty(AppConstantUtil.URL_HOME_PROPERTY, server.url());
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return show(intent);
    }

    /** Runs the main looper until {@code from} starts another activity, then creates and shows that one. */
    public static Activity next(Activity from) throws Exception {
        for (int i = 0; i < 600; i++) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return show(intent);
            }
            run(50);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
    }

    /** Goes from the launcher to MainActivity as a user's first start does. */
    public static MainActivity home() throws Exception {
        Activity a = launch();
        while (!(a instanceof MainActivity)) {
            a = next(a);
        }
        run(500);
        return (MainActivity) a;
    }

    private static ContentServer server;
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private static Activity shown;
    private static Bitmap frame;

    public static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(0, controller);
        return shown = controller.get();
    }

    /** Ends every activity shown, newest first, as the system does when the app's task goes. */
    public static void close() {
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        controllers.clear();
    }

    /**
     * Lets ms of main-looper time pass, giving background work real time alongside, and draws a frame of the screen
     * shown every 20 ms, as the display does (drawing runs what animates by scrolling, such as the drawer).
     */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View root = shown.getWindow().getDecorView();
            if (root.getWidth() > 0 && root.isDirty()) {
                if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                    frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(frame));
            }
            Thread.sleep(2);
        }
    }

    private static void shot(Activity a, int n) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/screens/" + n + "-" + a.getClass().getSimpleName() + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}

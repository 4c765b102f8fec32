/*
 * Checks that constructing an RxJavaCreate subclass is enough to start its work: subscribe runs
 * off the main thread, while onNext, onComplete and onError are delivered on the main looper. Each
 * test records callbacks in a shared list. It then pumps Robolectric's main looper through waitFor
 * until the expected last event has arrived. Finally it compares the whole list.
 */
package com.zaldelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldelia.utils.rxjava.RxJavaCreate;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.ObservableEmitter;

@RunWith(RobolectricTestRunner.class)
public class RxJavaCreateTest {
    private final List<String> events = new ArrayList<>();
    /**
     * volatile because subscribe writes it on the worker thread and the test thread reads it
     * afterwards.
     */
    private volatile Thread workThread;

    @Test
    public void worksInTheBackgroundAndDeliversOnTheMainLooperInOrder() {
        new RxJavaCreate<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws JSONException {
                workThread = Thread.currentThread();
                emitter.onNext("a");
                // The expected list holds "next null" and no "next late": a null item must reach
                // onNext as null, and nothing emitted after onComplete may be delivered.
                emitter.onNext(null);
                emitter.onComplete();
                emitter.onNext("late");
            }

            @Override
            public void onNext(String s) {
                // A callback that runs off the main looper records "off main" instead, so the
                // final list comparison fails.
                events.add(Looper.myLooper() == Looper.getMainLooper() ? "next " + s : "off main");
            }

            @Override
            public void onComplete() {
                events.add(Looper.myLooper() == Looper.getMainLooper() ? "complete" : "off main");
            }
        };
        waitFor(() -> events.contains("complete"));
        // subscribe must have run on a thread other than the one behind the main looper.
        assertNotSame(Looper.getMainLooper().getThread(), workThread);
        assertEquals(List.of("next a", "next null", "complete"), events);
    }

    @Test
    public void aThrowingSubscribeEndsInOnError() {
        new RxJavaCreate<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws JSONException {
                throw new JSONException("bad data");
            }

            @Override
            public void onError(Throwable e) {
                events.add("error " + e.getMessage());
            }

            // Overridden only so that a call would show up: after the error the list must hold the
            // error alone.
            @Override
            public void onComplete() {
                events.add("complete");
            }
        };
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("error bad data"), events);
    }

    /**
     * Polls at most 1000 times with a 10 ms sleep between checks, so it gives up after roughly ten
     * seconds. Each round it idles the main looper so that posted callbacks run. On timeout it
     * returns without failing, which leaves the assertions to report it. The last idle runs
     * anything posted after the final check.
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

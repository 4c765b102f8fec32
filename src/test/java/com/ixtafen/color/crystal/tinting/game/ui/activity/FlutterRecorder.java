/*
 * A Robolectric shadow of FlutterNativeView that intercepts each receive(channel, call), appends
 * the call to the static SENT list, then passes it on to the real receive through a reflector so
 * the original behaviour still runs. Tests clear SENT in their setup and query it with
 * sent(method), which filters the recorded calls by method name in arrival order.
 */
package com.ixtafen.color.crystal.tinting.game.ui.activity;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.view.FlutterNativeView;

/** Records the calls the app sends to the Flutter stand-in, then lets the stand-in answer them. */
@Implements(FlutterNativeView.class)
public class FlutterRecorder {
    /**
     * Static, so it is shared by every activity and test in the process; each test clears it
     * first, or counts such as sent("init").size() == 1 would include older calls.
     */
    public static final List<MethodCall> SENT = new ArrayList<>();
    @RealObject
    private FlutterNativeView real;

    @Implementation
    protected void receive(String channel, MethodCall call) {
        SENT.add(call);
        // The @Direct reflector calls the original receive instead of this shadow method, which
        // would otherwise call itself again without end.
        reflector(Receiver.class, real).receive(channel, call);
    }

    /**
     * Returns a new list on each call, so a caller can index into it while later calls keep being
     * recorded in SENT.
     */
    public static List<MethodCall> sent(String method) {
        List<MethodCall> calls = new ArrayList<>();
        for (MethodCall c : SENT) if (c.method.equals(method)) calls.add(c);
        return calls;
    }

    @ForType(FlutterNativeView.class)
    interface Receiver {
        @Direct
        void receive(String channel, MethodCall call);
    }
}

/*
 * Stand-in for the Flutter engine's v1 embedding: the view Flutter would render into. Here it is
 * a plain view; its first frame counts as drawn once it is attached, and its channels go to the
 * stand-in engine (FlutterNativeView).
 */
package io.flutter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterView extends View implements BinaryMessenger {
    private final FlutterNativeView nativeView;
    private final List<FirstFrameListener> firstFrameListeners = new ArrayList<>();

    public FlutterView(Context context, AttributeSet attrs, FlutterNativeView nativeView) {
        super(context, attrs);
        this.nativeView = nativeView != null ? nativeView : new FlutterNativeView(context);
        this.nativeView.attach(this);
    }

    public void addFirstFrameListener(FirstFrameListener listener) {
        firstFrameListeners.add(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(() -> {
            for (FirstFrameListener listener : new ArrayList<>(firstFrameListeners)) {
                listener.onFirstFrame();
            }
        });
    }

    @Override
    public void send(String channel, MethodCall call) {
        nativeView.receive(channel, call);
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        nativeView.setMethodCallHandler(channel, handler);
    }

    /**
     * Test hook, never called by the app: delivers a call as the Dart side would send it to the
     * app's handler for the channel, on the calling thread.
     */
    public void callFromDart(String channel, String method, Object arguments) {
        nativeView.dispatch(channel, new MethodCall(method, arguments));
    }

    public interface FirstFrameListener {
        void onFirstFrame();
    }
}

/*
 * Stand-in for the Flutter engine's v1 embedding (the engine behind a FlutterView). Neither the
 * engine nor the app's Dart module (the rotation puzzle) is here. The calls the app sends are
 * answered plainly, as that module would, on the main thread:
 * init -> didShowAnimation; complete -> didComplete, then didCompleteAnimation;
 * snapshot -> a PNG of the asked width and height (the view as drawn) written to the asked path,
 * then didSnapshot. Other calls get no answer.
 */
package io.flutter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterNativeView {
    private static final String TAG = "FlutterNativeView";
    /** The app's handlers ignore what Dart would do with their replies. */
    private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private FlutterView view;

    public FlutterNativeView(Context context) {
    }

    void attach(FlutterView view) {
        this.view = view;
    }

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void dispatch(String channel, MethodCall call) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, NO_REPLY);
        }
    }

    /** A call from the app; the answer always comes later, on the main thread. */
    void receive(String channel, MethodCall call) {
        switch (call.method) {
            case "init":
                answer(channel, "didShowAnimation");
                break;
            case "complete":
                answer(channel, "didComplete");
                answer(channel, "didCompleteAnimation");
                break;
            case "snapshot":
                Map<?, ?> args = (Map<?, ?>) call.arguments;
                String path = (String) args.get("path");
                int width = ((Number) args.get("width")).intValue();
                int height = ((Number) args.get("height")).intValue();
                mainHandler.post(() -> {
                    writeSnapshot(path, width, height);
                    dispatch(channel, new MethodCall("didSnapshot", null));
                });
                break;
            default:
                break;
        }
    }

    private void answer(String channel, String method) {
        mainHandler.post(() -> dispatch(channel, new MethodCall(method, null)));
    }

    private void writeSnapshot(String path, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
            view.draw(canvas);
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "snapshot not written: " + path, e);
        } finally {
            bitmap.recycle();
        }
    }
}

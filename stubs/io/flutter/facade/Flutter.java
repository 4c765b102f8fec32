/*
 * Stand-in for the Flutter engine's v1 embedding (io.flutter.facade.Flutter). No engine or Dart
 * module is bundled; see FlutterNativeView for how the app's calls are answered.
 */
package io.flutter.facade;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

public final class Flutter {
    private Flutter() {
    }

    public static FlutterView createView(Activity activity, Lifecycle lifecycle, String initialRoute) {
        return new FlutterView(activity, null, new FlutterNativeView(activity));
    }
}

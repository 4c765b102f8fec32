/*
 * Abstract FlutterView base that binds the view to a caller-supplied FlutterNativeView and passes
 * no attribute set; its generic motion handler only delegates to FlutterView.
 */
package com.ixtafen.color.crystal.tinting.flutter;

import android.content.Context;
import android.view.MotionEvent;

import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

import org.jetbrains.annotations.Nullable;

abstract class BaseFlutterView extends FlutterView {


    public BaseFlutterView(Context context, FlutterNativeView nativeView) {
        super(context, null, nativeView);
    }

    @Override
    public boolean onGenericMotionEvent(@Nullable MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }
}

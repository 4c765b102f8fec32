/*
 * Stand-in for the Flutter engine's v1 embedding: the link a MethodChannel talks through.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sends a call from the app to the Dart side of the channel. */
    void send(String channel, MethodCall call);

    /** Sets (or, with null, clears) the app's handler for calls from the Dart side. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}

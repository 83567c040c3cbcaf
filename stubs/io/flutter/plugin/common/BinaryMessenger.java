// Stand-in for the Flutter engine (not rebuilt here): the messenger between the plug-in and Dart.
package io.flutter.plugin.common;

/**
 * Carries method calls between Dart and the plug-ins. Whatever stands for Dart implements it: it
 * hears every call a channel sends and calls the handler set for a channel.
 */
public interface BinaryMessenger {
    /** A call from the plug-in to Dart on the named channel. */
    void send(String channel, MethodCall call);

    /** Sets the handler that gets Dart's calls on the named channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}

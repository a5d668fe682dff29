// Stand-in for the Flutter engine (the host that loads this plugin; it does not run here).
// The messenger routes a call, in process, to the handler set on that channel name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * Flutter's handler gets an encoded ByteBuffer and a BinaryReply instead of a decoded call.
     */
    interface MessageHandler {
        void onMessage(MethodCall call, MethodChannel.Result reply);
    }

    void setMessageHandler(String channel, MessageHandler handler);

    /** Delivers the call to the channel's handler; false when no handler is set on it. */
    boolean send(String channel, MethodCall call, MethodChannel.Result reply);
}

// Stand-in for the Flutter engine: a named channel on a messenger.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        // An exception thrown by the handler reaches the caller of send in this stub, while
        // Flutter's channel catches a RuntimeException and replies with an error whose code is
        // "error".
        messenger.setMessageHandler(name, handler == null ? null : handler::onMethodCall);
    }

    /** Sends a call over this channel, as the other side of the channel would. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        if (!messenger.send(name, new MethodCall(method, arguments), callback) && callback != null) {
            callback.notImplemented();
        }
    }
}

/*
 * Flutter platform-view factory that builds a TencentMapPlatformView for each view id, decodes
 * creation arguments with StandardMessageCodec and passes the shared messenger on to each view.
 */
package com.example.sz_airport.map;

public final class ViewFactory
        extends io.flutter.plugin.platform.PlatformViewFactory {
    public ViewFactory(io.flutter.plugin.common.BinaryMessenger messenger) {
        super(io.flutter.plugin.common.StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    private final io.flutter.plugin.common.BinaryMessenger messenger;

    @Override
    public io.flutter.plugin.platform.PlatformView create(android.content.Context context,
                                                          int id, java.lang.Object args) {
        // Creation arguments that are not a Map, null included, reach the view as null.
        return new TencentMapPlatformView(context,
                id, !(args instanceof java.util.Map) ? null
                : (java.util.Map) args, messenger);
    }
}

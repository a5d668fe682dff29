// Stand-in for the Flutter engine: the standard codec, whose decoded values (null, Boolean,
// Integer, Long, Double, String, List, Map) are what the stand-in's messages carry.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}

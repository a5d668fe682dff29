// Stand-in for the Flutter engine: messages here travel as Java objects, so a codec only names
// the form the Dart side would encode them in.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}

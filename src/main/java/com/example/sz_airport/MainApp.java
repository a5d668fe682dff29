/*
 * Application subclass that only hands startup to FlutterApplication.
 */
package com.example.sz_airport;

public final class MainApp extends io.flutter.app.FlutterApplication {
  @Override
  public void onCreate() {
    super.onCreate();
  }
}

/*
 * Adds the hardware and payments plug-ins to a FlutterEngine's plug-in registry, in that order.
 */
package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plug-ins with an engine. The Flutter tool writes this file in a Flutter build;
 * FlutterActivity.configureFlutterEngine calls it.
 */
@Keep
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new cloud.soltatix.hardware.MunchHardwarePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin munch_hardware, cloud.soltatix.hardware.MunchHardwarePlugin", e);
    }
    // Each plug-in has its own try block, so a plug-in whose construction or registration throws
    // is only logged. A failure of the first plug-in does not stop the second from being added.
    try {
      flutterEngine.getPlugins().add(new cloud.soltatix.payments.PaymentsPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin payments, cloud.soltatix.payments.PaymentsPlugin", e);
    }
  }
}

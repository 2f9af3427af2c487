// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the members this app calls.
package io.flutter.embedding.engine.loader;

import android.content.Context;

/** Finds the app's Flutter assets (no Dart snapshot is loaded here). */
public class FlutterLoader {
    private boolean initialized;

    public void startInitialization(Context applicationContext) {
        initialized = true;
    }

    public boolean initialized() {
        return initialized;
    }

    public String findAppBundlePath() {
        // This is a fixed name here, even before startInitialization. Flutter reads it from the
        // app's manifest metadata.
        return "flutter_assets";
    }
}

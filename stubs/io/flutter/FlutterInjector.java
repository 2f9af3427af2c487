// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the members this app calls.
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

/** The process-wide parts of the embedding. */
public final class FlutterInjector {
    private static final FlutterInjector INSTANCE = new FlutterInjector();
    private final FlutterLoader flutterLoader = new FlutterLoader();

    public static FlutterInjector instance() {
        return INSTANCE;
    }

    public FlutterLoader flutterLoader() {
        return flutterLoader;
    }
}

// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the members this app calls.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An engine: its messenger, plug-ins and system channels. No Dart code runs here (see DartExecutor). */
public class FlutterEngine {
    private static final List<FlutterEngine> LIVE = new CopyOnWriteArrayList<>();
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterEngineConnectionRegistry registry;
    private final NavigationChannel navigationChannel = new NavigationChannel(dartExecutor);
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel(dartExecutor);

    public FlutterEngine(Context context) {
        Context appContext = context.getApplicationContext();
        FlutterInjector.instance().flutterLoader().startInitialization(appContext);
        registry = new FlutterEngineConnectionRegistry(new FlutterPlugin.FlutterPluginBinding(appContext, dartExecutor));
        LIVE.add(this);
    }

    /** The engines not yet destroyed, oldest first. */
    public static List<FlutterEngine> liveEngines() {
        // Flutter's FlutterEngine has no such list. This method hands out the shared list itself.
        return LIVE;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return registry;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return registry;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public void destroy() {
        // Plug-ins are detached, but the messenger keeps its handlers and entrypoint. Flutter's
        // destroy also tears down the native engine.
        registry.detachFromActivity();
        registry.removeAll();
        LIVE.remove(this);
    }
}

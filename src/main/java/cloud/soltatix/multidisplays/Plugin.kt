/*
 * Runs Flutter content on secondary displays through a method channel: "flutter_view" creates or
 * reuses an engine cached under an engineId, runs the requested Dart entrypoint, and shows it in a
 * FlutterPresentationDisplay on the chosen display. Only one presentation is tracked at a time in
 * lastPresentation, and each new one replaces the last. A proxy channel forwards calls to the
 * channel of the most recently created engine. onAttachedToEngine must run before any other
 * member, since it sets the context and channels; onDetachedFromEngine tears down the presentation
 * and the engines recorded in engineIds.
 */
package cloud.soltatix.multidisplays

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.os.Build
import android.view.Display
import cloud.soltatix.hardware.ChannelDefinitions
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class Plugin : FlutterPlugin, MethodCallHandler {
    /**
     * Points at the channel of the engine created most recently; reusing a cached engine does not
     * change it.
     */
    private var otherChannel: MethodChannel? = null
    private lateinit var context: Context
    private lateinit var channel: MethodChannel
    private lateinit var proxyChannel: MethodChannel
    private var lastPresentation: FlutterPresentationDisplay? = null
    private val engineIds = mutableSetOf<String>()
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, ChannelDefinitions.MultiDisplay.Methods)
        channel.setMethodCallHandler(this)
        proxyChannel = MethodChannel(flutterPluginBinding.binaryMessenger, ChannelDefinitions.MultiDisplay.SecondaryDisplayMethodsProxy)
        // Forwards the method name and arguments unchanged and passes the same result, so the
        // secondary engine's reply goes straight back to the caller; only exceptions thrown while
        // invoking are turned into errors here.
        proxyChannel.setMethodCallHandler { call, result ->
            try {
                otherChannel?.invokeMethod(call.method, call.arguments, result)
            } catch (e: Exception) {
                result.error("", e.message, e)
            }
        }
        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            when (call.method) {
                "getPlatformVersion" -> result.success("SDK=" + Build.VERSION.SDK_INT + ", Android=" + Build.VERSION.RELEASE)
                "get_display_count" -> result.success(displayCount)
                "get_debug_display_info" -> result.success(debugDisplayInfo)
                "destroy" -> {
                    val engineId = call.argument<String?>("engineId") ?: "defaultEngineId"
                    // The presentation is cleared first so its view detaches before the engine is
                    // destroyed; the id stays in engineIds, which is harmless because teardown
                    // skips ids no longer in the cache.
                    clearLastPresentation()
                    val cache = FlutterEngineCache.getInstance()
                    val existingEngine = cache[engineId]
                    if (existingEngine != null) {
                        cache.remove(engineId)
                        val lifecycle = existingEngine.lifecycleChannel
                        lifecycle.appIsDetached()
                        existingEngine.destroy()
                    }
                    result.success(null)
                }
                "stop" -> {
                    clearLastPresentation()
                    result.success(null)
                }
                "flutter_view" -> {
                    val engineId = call.argument<String?>("engineId") ?: "defaultEngineId"
                    // A missing displayIndex falls back to 0, which the check below rejects, so
                    // callers must always pass one of 1 or more.
                    val displayIndex = call.argument<Int?>("displayIndex") ?: 0
                    val dartEntrypointLibrary = call.argument<String?>("dartEntrypointLibrary") ?: ""
                    val dartEntrypointFunctionName = call.argument<String?>("dartEntrypointFunctionName") ?: ""
                    if (displayIndex < 1) {
                        throw Exception("displayIndex must be greater or equal to 1")
                    }
                    if (dartEntrypointFunctionName.isEmpty()) {
                        throw Exception("dartEntrypointFunctionName must be set")
                    }
                    val cache = FlutterEngineCache.getInstance()
                    when {
                        // A cached engine is reused as is: the entrypoint arguments are not
                        // applied again and otherChannel is not reassigned.
                        cache.contains(engineId) -> {
                            cache[engineId]
                        }
                        else -> {
                            val activeEngine = FlutterEngine(context)

                            // setup secondary-display channel
                            val channelName = engineId + "/cloud.soltatix/multi-display/secondary-display/methods"
                            otherChannel = MethodChannel(activeEngine.dartExecutor.binaryMessenger, channelName)

                            // routing
                            activeEngine.navigationChannel.setInitialRoute(engineId)

                            if (!FlutterInjector.instance()
                                    .flutterLoader()
                                    .initialized()) {
                                throw AssertionError(
                                        "Dart Entrypoints can only be created once a FlutterEngine is created.")
                            }
                            DartExecutor.DartEntrypoint(
                                    FlutterInjector.instance()
                                            .flutterLoader()
                                            .findAppBundlePath(),
                                    dartEntrypointLibrary,
                                    dartEntrypointFunctionName)
                                    .also(activeEngine.dartExecutor::executeDartEntrypoint)
                            activeEngine.lifecycleChannel.appIsResumed()
                            // Must be cached before showPresentation, because the presentation's
                            // onCreate looks the engine up by engineId; engineIds records it for
                            // teardown.
                            cache.put(engineId, activeEngine)
                            engineIds.add(engineId)
                            activeEngine
                        }
                    }
                    // Example: with two displays, displayIndex 1 shows on the second one;
                    // displayIndex 2 fails the size check, so the old presentation is only cleared
                    // and the call still succeeds, leaving the new engine running in the cache.
                    showPresentation(displayIndex) { display: Display ->
                        FlutterPresentationDisplay(context, display, engineId).apply { show() }
                    }
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            // Validation failures and any other exception are reported with an empty error code
            // and the exception's message.
            result.error("", e.message, e)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Handlers are removed first so no call reaches the plugin while its engines are torn
        // down.
        channel.setMethodCallHandler(null)
        proxyChannel.setMethodCallHandler(null)
        otherChannel?.setMethodCallHandler(null)
        clearLastPresentation()
        val cache = FlutterEngineCache.getInstance()
        val engines = engineIds.mapNotNull { cache[it] }
        engineIds.clear()
        // Clears the whole cache, including any engine cached by other code, but destroys only
        // engines this plugin created.
        cache.clear()
        engines.forEach { it.destroy() }
    }

    /**
     * Counts every display, including the default one, so a count of 1 means there is no secondary
     * display and valid displayIndex values run from 1 to count minus 1.
     */
    private val displayCount: Int
        get() {
            val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            return dm.displays.size
        }

    private val debugDisplayInfo: String
        get() {
            val router = context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
            val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val mediaCount = router.routeCount
            val display = dm.displays
            // Example result: "media: 2, displays: 1".
            return "media: $mediaCount, displays: ${display.size}"
        }

    /**
     * Hides the presentation, detaches its view from the engine, then dismisses it, leaving the
     * engine alive for reuse; when nothing is tracked, calling it does nothing.
     */
    private fun clearLastPresentation() {
        if (lastPresentation != null) {
            lastPresentation?.hide()
            lastPresentation?.detach()
            lastPresentation?.dismiss()
            lastPresentation = null
        }
    }

    private fun showPresentation(displayIndex: Int, setupDisplay: (Display) -> FlutterPresentationDisplay) {
        val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val displays = dm.displays

        // displayIndex is a position in the DisplayManager list; an index past the end clears the
        // current presentation instead of showing a new one.
        if (displays.size > displayIndex) {
            val display = displays[displayIndex]
            // The previous presentation is dismissed before the new one is shown.
            clearLastPresentation()
            setupDisplay(display).also { presentation ->
                lastPresentation = presentation
            }
        } else {
            clearLastPresentation()
        }
    }

    companion object {
        private val TAG = "MunchMDP"
    }
}

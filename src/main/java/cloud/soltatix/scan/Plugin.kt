/*
 * Bridges a Flutter method channel to a ScannerController. Attaching to the engine registers this
 * object as the handler for the scan methods channel and asks the controller to set up its event
 * channels. Calls are dispatched by method name, and init must succeed before scan can find a
 * scanner to use. The initialized flag lets setup run only once until deinit clears it. Any
 * exception thrown while handling a call is returned to Dart as an error instead of escaping the
 * handler.
 */
package cloud.soltatix.scan

import android.content.Context
import android.os.Build
import android.util.Log
import cloud.soltatix.hardware.ChannelDefinitions
import cloud.soltatix.scan.usb.ScannerController
import com.google.gson.Gson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import timber.log.Timber

class Plugin : FlutterPlugin, MethodCallHandler {

    private val scannerController = ScannerController()

    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    /**
     * True after a successful setup and cleared by deinit, so a second init without deinit is
     * answered with init_fail.
     */
    private var initialized = false

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, ChannelDefinitions.Scan.Methods)
        context = flutterPluginBinding.applicationContext
        channel.setMethodCallHandler(this)
        try {
            // A failure here is caught and logged, so the method channel handler registered above
            // stays usable.
            scannerController.setupEventChannels(flutterPluginBinding.binaryMessenger)
        } catch (e: Exception) {
            Log.e("MUNCH_SCAN", "could not initialize event channels: ${e.message}")
            Timber.tag(TAG).e(e)
        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            when (call.method) {

                "init" -> {
                    if (!initialized) {
                        scannerController.setup(context)
                        initialized = true
                        result.success(true)
                    } else {
                        result.error("init_fail", "Already initialized", null)
                    }
                }

                "deinit" -> {
                    scannerController.close(context)
                    initialized = false
                    result.success(true)
                }

                "scan" -> {
                    // If the controller has no scanner yet, the safe call skips the scan, but the
                    // call still reports success.
                    scannerController.scanner?.scan()
                    result.success(true)
                }

                "stop" -> {
                    result.success(null)
                }

                "simulate" -> {
                    result.success(null)
                }

                "listUsbDevices" -> {
                    // The device list is sent as a JSON string; with no USB scanner or no device
                    // list, the JSON array "[]" is sent instead.
                    result.success(Gson().toJson(scannerController.scannerUsb?.getUsbDevices()?.toList() ?: emptyList<Any>()))
                }

                "getPlatformVersion" -> {
                    result.success("SDK=${Build.VERSION.SDK_INT}, Android=${Build.VERSION.RELEASE}")
                }

                else -> {
                    Log.w("MUNCH_SCAN", "Unknown method called: ${call.method}")
                    result.notImplemented()
                }

            }
        } catch (e: Exception) {
            // Every unexpected exception gets an empty error code, with its message as the error
            // message and the exception itself as details.
            result.error("", e.message, e)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The controller is closed even if init never ran; context is always assigned here because
        // onAttachedToEngine sets it.
        scannerController.close(context)
        channel.setMethodCallHandler(null)
    }

    companion object {
        private const val TAG = "MUNCH_SCAN"
    }

}

/*
 * Bridges the Flutter print method channel to a Sunmi printer helper, and hands engine attach and
 * detach on to the Epson plugin, which keeps its own channels. Attach must come first: it creates
 * the channel, stores the application context and registers this object as handler, and later
 * calls and the detach use that stored context. Each call is answered once, either inside its
 * branch or by the outer catch, which turns any thrown exception into a channel error with an
 * empty code and the exception's message.
 */
package cloud.soltatix.print

import android.content.Context
import android.os.Build
import android.os.RemoteException
import cloud.soltatix.hardware.ChannelDefinitions
import cloud.soltatix.print.epson_epos.EpsonEposPlugin
import cloud.soltatix.print.models.PrintObj
import cloud.soltatix.print.sunmi.SunmiPrinterHelper
import com.google.gson.Gson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import timber.log.Timber

/**
 * Answers calls on the "cloud.soltatix/print/methods" channel itself for Sunmi printing, and passes
 * engine attach and detach on to the Epson plugin.
 */
class Plugin : FlutterPlugin, MethodCallHandler {

    /**
     * Tag for the Timber log lines written by the print branch.
     */
    companion object {
        const val TAG = "MUNCH_PRINT"
    }

    /**
     * Both are set only in onAttachedToEngine; reading them before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    /** Our helper Printer tool */
    private val printer: SunmiPrinterHelper = SunmiPrinterHelper()

    /** The Epson printer */
    private val epson = EpsonEposPlugin()

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, ChannelDefinitions.Print.Methods)
        context = flutterPluginBinding.applicationContext
        channel.setMethodCallHandler(this)

        epson.onAttachedToEngine(flutterPluginBinding)

    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            when (call.method) {

                "getPlatformVersion" ->
                    result.success("Android ${android.os.Build.VERSION.RELEASE}")

                "getMake" ->
                    result.success(Build.MANUFACTURER)

                "getModel" ->
                    result.success(Build.MODEL)

                // Sunmi specific

                "init" -> {
                    // Whatever connectPrinterService returns goes back to Dart unchanged.
                    val p = printer.connectPrinterService(context)
                    result.success(p)
                }

                "openDrawer" -> {
                    // This catch sends the error and returns at once, so the success below is not
                    // sent as a second answer.
                    try {
                        printer.connectPrinterService(context)
                        printer.openDrawer(context)
                    } catch (e: Exception) {
                        result.error("", e.message, e)
                        return
                    }
                    result.success(null)
                }

                "test2020" -> {
                    result.success(null)
                }

                "getPaperWidth" ->
                    result.success(SunmiPrinterHelper.getPaperWidth())

                "print" -> {
                    try {
                        val args = call.argument<String>("json")
                        val po: PrintObj = Gson().fromJson(args, PrintObj::class.java)

                        // A JSON with no commands, or with an empty list, is refused before the
                        // printer is touched, and the thrown exception reaches the outer catch.
                        if (po.commands == null || po.commands!!.isEmpty())
                            throw Exception("PrintObj command has no commands")

                        printer.printObject(context, po.commands)

                        result.success(true)
                    } catch (e: RemoteException) {
                        // Logged and rethrown, so the outer catch still answers with a channel
                        // error.
                        Timber.tag(TAG).e(e)
                        throw e
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e)
                        throw e
                    }
                }

                else -> result.notImplemented()

            }
        } catch (e: Exception) {
            result.error("", e.message, e)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // Uses the context stored at attach to release the Sunmi service.
        printer.disconnectPrinterService(context)

        epson.onDetachedFromEngine(binding)
    }

}

/*
 * Handles the Epson method calls by opening a printer through EpsonDriver and answering once the
 * printer has done its part, with answers posted through the main Handler. Each printer call goes
 * through withPrinter, which reads series and target and forwards printer events to the event
 * channel. print answers from the driver's onFinished callback when the job is received, while
 * status and getPrinterSetting answer from inside onConnected and disconnect themselves. Discovery
 * runs for a timeout, streams each printer as it is found and answers with the whole list, and
 * DeviceInfo.toPrinter converts each found device into the app's Printer model.
 */
package cloud.soltatix.print.epson_epos

import android.content.Context
import android.os.Handler
import android.os.Looper
import cloud.soltatix.hardware.ChannelDefinitions
import cloud.soltatix.print.models.Printer
import cloud.soltatix.util.EventChannelHelper
import cloud.soltatix.util.argumentOrEx
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.discovery.Discovery
import com.epson.epos2.discovery.FilterOption
import com.google.gson.Gson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import com.epson.epos2.printer.Printer as EposPrinter

/**
 * A device with a Bluetooth address becomes a Bluetooth printer that uses that address for the
 * last three fields; otherwise it becomes a Network printer with the IP address followed by the
 * MAC address twice.
 */
fun DeviceInfo.toPrinter(): Printer {
    return if (bdAddress.isNotEmpty()) {
        Printer(
                "Bluetooth",
                "Epson",
                deviceName,
                deviceName,
                bdAddress,
                bdAddress,
                bdAddress)
    } else
        Printer(
                "Network",
                "Epson",
                deviceName,
                deviceName,
                ipAddress,
                macAddress,
                macAddress)
}

/**
 * Epson TM printers over ePOS2, on the "cloud.soltatix/print/epson/..." channels: discovers printers,
 * prints a receipt image, reads the status and a printer setting. Each call names the printer by
 * "series" (a model name, see EpsonSeriesMap) and "target"; answers are EpsonEposPrinterResult JSON.
 * Printer events go to the events channel; each printer that discovery finds also goes to Dart on the
 * callbacks channel as "onDiscovery".
 */
class EpsonEposPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var context: Context
    private lateinit var channel: MethodChannel
    private lateinit var callbacks: MethodChannel
    private lateinit var events: EventChannelHelper
    private val driver = EpsonDriver()
    /**
     * onFinished runs on an IO coroutine, so replies and Dart callbacks are posted here to reach
     * Flutter on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Opens three channels: the methods channel handled here, the callbacks channel that pushes
     * discoveries to Dart, and the events channel for printer events.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, ChannelDefinitions.Print.EpsonMethods)
        channel.setMethodCallHandler(this)
        callbacks = MethodChannel(binding.binaryMessenger, ChannelDefinitions.Print.CallbackMethods)
        events = EventChannelHelper(binding.binaryMessenger, ChannelDefinitions.Print.EpsonEvents)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        events.close()
    }

    /**
     * Synchronous failures, such as a missing argument or a connect error rethrown by the driver,
     * are answered here with an empty error code.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            when (call.method) {
                "discover" -> discover(call.argument<Int>("timeout") ?: 5000, result)
                // image: the receipt as a Base64 picture; answered when the printer has taken it
                "print" -> withPrinter(call, result, onConnected = { printer ->
                    val image = convertBase64toBitmap(call.argumentOrEx("image")) ?: throw Exception("image is not a picture")
                    printer.addImage(image, 0, 0, image.width, image.height, EposPrinter.COLOR_1, EposPrinter.MODE_MONO,
                        EposPrinter.HALFTONE_DITHER, EposPrinter.PARAM_DEFAULT.toDouble(), EposPrinter.COMPRESS_AUTO)
                    printer.addFeedLine(1)
                    printer.addCut(EposPrinter.CUT_FEED)
                    printer.sendData(EposPrinter.PARAM_DEFAULT)
                }) { _, status ->
                    val checked = status.checkStatus
                    // Runs after the printer reports the job received; success is the inverse of
                    // the status check's error flag.
                    reply(result, EpsonEposPrinterResult("print", !checked.isError, checked.ex.message, status = status.asMap))
                }
                "status" -> withPrinter(call, result, onConnected = { printer ->
                    val checked = printer.checkStatus
                    printer.disconnect()
                    reply(result, EpsonEposPrinterResult("status", !checked.isError, checked.ex.message, status = checked.status.asMap))
                })
                "getPrinterSetting" -> withPrinter(call, result, onConnected = { printer ->
                    printer.queryPrinterSetting(EposPrinter.PARAM_DEFAULT, call.argumentOrEx("type")) { code, type, value ->
                        printer.disconnect()
                        // The answer comes from the setting query's callback, after the
                        // disconnect; success is true only when the code is CODE_SUCCESS.
                        reply(result, EpsonEposPrinterResult("setting", code == EposPrinter.CODE_SUCCESS, content = mapOf("type" to type, "value" to value)))
                    }
                })
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            result.error("", e.message, e)
        }
    }

    /**
     * The default onFinished does nothing, so calls that pass none must answer from onConnected
     * themselves.
     */
    private fun withPrinter(
        call: MethodCall,
        result: Result,
        onConnected: (EposPrinter) -> Unit,
        onFinished: (PrintSession, com.epson.epos2.printer.PrinterStatusInfo) -> Unit = { _, _ -> },
    ) = driver.withPrinter(
        call.argumentOrEx<String>("series").seriesInt,
        call.argumentOrEx("target"),
        context,
        onConnected = onConnected,
        onEvent = { event, message -> events.emit(mapOf("event" to event, "message" to message)) },
        onFinished = onFinished,
        onError = { _, e -> main.post { result.error("", e.message, e) } },
    )

    /**
     * Serializes the result to JSON and posts the success to the main thread.
     */
    private fun reply(result: Result, res: EpsonEposPrinterResult) {
        main.post { result.success(res.toJSON()) }
    }

    /** Answers the printers found within the timeout (ms); each is also sent as it is found. */
    private fun discover(timeout: Int, result: Result) {
        val printers = mutableListOf<Printer>()
        Discovery.start(context, FilterOption()) { device ->
            val printer = device.toPrinter()
            printers.add(printer)
            main.post { callbacks.invokeMethod("onDiscovery", printer.toJSON()) }
        }
        // Discovery stops after the timeout (5000 ms when none is given), and the answer then
        // holds every printer found so far as a JSON array.
        main.postDelayed({
            Discovery.stop()
            result.success(Gson().toJson(printers))
        }, timeout.toLong())
    }
}

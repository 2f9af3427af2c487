/*
 * Simulates the devices the hardware plug-in uses and handles their console commands. init sets
 * the device's starting features. The first command that reaches run also installs Dart-side
 * handlers for the BiometricsCallbacks channels, so the plug-in's callbacks are printed and
 * answered. USB connections the app opens are tracked in UsbManagerWithConnections, and barcode
 * writes its reports into them. pigeon calls reach host APIs through Console.send, encoded with
 * each API's own codec.
 */
package cloud.soltatix.start

import android.Manifest
import android.app.Presentation
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.view.View
import android.view.ViewGroup
import cloud.soltatix.pigeon.BiometricsApi
import cloud.soltatix.pigeon.BiometricsCallbacks
import cloud.soltatix.pigeon.toolbox.ToolboxApi
import com.digitalpersona.uareu.Reader
import com.epson.epos2.discovery.Discovery
import com.epson.epos2.printer.Printer
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.scanner.IScanInterface
import io.flutter.embedding.android.FlutterView
import io.flutter.plugin.common.MessageCodec
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowInstrumentation
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.nio.ByteBuffer

/**
 * The hardware plug-in's devices and its Pigeon APIs, as the person at the device and the Dart side
 * use them. The device starts as a POS terminal with Bluetooth (on) and USB host, and with no Sunmi
 * services and no Bluetooth permission granted.
 */
class HardwareCommands(console: Console) : Commands(console) {
    private val app get() = RuntimeEnvironment.getApplication()
    private val usbManager get() = shadowOf(app.getSystemService(UsbManager::class.java))
    /**
     * Byte arrays of up to 64 bytes print as number lists; longer ones print only their size, such
     * as bytes(512).
     */
    private val gson = GsonBuilder().registerTypeAdapter(ByteArray::class.java, JsonSerializer<ByteArray> { bytes, _, context ->
        if (bytes.size <= 64) context.serialize(bytes.toList()) else JsonPrimitive("bytes(${bytes.size})")
    }).create()
    /**
     * Numbers the device paths: the first attach gets /dev/bus/usb/001/001, the next 002. It is
     * never decreased, so a path is not reused after a detach.
     */
    private var usbDevices = 0
    private var callbacksListened = false

    init {
        // connections is shared across instances, so it is cleared to give each new console no
        // open USB devices.
        UsbManagerWithConnections.connections.clear()
        // Binding to the scanner service fails until sunmi on removes this action from the
        // unbindable actions.
        shadowOf(app).declareActionUnbindable(SUNMI_SCANNER)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_USB_HOST, true)
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
    }

    override fun run(name: String, rest: String): Boolean {
        // Unlike the other parts, this splits on all whitespace. finger and pigeon use rest
        // instead, which keeps their spacing and JSON.
        val args = rest.split(Regex("\\s+")).filter { it.isNotEmpty() }
        // Deferred to the first command because init runs before the console's activity is set,
        // when console.engine cannot be read yet.
        if (!callbacksListened) listenToCallbacks()
        when (name) {
            "usb" -> usb(args)
            "sunmi" -> sunmi(args)
            "epson" -> epson(args)
            "finger" -> Reader.putFinger(rest).also { console.print("finger $rest on the reader") }
            "display" -> display(args)
            "bluetooth" -> {
                // Anything but on turns the adapter off; a missing word throws.
                shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(args[0] == "on")
                // as Android announces the adapter's new state
                val state = if (args[0] == "on") BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF
                app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
            }
            "permission" -> permission(args)
            "pigeon" -> pigeon(rest)
            else -> return false
        }
        return true
    }

    /**
     * Integer.decode reads decimal, 0x hexadecimal and leading-zero octal: 0x1F and 31 are equal,
     * and 010 is read as 8.
     */
    private fun number(text: String) = Integer.decode(text)

    private fun usb(args: List<String>) {
        when (args.getOrNull(0)) {
            "attach" -> {
                // The words after vid and pid form the product name; if there are none, the name
                // is USB device.
                val device = usbDevice(number(args[1]), number(args[2]), args.drop(3).joinToString(" ").ifEmpty { "USB device" })
                // The true argument gives the app permission for the device at once, so it can
                // open it without asking.
                usbManager.addOrUpdateUsbDevice(device, true)
                app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
                console.print("attached ${device.deviceName}")
            }
            "detach" -> {
                // first throws when no attached device matches, and the console prints that as a
                // failure.
                val device = app.getSystemService(UsbManager::class.java).deviceList.values
                    .first { it.vendorId == number(args[1]) && it.productId == number(args[2]) }
                usbManager.removeUsbDevice(device)
                // Removed from the tracked connections, so barcode no longer writes to a detached
                // device.
                UsbManagerWithConnections.connections.remove(device.deviceName)
                app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
                console.print("detached ${device.deviceName}")
            }
            "barcode" -> {
                val code = args.drop(1).joinToString(" ")
                val connections = UsbManagerWithConnections.connections.values
                if (connections.isEmpty()) console.print("no USB device is open")
                // Every open connection gets the same report. With none open, only the note is
                // printed, and the wait still runs.
                connections.forEach { sendHidReport(it, hidPosReport(code)) }
                // the reader takes the report on a background thread, within a second
                console.waitFor(1100)
            }
            else -> throw IllegalArgumentException("usage: usb attach <vid> <pid> [product] | usb detach <vid> <pid> | usb barcode <code>")
        }
    }

    /** A device with one HID interface that reports on an interrupt IN endpoint, as HID-POS scanners do. */
    private fun usbDevice(vendorId: Int, productId: Int, product: String): UsbDevice {
        // Uses endpoint address 0x81 (IN, number 1) with interrupt transfers, HID_REPORT_SIZE-byte
        // packets and interval 1.
        val endpoint = UsbEndpoint(UsbConstants.USB_DIR_IN or 1, UsbConstants.USB_ENDPOINT_XFER_INT, HID_REPORT_SIZE, 1)
        val hid = UsbInterface(0, 0, product, UsbConstants.USB_CLASS_HID, 0, 0).apply { setEndpoints(arrayOf(endpoint)) }
        val configuration = UsbConfiguration(1, product, 0x80, 100).apply { setInterfaces(arrayOf(hid)) }
        // The serial is built from the ids in hex: vendor 0x1F and product 0x20 give SN001F0020,
        // so two devices with the same ids share a serial.
        val serial = "SN%04X%04X".format(vendorId, productId)
        val name = "/dev/bus/usb/001/%03d".format(++usbDevices)
        return UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "Maker %04x".format(vendorId), product, "1.0",
            arrayOf(configuration), serial, false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() {
                // The same serial is returned whatever package asks.
                override fun getSerial(packageName: String?) = serial
            })
    }

    /** A HID-POS input report: report id, code length, the code, and the symbology at byte 62. */
    private fun hidPosReport(code: String) = ByteArray(HID_REPORT_SIZE).also { report ->
        val bytes = code.toByteArray().take(60)
        report[0] = 2
        report[1] = bytes.size.toByte()
        bytes.forEachIndexed { i, b -> report[2 + i] = b }
        report[62] = 0x0D
    }

    private fun sendHidReport(connection: UsbDeviceConnection, report: ByteArray) {
        // the reader queues its next request right after it took the last one (later on a busy machine)
        repeat(500) {
            try {
                shadowOf(connection).writeIncomingData(report)
                // Returns on the first accepted write, so the not being read message appears only
                // after every try failed.
                return
            } catch (e: IllegalStateException) {
                Thread.sleep(20)
            }
        }
        console.print("the USB device is not being read")
    }

    private fun sunmi(args: List<String>) {
        when (args.getOrNull(0)) {
            "on" -> {
                // Marks the printer service present and makes the scanner bindable. Its binder
                // prints each scan and stop call the app makes; sunmi scan then broadcasts a code
                // with the rest of the words as data.
                InnerPrinterManager.setPresent(true)
                Shadow.extract<ShadowInstrumentation>(ShadowInstrumentation.getInstrumentation()).unbindableActions.remove(SUNMI_SCANNER)
                val scanner = object : IScanInterface.Stub() {
                    override fun scan() = console.print("[sunmi scanner] scan")
                    override fun stop() = console.print("[sunmi scanner] stop")
                }
                // Robolectric hands the app this binder only for an intent matching this package
                // and action.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    Intent().setPackage("com.sunmi.scanner").setAction(SUNMI_SCANNER),
                    ComponentName("com.sunmi.scanner", "com.sunmi.scanner.ScannerService"), scanner)
                console.print("Sunmi printer and scanner services present")
            }
            "scan" -> app.sendBroadcast(Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", args.drop(1).joinToString(" ")))
            else -> throw IllegalArgumentException("usage: sunmi on | sunmi scan <code>")
        }
    }

    private fun epson(args: List<String>) {
        when (args.getOrNull(0)) {
            "printer" -> Discovery.addDevice(args[1], args.drop(2).joinToString(" "))
            "status" -> Printer.setStatusValue(args[1], number(args[2]))
            "setting" -> Printer.setSettingValue(number(args[1]), number(args[2]))
            else -> throw IllegalArgumentException("usage: epson printer <target> <name> | epson status <field> <value> | epson setting <type> <value>")
        }
    }

    private fun display(args: List<String>) {
        if (args.firstOrNull() == "add") {
            // Adds a display with no qualifiers and prints the id that Robolectric gave it.
            console.print("display ${ShadowDisplayManager.addDisplay("")} added")
            return
        }
        // Without add, lists every display, then each showing Presentation with the Dart
        // entrypoint of the first Flutter view in its window.
        app.getSystemService(DisplayManager::class.java).displays.forEachIndexed { index, display ->
            console.print("display $index: id ${display.displayId}, ${display.name}")
        }
        ShadowDialog.getShownDialogs().filterIsInstance<Presentation>().filter { it.isShowing }.forEach { presentation ->
            val engine = flutterViews(presentation.window!!.decorView).firstOrNull()?.attachedFlutterEngine
            // no engine means the window has no FlutterView, or its first one has no engine
            // attached.
            console.print("presentation on display ${presentation.display.displayId}: ${engine?.dartExecutor?.entrypoint ?: "no engine"}")
        }
    }

    /**
     * Walks the view tree depth first, so views are found in child order.
     */
    private fun flutterViews(view: View): List<FlutterView> = when (view) {
        is FlutterView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { flutterViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun permission(args: List<String>) {
        // Only the suffix is given: permission grant BLUETOOTH_CONNECT grants
        // android.permission.BLUETOOTH_CONNECT.
        val permission = "android.permission." + args[1]
        when (args[0]) {
            "grant" -> shadowOf(app).grantPermissions(permission)
            "revoke" -> shadowOf(app).denyPermissions(permission)
            else -> throw IllegalArgumentException("usage: permission grant|revoke <NAME>")
        }
    }

    /** Calls a Pigeon host API method as Dart does: the JSON is the argument (a list of them if several). */
    private fun pigeon(rest: String) {
        val parts = rest.split(Regex("\\s+"), limit = 2)
        // The first word splits at its first dot into API and method; a word without a dot throws
        // when destructured.
        val (api, methodName) = parts[0].split('.', limit = 2)
        val (type, codec) = PIGEON_APIS[api] ?: throw IllegalArgumentException("no Pigeon API $api")
        // Methods are matched by name only, so among overloads the first one found is used.
        val method = type.methods.firstOrNull { it.name == methodName } ?: throw IllegalArgumentException("no method $api.$methodName")
        val types = arguments(method)
        val json = parts.getOrNull(1)?.let { JsonParser.parseString(it) }
        // With no parameters the JSON is ignored, and with one parameter the whole JSON is its
        // value. With several, the JSON must be an array holding one element per parameter in
        // order.
        val values = when {
            types.isEmpty() -> emptyList()
            types.size == 1 -> listOf(json)
            else -> json!!.asJsonArray.toList()
        }
        // zip stops at the shorter list, so extra array elements are dropped; Gson converts each
        // element to its parameter's generic type.
        val args = types.zip(values) { t, v -> gson.fromJson<Any?>(v, t) }
        console.send("$PIGEON.$api.$methodName", methodName, codec.encodeMessage(args)) { reply -> pigeonReply(codec, reply) }
    }

    /** The method's parameter types less the callback of an asynchronous method. */
    private fun arguments(method: Method) =
        method.genericParameterTypes.filter { (if (it is ParameterizedType) it.rawType else it) != Function1::class.java }

    private fun pigeonReply(codec: MessageCodec<Any?>, reply: ByteBuffer?): String {
        // A reply of two or more elements is an error, whose first two elements are printed. A
        // null or non-list reply prints no answer.
        val list = codec.decodeMessage(reply) as? List<*> ?: return "no answer"
        return if (list.size > 1) "error ${list[0]}: ${list[1]}" else "-> " + gson.toJson(list.firstOrNull())
    }

    /** Prints each message the plug-in sends to Dart's Pigeon Flutter APIs, and answers it as Dart does. */
    private fun listenToCallbacks() {
        callbacksListened = true
        val codec = BiometricsCallbacks.codec
        // Only non-synthetic methods with two parameters get a handler; methods with any other
        // parameter count get none.
        BiometricsCallbacks::class.java.declaredMethods.filter { it.parameterCount == 2 && !it.isSynthetic }.forEach { method ->
            console.engine.dartExecutor.setDartMessageHandler("$PIGEON.BiometricsCallbacks.${method.name}") { message, reply ->
                val args = codec.decodeMessage(message) as List<*>
                console.print("pigeon <- BiometricsCallbacks.${method.name} " + args.joinToString(", ") { gson.toJson(it) })
                // An empty list has no error entries, so the plug-in's callback completes as a
                // success.
                reply.reply(codec.encodeMessage(emptyList<Any?>()))
            }
        }
    }

    companion object {
        /** The Dart package named in the Pigeon channels. */
        const val PIGEON = "dev.flutter.pigeon.munch_hardware"
        /**
         * The scanner service's action, both for the unbindable list and for the bind intent in
         * sunmi on.
         */
        private const val SUNMI_SCANNER = "com.sunmi.scanner.IScanInterface"
        /**
         * Serves as both the endpoint's packet size and the report length, so each report fills
         * exactly one packet.
         */
        private const val HID_REPORT_SIZE = 64
        /**
         * Maps the API name typed after pigeon to its host interface, searched by reflection, and
         * to the codec for its messages.
         */
        private val PIGEON_APIS = mapOf(
            "BiometricsApi" to (BiometricsApi::class.java to BiometricsApi.codec),
            "ToolboxApi" to (ToolboxApi::class.java to ToolboxApi.codec),
        )
    }
}

/*
 * Collects barcodes from a USB HID scanner and a built-in Sunmi scanner and forwards them to
 * Flutter event channels. setup opens both sources, and both send their scans to
 * onBarcodeReceived. USB attach and detach events go out as Gson JSON. setupEventChannels creates
 * the channels, and until it runs every emit is skipped because the helpers are null.
 */
package cloud.soltatix.scan.usb

import android.content.Context
import cloud.soltatix.hardware.ChannelDefinitions
import cloud.soltatix.scan.builtin.SunmiBuiltinScanner
import cloud.soltatix.util.EventChannelHelper
import com.google.gson.Gson
import io.flutter.plugin.common.BinaryMessenger
import timber.log.Timber

class ScannerController {
    /**
     * Passed to the USB scanner; close() stops whatever read loops are registered in it.
     */
    private val readerPool: ReaderPool = ReaderPool()
    var scannerUsb: UsbHidPosScanner? = null
    var scanner: SunmiBuiltinScanner? = null
    private var barcodeEvent: EventChannelHelper? = null
    private var usbDeviceAttachedEvent: EventChannelHelper? = null
    private var usbDeviceDetachedEvent: EventChannelHelper? = null

    fun setup(context: Context) {
        setupUsb(context)
        setupBuiltinScanner(context)
    }

    fun close(context: Context) {
        // each source is closed once: a close after deinit finds none
        scannerUsb?.close()
        scannerUsb = null
        readerPool.close()
        scanner?.deinit(context)
        scanner = null
        barcodeEvent?.close()
        usbDeviceAttachedEvent?.close()
        usbDeviceDetachedEvent?.close()
    }


    private fun setupUsb(context: Context) {
        val scanner = UsbHidPosScanner(
            context,
            readerPool,
            ::onBarcodeReceived,
            ::onDeviceAttached,
            ::onDeviceDetached,
            { Timber.e(it) })
        scannerUsb = scanner

        // Opening runs after scannerUsb is set, so a close() during or after setup can still reach
        // the scanner.
        scanner.openAllDevices()
    }

    private fun setupBuiltinScanner(context: Context) {
        scanner = SunmiBuiltinScanner()
        scanner?.init(context, ::onBarcodeReceived)
    }

    internal fun onBarcodeReceived(barcode: Barcode) {
        barcodeEvent?.emit(barcode.code)
    }

    internal fun onDeviceAttached(usb: Device) {
        // Gson serializes the whole Device by reflection, so its field names become the JSON keys
        // that Flutter receives.
        val usbJson = Gson().toJson(usb)
        usbDeviceAttachedEvent?.emit(usbJson)
    }

    internal fun onDeviceDetached(usb: Device) {
        val usbJson = Gson().toJson(usb)
        usbDeviceDetachedEvent?.emit(usbJson)
    }

    fun setupEventChannels(messenger: BinaryMessenger) {
        barcodeEvent = EventChannelHelper(messenger, ChannelDefinitions.Scan.Events)
        usbDeviceAttachedEvent = EventChannelHelper(messenger, ChannelDefinitions.Scan.UsbDeviceAttached)
        usbDeviceDetachedEvent = EventChannelHelper(messenger, ChannelDefinitions.Scan.UsbDeviceDetached)
    }
}

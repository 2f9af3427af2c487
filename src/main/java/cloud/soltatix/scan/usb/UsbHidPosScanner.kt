package cloud.soltatix.scan.usb

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import cloud.soltatix.util.UsbHelper
import timber.log.Timber

/**
 * USB barcode scanner receiver for devices operating in USB HID PoS mode.
 *
 * Supported devices are read in the background through [readerPool].
 * All barcodes detected on all devices sent as an event through [onBarcodeReceived].
 * Barcode parsing is not performed here.
 */
class UsbHidPosScanner(
	private val context: Context, // context - for registering/unregistering receivers
	private val readerPool: ReaderPool,
	private val onBarcodeReceived: (Barcode) -> Unit,
	private val onDeviceAttached: (Device) -> Unit,
	private val onDeviceDetached: (Device) -> Unit,
	private val onError: (Exception) -> Unit,
) {
	companion object {
		private const val TAG = "MUNCH_SCAN_HID_POS"
		private const val ACTION_USB_SCANNER_PERMISSION = "cloud.soltatix.USB_SCANNER_PERMISSION"
	}

	private val usbManager: UsbManager =
		context.applicationContext.getSystemService(Context.USB_SERVICE) as UsbManager
	private val usbHelper =
		UsbHelper(
			tag = "ScannerUsb",
			context = context,
			actionUsbPermission = ACTION_USB_SCANNER_PERMISSION,
			deviceFilter = { device ->
				val isValidDevice =
					device.isSupported() || device.requiresConfiguration
				Timber.tag(TAG).d("deviceFilter: ${device.describe}: $isValidDevice")
				isValidDevice
			},
			{ device, _ ->
				prepareAndSetupDevice(device)
				// The filter also admits devices that still need configuration, so they are
				// reported as attached even though setup skips them.
				onDeviceAttached(device.toDevice(usbManager))
			},
			{ device ->
				prepareAndSetupDevice(device)
				onDeviceAttached(device.toDevice(usbManager))
			},
			{ device ->
				onDeviceDetached(device.toDevice(usbManager))
			}
		)

	fun close() {
		usbHelper.unregisterReceivers()
	}

	/**
	 * Returns connected devices from recognized vendors
	 */
	fun getUsbDevices(): Sequence<Device> = sequence {
		for (item in usbManager.deviceList.values) {
			if (!item.isVendorRecognized()) continue
			yield(item.toDevice(usbManager))
		}
	}

	/**
	 * Attempts to find and connect to all known and connected USB scanner devices
	 */
	fun openAllDevices() {
		// Every device is passed on, and unsupported ones are filtered out inside
		// prepareAndSetupDevice.
		usbManager.deviceList.values.forEach {
			prepareAndSetupDevice(it)
		}
	}

	/**
	 * Attempts to connect to a [device].
	 * The device is prepared for reading if its supported and permission is granted.
	 */
	@Synchronized
	fun prepareAndSetupDevice(device: UsbDevice) {
		// Setup waits until the device no longer needs configuration and reports as supported.
		if (device.requiresConfiguration) return // don't do anything until its configured
		if (!device.isSupported()) return

		// Without permission nothing is opened, so setup must run again once permission is
		// granted.
		if (!usbManager.hasPermission(device)) {
			usbHelper.requestPermission(device)
			return
		}

		// we're only interested in the interface (Required) and endpoint used for reading (barcodes)
		device.findDeviceEndpoint(isInterfaceOk = { i ->
			i.interfaceClass == UsbConstants.USB_CLASS_HID
		}, isEndpointOk = { e ->
			e.direction == UsbConstants.USB_DIR_IN && e.type == UsbConstants.USB_ENDPOINT_XFER_INT
		}) { usbInterface, usbEndpoint ->
			val connection = usbManager.openDevice(device) // this is per endpoint
			if (connection == null) {
				onError(Exception("Could not open device"))
				return@findDeviceEndpoint
			}

			// Passing true lets the platform detach the kernel driver from the interface so this
			// connection can read from it.
			if (!connection.claimInterface(usbInterface, true)) {
				onError(Exception("Unable to claim device interface"))
				return@findDeviceEndpoint
			}

			// The flag makes closeInterface run once, so the reader pool may call it repeatedly
			// without releasing or closing twice.
			var closed = false
			fun closeInterface() {
				if (closed) return
				closed = true
				if (connection.releaseInterface(usbInterface)) {
					Timber.tag(TAG).d("Released device interface") // device released
				} else {
					Timber.tag(TAG).d("Unable to release device interface")
				}
				connection.close() // close our connection
			}

			// Each matching IN interrupt endpoint gets its own connection and background reader.
			readerPool.readAllInBackground(
				onBarcodeReceived = onBarcodeReceived,
				usbEndpoint = usbEndpoint,
				conn = connection,
				close = ::closeInterface,
				onError = onError
			)
		}
	}
}

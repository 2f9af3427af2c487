/*
 * Turns a UsbDevice into a Device record, finds matching interface and endpoint pairs, and reads
 * from an endpoint either by queuing a UsbRequest or by a timed bulk transfer. Both read helpers
 * report failure by throwing IOException.
 */
package cloud.soltatix.scan.usb

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import android.os.Build
import java.io.IOException
import java.nio.ByteBuffer

fun UsbDevice.toDevice(usbManager: UsbManager): Device {
	val hasPermission = this@toDevice.let(usbManager::hasPermission)
	// On Android Q and later, reading serialNumber without permission throws SecurityException, so
	// the serial is left empty there.
	val s = if (!hasPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) "" else this.serialNumber ?: ""
	return Device(
		vendorId = vendorId,
		productId = productId,
		deviceName = this.deviceName,
		productName = this.productName ?: "",
		manufacturerName = this.manufacturerName ?: "",
		hasPermissions = hasPermission,
		vendorIsRecognized = this.isVendorRecognized(),
		productIsSupported = this.isSupported(),
		requiresConfig = this.requiresConfiguration,
		serialNumber = s
	)
}

val UsbDevice.describe: String
	get() {
		return "UsbDevice vid:$vendorId,pid:$productId,name:'$productName', config required:$requiresConfiguration"
	}

fun UsbDevice.findDeviceEndpoint(
	isInterfaceOk: (UsbInterface) -> Boolean,
	isEndpointOk: (UsbEndpoint) -> Boolean,
	endpointFound: (UsbInterface, UsbEndpoint) -> Unit,
) {
	// Every matching pair is reported, so a device with two matching endpoints invokes
	// endpointFound twice.
	for (i in 0 until interfaceCount) {
		val ui = getInterface(i)
		if (!isInterfaceOk(ui)) continue
		for (e in 0 until ui.endpointCount) {
			val endpoint = ui.getEndpoint(e)
			if (!isEndpointOk(endpoint)) continue
			endpointFound(ui, endpoint)
		}
	}
}

/**
 * Queues a single read request on [usbEndpoint] and waits for it.
 * [onRead] is called if any data was read; returns true unless an [IOException] is thrown.
 */
@Throws(IOException::class)
fun UsbDeviceConnection.queueRequestReadAndWait(
	usbEndpoint: UsbEndpoint,
	onRead: (ByteArray) -> Unit,
): Boolean {
	val request = UsbRequest()
	try {
		if (!request.initialize(this, usbEndpoint)) throw IOException("error initializing request")

		val bytes = ByteArray(usbEndpoint.maxPacketSize)
		val buffer = ByteBuffer.wrap(bytes)
		// The single-argument queue(ByteBuffer) exists only from Android O; older versions need
		// the explicit length.
		if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				!request.queue(buffer)
			else
				!request.queue(
					buffer,
					buffer.capacity()
				)
		) throw IOException("could not queue request")

		// requestWait returns whichever queued request on this connection completes first; the
		// result is not compared with request.
		if (requestWait() == null) {
			// requestWait returned null so something went wrong
			throw IOException("requestWait returned null")
		}
		// Position advances by the number of bytes received, so zero means an empty transfer;
		// onRead still gets the whole array.
		if (buffer.position() > 0) {
			onRead(bytes)
		}
		return true
	} finally {
		request.close()
	}
}

@Throws(IOException::class)
fun UsbDeviceConnection.read(
	usbEndpoint: UsbEndpoint,
	timeoutMs: Int = 1000,
	minCutoffMs: Int = 100,
	onRead: (ByteArray) -> Unit,
): Boolean {
	val bytes = ByteArray(usbEndpoint.maxPacketSize)


	val time = System.currentTimeMillis()
	// read "bytes" from endpoint
	val bulkTransfer =
		bulkTransfer(usbEndpoint, bytes, bytes.size, timeoutMs)
	val duration = System.currentTimeMillis() - time
	// A -1 that comes back within minCutoffMs (say 40 ms with the default 100) counts as a
	// disconnect, while a -1 after about timeoutMs is an idle timeout.
	if (fileDescriptor == -1 || (bulkTransfer == -1 && duration <= minCutoffMs)) {
		// probably device disconnected
		throw IOException("End Of File (EOF)")
	}
	return when {
		// A timeout returns true without calling onRead, so the caller can keep polling.
		bulkTransfer == -1 -> true
		else -> {
			onRead(bytes)
			true
		}
	}
}

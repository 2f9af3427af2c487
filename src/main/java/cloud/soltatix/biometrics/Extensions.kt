/*
 * Helpers that connect the UareU fingerprint SDK to the Pigeon types exchanged with Flutter.
 * getReaders builds a populated reader collection, and getReader passes its first entry to a
 * callback. Other helpers turn capture results into labels, expand grayscale image bytes into
 * four-byte pixels, and map SDK capability and description records onto Pigeon value objects.
 * Template bytes are imported as ANSI 378-2004 FMDs. Exceptions become FlutterError results coded
 * HARDWARE_ERROR after being logged.
 */
package cloud.soltatix.biometrics

import android.content.Context

import cloud.soltatix.pigeon.FlutterError
import cloud.soltatix.pigeon.FmdContainer
import cloud.soltatix.pigeon.IdentificationReq
import cloud.soltatix.pigeon.ReaderCapabilities
import cloud.soltatix.pigeon.ReaderSpecifications

import com.digitalpersona.uareu.Fmd
import com.digitalpersona.uareu.Reader
import com.digitalpersona.uareu.ReaderCollection
import com.digitalpersona.uareu.UareUException
import com.digitalpersona.uareu.UareUGlobal

import java.io.IOException

import kotlin.Result

import timber.log.Timber

@Throws(UareUException::class)
fun Context.getReader(gotReader: (Reader) -> Unit) {
    val readers = this.getReaders()
    // An empty collection raises a plain Exception rather than a UareUException. Only index 0 is
    // ever handed to the callback.
    if (readers.isEmpty()) { throw Exception("no readers") }
    val reader: Reader = readers[0]
    gotReader(reader)
}

@Throws(UareUException::class)
fun Context.getReaders(): ReaderCollection {
    val readers = UareUGlobal.GetReaderCollection(this)
    // The collection is returned after GetReaders has been called on it, so getReader can read its
    // size and index into it directly.
    readers.GetReaders()
    return readers
}

fun Reader.getFirstDPI(): Int {
    // GetCapabilities returns null before the reader is initialized. The first entry in
    // resolutions is the one returned.
    val capabilities = GetCapabilities()
        ?: throw Exception("Cannot get reader capabilities - it has not been initialized yet")
    return capabilities.resolutions[0]
}

fun Reader.CaptureQuality.getAsString(): String {
    // A quality with no branch here falls back to the generic error text.
    return when (this) {
        Reader.CaptureQuality.FAKE_FINGER -> "Fake finger"
        Reader.CaptureQuality.NO_FINGER -> "No finger"
        Reader.CaptureQuality.CANCELED -> "Capture cancelled"
        Reader.CaptureQuality.TIMED_OUT -> "Capture timed out"
        Reader.CaptureQuality.FINGER_TOO_LEFT -> "Finger too left"
        Reader.CaptureQuality.FINGER_TOO_RIGHT -> "Finger too right"
        Reader.CaptureQuality.FINGER_TOO_HIGH -> "Finger too high"
        Reader.CaptureQuality.FINGER_TOO_LOW -> "Finger too low"
        Reader.CaptureQuality.FINGER_OFF_CENTER -> "Finger off center"
        Reader.CaptureQuality.SCAN_SKEWED -> "Scan skewed"
        Reader.CaptureQuality.SCAN_TOO_SHORT -> "Scan too short"
        Reader.CaptureQuality.SCAN_TOO_LONG -> "Scan too long"
        Reader.CaptureQuality.SCAN_TOO_SLOW -> "Scan too slow"
        Reader.CaptureQuality.SCAN_TOO_FAST -> "Scan too fast"
        Reader.CaptureQuality.SCAN_WRONG_DIRECTION -> "Wrong direction"
        Reader.CaptureQuality.READER_DIRTY -> "Reader dirty"
        Reader.CaptureQuality.GOOD -> "Image acquired"
        else -> "An error occurred"
    }
}

// Expands 8-bit grayscale pixels into opaque 4-byte pixels
@Synchronized
fun ByteArray.getBitmapData(): ByteArray {
    // Each source byte becomes four. For input [0x40] the output is [0x40, 0x40, 0x40, 0xFF]: the
    // gray level fills three channels and the last byte is alpha.
    val bmpData = ByteArray(this.size * 4)

    for (i in this.indices) {
        val p = i * 4
        val data = this[i]
        bmpData[p + 2] = data
        bmpData[p + 1] = data
        bmpData[p] = data
        // The fourth byte is always 0xFF, so every pixel is fully opaque.
        bmpData[p + 3] = 0xFF.toByte()
    }

    return bmpData
}

fun Reader.Capabilities.getAsReaderCapabilities(): ReaderCapabilities {
    return ReaderCapabilities(
        canCapture = this.can_capture,
        canStream = this.can_stream,
        canExtractFeatures = this.can_extract_features,
        canMatch = this.can_match,
        canIdentify = this.can_identify,
        hasFingerprintStorage = this.has_fingerprint_storage,
        indicatorType = this.indicator_type.toLong(),
        hasPowerManagement = this.has_power_management,
        hasCalibration = this.has_calibration,
        pivCompliant = this.piv_compliant
    )
}

fun Reader.Description.getAsReaderSpecifications(): ReaderSpecifications {
    // Id numbers are widened to Long, and versions are joined as major.minor.maintenance, for
    // example 1.2.3.
    return ReaderSpecifications(
        productId = this.id.product_id.toLong(),
        productName = this.id.product_name,
        vendorId = this.id.vendor_id.toLong(),
        vendorName = this.id.vendor_name,
        firmwareVersion = "${this.version.firmware_version.major}.${this.version.firmware_version.minor}.${this.version.firmware_version.maintenance}",
        hardwareVersion = "${this.version.hardware_version.major}.${this.version.hardware_version.minor}.${this.version.hardware_version.maintenance}",
    )
}

/**
 * Masking with 0xff makes negative bytes positive before the hex conversion, so byte -1 gives ff.
 * Padding keeps every byte at two digits.
 */
@Throws(IOException::class)
fun ByteArray.toHexString() =
    this.joinToString("") { it.toInt().and(0xff).toString(16).padStart(2, '0') }

@Throws(IOException::class)
fun ByteArray.toKotlinArray(): String {
    // The result looks like [0x0a, 0xff], with the default comma-and-space separator.
    return this.joinToString(prefix = "[", postfix = "]") { "0x%02x".format(it) }
}

/**
 * toByte keeps only the low 8 bits, so 255 becomes -1 and 256 becomes 0.
 */
fun byteArrayOfInts(vararg elements: Int): ByteArray = ByteArray(elements.size) { pos -> elements[pos].toByte() }

@Throws(UareUException::class)
fun ByteArray.toFmd(): Fmd {
    return UareUGlobal.GetImporter().ImportFmd(
        this, Fmd.Format.ANSI_378_2004, Fmd.Format.ANSI_378_2004
    )
}

fun List<Int>.toByteArray(): ByteArray {
    // Each Int is truncated to its low 8 bits, as in byteArrayOfInts.
    return this.map { it.toByte() }.toByteArray()
}

@Throws(UareUException::class)
fun IdentificationReq.getAsFmdArray(): List<Fmd> {
    // A null entry, a null fmd or null data is skipped, so the list can be shorter than
    // fingerprints. A failed import throws and aborts the whole conversion.
    return this.fingerprints.mapNotNull { it?.fmd?.data?.toFmd() }
}

fun Exception.getAsFlutterError(): FlutterError {
    // A UareUException is described by its toString, and other exceptions by their message.
    return when (this) {
        is UareUException -> FlutterError(
            "HARDWARE_ERROR",
            this.toString(),
            this.stackTrace.toString()
        )
        else -> FlutterError("HARDWARE_ERROR", this.message, this.stackTrace.toString())
    }
}

fun <T> Exception.asFlutterErrorResult(): Result<T> {
    // The error is logged under the HARDWARE_ERROR tag before being wrapped. The type parameter
    // lets this serve any Result type.
    Timber.tag("HARDWARE_ERROR").e(this)
    return Result.failure(this.getAsFlutterError())
}

fun Fmd.getAsFmdContainer(): FmdContainer {
    return FmdContainer(data = this.data)
}

/*
 * Provides helpers around the Epson ePOS2 printer SDK. It maps series names to integer codes and
 * decodes base64 images into bitmaps. It also forwards printer-setting queries to a plain callback
 * and turns a PrinterStatusInfo snapshot into a list of StatusError entries. checkStatus runs
 * errors() once and wraps the result in a Status. The log helpers write the same snapshot both as
 * a debug line and as JSON built from asMap.
 */
package cloud.soltatix.print.epson_epos

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log

import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.google.gson.Gson

import timber.log.Timber

val EpsonSeriesMap = mapOf(
    "TM_M10" to 0,
    "TM_M30" to 1,
    "TM_P20" to 2,
    "TM_P60" to 3,
    "TM_P60II" to 4,
    "TM_P80" to 5,
    "TM_T20" to 6,
    "TM_T60" to 7,
    "TM_T70" to 8,
    "TM_T81" to 9,
    "TM_T82" to 10,
    "TM_T83" to 11,
    "TM_T88" to 12,
    "TM_T90" to 13,
    "TM_T90KP" to 14,
    "TM_U220" to 15,
    "TM_U330" to 16,
    "TM_L90" to 17,
    "TM_H6000" to 18,
    "TM_T83III" to 19,
    "TM_T100" to 20,
    "TM_M30II" to 22,
    "TS_100" to 23,
    "TM_M50" to 24,
    "TM_T88VII" to 25,
    "TM_L90LFC" to 26,
    "EU_M30" to 27,
    "TM_L100" to 28,
    "TM_P20II" to 30,
    "TM_P80II" to 31,
    "TM_M30III" to 32,
)
/**
 * Unknown or misspelled names yield 0, which is also the value for "TM_M10", so a typo silently
 * selects that series.
 */
val String.seriesInt get() = EpsonSeriesMap[this] ?: 0
/**
 * Keys match the PrinterStatusInfo field names, so the JSON written by log can be read field by
 * field.
 */
val PrinterStatusInfo.asMap: Map<String, Int> get() = mapOf(
            "connection" to connection,
            "online" to online,
            "coverOpen" to coverOpen,
            "paper" to paper,
            "paperFeed" to paperFeed,
            "panelSwitch" to panelSwitch,
            "waitOnline" to waitOnline,
            "drawer" to drawer,
            "errorStatus" to errorStatus,
            "autoRecoverError" to autoRecoverError,
            "buzzer" to buzzer,
            "adapter" to adapter,
            "batteryLevel" to batteryLevel,
            "removalWaiting" to removalWaiting,
            "unrecoverError" to unrecoverError
        )

/**
 * BitmapFactory returns null when the bytes are not a decodable image, while Base64.decode throws
 * IllegalArgumentException on malformed input instead of returning null.
 */
fun convertBase64toBitmap(base64Str: String): Bitmap? {
    // decode the base64 string
    val decodedBytes: ByteArray = Base64.decode(
        base64Str,
        Base64.DEFAULT
    )
    return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
}
/**
 * The result arrives asynchronously through the listener, not as a return value, and the callback
 * receives the SDK's code, type and value unchanged.
 */
fun Printer.queryPrinterSetting(timeout: Int, type: Int, settings: (code: Int, type: Int, value: Int) -> Unit) {
    getPrinterSetting(timeout, type, OnGetPrinterSetting(settings).listener)
}
val Boolean.epsonBool get() = when (this) {
    true -> 1
    false -> 0
}

fun Status.log(tag: String) = status.log(tag)
val Printer.checkStatus get() = status.checkStatus
/**
 * The sequence is materialised once with toList so that isError and errors describe the same
 * evaluation, and isError is true exactly when at least one entry was produced.
 */
val PrinterStatusInfo.checkStatus: Status get() {
    val errors = errors().toList()
    return Status(this, errors.isNotEmpty(), errors)
}

/**
 * Each entry is rendered through StatusError.toString, giving text such as "error_cover_open:
 * ;\nerror_printer_offline: ", and an empty string when there are no errors.
 */
val PrinterStatusInfo.statusAsString: String get() = errors().joinToString(";\n")

fun PrinterStatusInfo.log(tag: String){
    Log.d(tag, "EPOS Connection: $connection online: $online cover: $coverOpen Paper: $paper ErrorSt: $errorStatus Battery Level: $batteryLevel, paperFeed: $paperFeed")
    Timber.tag(tag).i("EPOS %s", Gson().toJson(asMap))
}

/**
 * Checks run in a fixed order, so a single status can yield several entries. For example,
 * coverOpen 1 with paper 2 gives the cover-open entry first and then the paper-empty one.
 */
fun PrinterStatusInfo.errors(): Sequence<StatusError> = sequence {
    if(coverOpen == 1) {
        yield(StatusError("error_cover_open", ""))
    }

    if(online == 0) {
        yield(StatusError("error_printer_offline", ""))
    }
    if(connection == 0) {
        yield(StatusError("error_no_connection", ""))
    }

    if(paper == 2) {
        yield(StatusError("error_paper_empty", "The paper is empty, please check paper roll"))
    }

    // Either flag, or both together, produces just one entry.
    if(paperFeed == 1 || panelSwitch == 1) {
        yield(StatusError("error_paper_feed", ""))
    }

    when(errorStatus){
        1 -> yield(StatusError("error_mechanical", ""))
        2 -> yield(StatusError("error_auto_cutter", ""))
        3 -> yield(StatusError("error_unrecoverable", ""))
        // Any autoRecoverError outside 0–3 adds nothing here, and errorStatus values other than
        // 1–4 add no entry at all.
        4 -> {
            // every auto-recoverable error is reported under the same key
            when(autoRecoverError){
                0 -> yield(StatusError("error_auto_cutter", ""))
                1 -> yield(StatusError("error_auto_cutter", ""))
                2 -> yield(StatusError("error_auto_cutter", ""))
                3 -> yield(StatusError("error_auto_cutter", ""))
            }
        }
    }
}

/*
 * Drives a built-in printer through the SunmiPrinterService bound by InnerPrinterManager, turning
 * a list of PrintCommand objects into calls on that service. connectPrinterService must run first,
 * and its bind callback must arrive before printObject, because printObject throws while no
 * service is held. printObject opens a buffered transaction, sends each command through
 * executeCommand, and commits the buffer in a finally block. Most commands first call
 * applyModifier, which resets and sets text style with raw ESC bytes. Padding and separator
 * lengths come from the device model through getPaperWidth and getCharactersInLine.
 */
package cloud.soltatix.print.sunmi

import android.content.Context
import android.os.Build
import android.os.IBinder
import android.util.Log
import cloud.soltatix.print.models.Modifier
import cloud.soltatix.print.models.PrintCommand
import com.sunmi.peripheral.printer.InnerPrinterCallback
import com.sunmi.peripheral.printer.InnerPrinterException
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.InnerResultCallback
import com.sunmi.peripheral.printer.SunmiPrinterService
import java.util.ArrayList
import java.util.Locale
import timber.log.Timber

class SunmiPrinterHelper {

    /**
     * Non-null only between onConnected and onDisconnected; every print path checks it and fails
     * while it is null.
     */
    private var service: SunmiPrinterService? = null

    private val innerPrinterCallback = object : InnerPrinterCallback() {
        override fun onConnected(service: SunmiPrinterService) {
            this@SunmiPrinterHelper.service = service
        }

        override fun onDisconnected() {
            this@SunmiPrinterHelper.service = null
        }
    }

    /**
     * Returns true at once if a service is already held, otherwise the result of the bind request;
     * the service itself is set later and asynchronously in onConnected.
     */
    fun connectPrinterService(context: Context): Boolean {
        return service?.let {
            true
        } ?: InnerPrinterManager.getInstance().bindService(context, innerPrinterCallback)
    }

    fun disconnectPrinterService(context: Context) {
        // Unbinds only while a service is held; the field is cleared by onDisconnected, not here.
        service?.let {
            InnerPrinterManager.getInstance().unBindService(context, innerPrinterCallback)
        }
    }

    /**
     * Maps paper width to characters per line: 58 gives 32, 80 gives 38, and any other width falls
     * back to 32.
     */
    private fun getCharactersInLine(): Int {
        return when (getPaperWidth()) {
            58 -> 32
            80 -> 38
            else -> 32
        }
    }

    fun openDrawer(context: Context) {
        return printObject(context, listOf(PrintCommand(name = "opendrawer", data = null)))
    }

    @Throws(Exception::class)
    fun printObject(context: Context, commands: List<PrintCommand>?) {
        // A null commands list throws, while an empty list only logs and returns before the
        // printer buffer is entered.
        service?.let { s ->

            if (commands == null) {
                throw Exception("Commands is null!")
            }
            if (commands.isEmpty()) {
                Log.w(TAG, "WARNING, Empty print command object received!")
                return
            }

            // One callback instance is shared by every command and by the final buffer exit; its
            // results are only logged.
            val resultCallback = object : InnerResultCallback() {
                override fun onReturnString(result: String?) {
                }

                override fun onRaiseException(code: Int, msg: String) {
                    Log.i(TAG, "onRaiseException: $code, $msg")
                }

                override fun onPrintResult(code: Int, msg: String) {
                    Log.i(TAG, "onPrintResult: $code, $msg")
                }

                override fun onRunResult(isSuccess: Boolean) {
                    Log.i(TAG, "onRunResult: $isSuccess")
                }

                override fun asBinder(): IBinder? {
                    return null
                }
            }

            // Buffers all commands so they are committed together when
            // exitPrinterBufferWithCallback runs.
            s.enterPrinterBuffer(true)

            try {
                commands.forEach { command ->
                    try {
                        // Other exception types leave the loop at once, but the finally block
                        // still commits what was buffered.
                        executeCommand(command, s, resultCallback)
                    } catch (e: InnerPrinterException) {
                        Timber.tag(TAG).e(e)
                        // a single failing command is reported to the caller
                        if (commands.size == 1) throw e
                    }
                }
            } finally {
                // Commits the buffer even when an exception is rethrown, so commands already sent
                // are still printed.
                s.exitPrinterBufferWithCallback(true, resultCallback)
            }

        } ?: run {
            throw Exception("you must initialize the printer first")
        }
    }

    private fun executeCommand(command: PrintCommand, p: SunmiPrinterService, callback: InnerResultCallback) {
        val commandData = command.data
        // Names are lowercased with Locale.ROOT, so matching ignores case; an unmatched or null
        // name prints nothing.
        when (command.name?.lowercase(Locale.ROOT)) {
            "drawline" -> {
                val charactersEachLine = getCharactersInLine()

                commandData?.let {
                    // The separator is the command value repeated once per character in a line,
                    // e.g. "-" on 80 mm paper gives 38 dashes.
                    val line = repeat(commandData.value, charactersEachLine).trimIndent()
                    applyModifier(commandData.modifier, p, callback)
                    p.printText("$line", callback)
                }
            }
            "leftright" -> {
                command.columns?.let { columns ->
                    val first = columns[0]
                    val second = columns[1]

                    // Width is text length times font width, e.g. 38 characters per line, "Total"
                    // at width 1 and "12.50" at width 2 give 5 + 10 = 15, leaving 23 spaces of
                    // padding.
                    val lengthTakenByText = ((first.value.length
                        * (first.modifier?.fontWidth ?: 1))
                        + (second.value.length
                        * (second.modifier?.fontWidth ?: 1)))
                    val repeatCount = getCharactersInLine() - lengthTakenByText

                    Timber.tag(TAG).i("leftright %d, %d, %d", getCharactersInLine(), lengthTakenByText, repeatCount)

                    applyModifier(first.modifier, p, callback)
                    p.printText(first.value, callback)

                    // Padding is skipped when the texts fill or overflow the line, so the two
                    // values then print with no gap.
                    if (repeatCount > 0) p.printText(repeat(" ", repeatCount), callback)

                    applyModifier(second.modifier, p, callback)
                    p.printText("${second.value}\n", callback)
                }
            }
            "tablerow" -> {
                // Resets style to defaults, since table columns carry no per-column text style
                // here.
                applyModifier(null, p, callback)

                command.columns?.let { cols ->

                    // texts, column widths (percent) and column alignments
                    val arr = cols.foldIndexed(Triple(
                        ArrayList<String>(),
                        IntArray(cols.size),
                        IntArray(cols.size)
                    )) { index, acc, col ->
                        acc.first.add(col.value)
                        // Width is a fraction turned into a percent, e.g. 0.5 becomes 50; columns
                        // without a modifier keep width 0 and alignment 0 from the zeroed arrays.
                        col.modifier?.let { m ->
                            acc.second[index] = (m.width * 100).toInt()
                            acc.third[index] = m.alignColumn
                        }
                        acc
                    }

                    p.printColumnsString(arr.first.toTypedArray(), arr.second, arr.third, callback)
                }
            }
            "qrcode" -> {
                // Both data and options are required; if either is missing the QR code is skipped
                // silently, and barcode below follows the same rule.
                commandData?.let { qrCodeData ->
                    qrCodeData.options?.let { options ->
                        applyModifier(qrCodeData.modifier, p, callback)
                        p.printQRCode(qrCodeData.value, options.size, options.errorCorrectionAsInt, callback)
                    }
                }
            }
            "text" -> {
                commandData?.let {
                    applyModifier(commandData.modifier, p, callback)
                    p.printText("${commandData.value}", callback)
                }
            }
            "" -> {
                p.cutPaper(callback)
            }
            "newline" -> {
                p.printText("\r\n", callback)
            }
            "barcode" -> {
                commandData?.let { barcodeData ->
                    barcodeData.options?.let { options ->
                        applyModifier(barcodeData.modifier, p, callback)
                        p.printBarCode(barcodeData.value, 8, options.height, options.widthAsInt, options.textPosition, callback)
                    }
                }
            }
            "opendrawer" -> {
                // Sends the drawer pulse as raw bytes inside the same buffer as the other
                // commands.
                p.sendRAWData(ESCUtil.openDrawer(), callback)
            }
            "image" -> {
                commandData?.let { imageData ->
                    applyModifier(imageData.modifier, p, callback)
                    // The newline after the bitmap moves printing past the image before the next
                    // command.
                    p.printBitmap(imageData.bitmapFromBase64(), callback)
                    p.printText("\r\n", callback)
                }
            }
            "append" -> {
            }
        }
    }

    private fun applyModifier(m: Modifier?, p: SunmiPrinterService, callback: InnerResultCallback, fontSize: Float = 30f) {
        // A null modifier becomes a default Modifier, and a font size of 0 falls back to the
        // fontSize parameter, 30 by default.
        val m = m ?: Modifier()
        val fs = if (m.fontSize != 0) m.fontSize.toFloat() else fontSize

        // reset to allow all other printing related commands
        p.sendRAWData(ESCUtil.setPrintMode(0), callback)

        // bold, font height and width
        if (m.isBold && m.fontWidth == 1 && m.fontHeight == 1) {
            p.sendRAWData(byteArrayOf(), callback)
        } else {
            p.sendRAWData(byteArrayOf(), callback)
        }

        // underline
        if (m.isUnderline) {
            p.sendRAWData(ESCUtil.underlineWithOneDotWidthOn(), callback)
        } else {
            p.sendRAWData(ESCUtil.underlineOff(), callback)
        }

        // reapply text size after font width and height
        p.setFontSize(fs, callback)
        // The raw scale bytes go after setFontSize so that the scale applies on top of the base
        // size.
        p.sendRAWData(m.fontScale, callback)

        // apply align
        when (m.align) {
            "left" -> {
                p.sendRAWData(ESCUtil.alignLeft(), callback)
            }
            "center" -> {
                p.sendRAWData(ESCUtil.alignCenter(), callback)
            }
            "right" -> {
                p.sendRAWData(ESCUtil.alignRight(), callback)
            }
            else -> p.sendRAWData(ESCUtil.alignLeft(), callback)
        }
    }


    companion object {
        private const val TAG = "SunmiPrinter"
        /**
         * Chooses paper width in millimetres from Build.MODEL; any model not listed gets 80.
         */
        fun getPaperWidth(): Int {
            return when (Build.MODEL) {
                "" -> 58
                "" -> 58
                "" -> 58
                "" -> 58
                "" -> 58
                "" -> 80
                "" -> 80
                else -> 80
            }
        }

        /**
         * Concatenates value count times, e.g. repeat("-", 3) gives "---", and a count of 0 gives
         * an empty string.
         */
        fun repeat(value: String, count: Int): String {
            val sb = StringBuilder(value.length * count)
            var count = count
            while (count-- > 0) {
                sb.append(value)
            }
            return sb.toString()
        }
    }

}

/*
 * Adapts a Kotlin lambda to PrinterSettingListener, forwarding get-setting results and ignoring
 * set-setting completions.
 */
package cloud.soltatix.print.epson_epos

import com.epson.epos2.printer.PrinterSettingListener

internal class OnGetPrinterSetting(val settings: (code: Int, type: Int, value: Int) -> Unit){
     val listener = object : PrinterSettingListener {
        override fun onGetPrinterSetting(code: Int, type: Int, value: Int) = settings(code, type, value)
        override fun onSetPrinterSetting(code: Int) {}
    }
}

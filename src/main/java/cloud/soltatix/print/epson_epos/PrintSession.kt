/*
 * Pairs a session identifier with its Printer, and data-class equality compares both.
 */
package cloud.soltatix.print.epson_epos

import com.epson.epos2.printer.Printer

data class PrintSession(val uuid: String, val printer: Printer)

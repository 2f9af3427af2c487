/*
 * Bundles a status snapshot with its derived errors, and each read of ex builds a new Exception.
 */
package cloud.soltatix.print.epson_epos

import com.epson.epos2.printer.PrinterStatusInfo

data class Status(
    val status: PrinterStatusInfo,
    val isError: Boolean,
    val errors: List<StatusError>
) {
    val ex get() = Exception(status.statusAsString)
}

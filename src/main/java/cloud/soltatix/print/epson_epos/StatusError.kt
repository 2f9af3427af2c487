/*
 * A keyed printer error whose toString leaves a trailing ": " when the message is empty.
 */
package cloud.soltatix.print.epson_epos

data class StatusError(val key: String, val message: String) {
    override fun toString(): String {
        return "$key: $message"
    }
}

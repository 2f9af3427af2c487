package cloud.soltatix.print.sunmi

/**
 * ESC/POS commands that SunmiPrinterHelper sends as raw data: before each print command, and to open the drawer.
 */
object ESCUtil {
    private const val ESC: Byte = 0x1B

    /** ESC ! n: print mode (font, emphasis, double height and width, underline bits). */
    fun setPrintMode(mode: Int) = byteArrayOf(ESC, '!'.code.toByte(), mode.toByte())

    /** ESC - n: underline off (0) or one dot wide (1). */
    fun underlineWithOneDotWidthOn() = byteArrayOf(ESC, '-'.code.toByte(), 1)

    fun underlineOff() = byteArrayOf(ESC, '-'.code.toByte(), 0)

    /** ESC a n: justification left (0), centre (1) or right (2). */
    fun alignLeft() = byteArrayOf(ESC, 'a'.code.toByte(), 0)

    fun alignCenter() = byteArrayOf(ESC, 'a'.code.toByte(), 1)

    fun alignRight() = byteArrayOf(ESC, 'a'.code.toByte(), 2)

    /** ESC p m t1 t2: a pulse on drawer pin 2 (m 0), on for 25 and off for 250 times 2 ms, to open the cash drawer. */
    fun openDrawer() = byteArrayOf(ESC, 'p'.code.toByte(), 0, 25, 250.toByte())
}

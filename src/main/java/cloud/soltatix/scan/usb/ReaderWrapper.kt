/*
 * Pairs a reader with its coroutine scope and close action for ReaderPool.
 */
package cloud.soltatix.scan.usb

import kotlinx.coroutines.CoroutineScope

data class ReaderWrapper(
    val reader: BarcodeReader,
    val scope: CoroutineScope,
    val close: () -> Unit,
)

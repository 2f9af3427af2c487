/*
 * Single callback invoked when the payment app signals transaction readiness.
 */
package cloud.soltatix.payments.tj

interface BroadcastCallback {
    fun onDataReceived()
}

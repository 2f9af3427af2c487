@file:JvmName("BroadcastReceiverHandlerKt")

package cloud.soltatix.payments.tj

internal const val TAG = "TJ_BROADCAST_RECEIVER"
/**
 * Mutable. The expected action is built from its value at receive time.
 */
internal var packageName = "za.co.transactionjunction.tjpay.android"

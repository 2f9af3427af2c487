/*
 * Logs every received broadcast action and notifies the callback only when it matches the
 * ready-for-transaction action built from packageName.
 */
package cloud.soltatix.payments.tj

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import timber.log.Timber

class BroadcastReceiverHandler(private val callback: BroadcastCallback) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Timber.tag(TAG).w("BROADCAST_RECEIVED: ${intent.action}")
        if (intent.action == "${packageName}.STATUS_READY_FOR_TRANSACTION") {
            callback.onDataReceived()
        }
    }
}

internal const val TAG = "TJ_BROADCAST_RECEIVER"
/**
 * Read on each receive, so reassigning it changes the matched action.
 */
internal var packageName = "za.co.transactionjunction.tjpay.android"

/*
 * Handles terminal key presses by logging the index, then passing the listener both the
 * OnoMiuraButton from fromKeyIndex and the raw index.
 */
package com.melvavik.ono.android.miura.service.mpi

import com.dallemex.miuralibrary.events.MpiEventHandler
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.enums.OnoMiuraButton
import com.melvavik.ono.common.miura.service.miura.OnoMiuraListenerProtocol

class KeyPressEventHandler(private val listener: OnoMiuraListenerProtocol) : MpiEventHandler<Int> {
    val TAG = OnoMiuraUtils.loggingTag("KeyPressEventHandler")
    override fun handle(keyIndex: Int) {
        Logger.d(TAG, "keyIndex: $keyIndex")
        // Both values are passed together, so the listener sees the raw index whatever
        // fromKeyIndex returns.
        listener.onKeyPressed(OnoMiuraButton.fromKeyIndex(keyIndex), keyIndex)
    }
}

/*
 * Returns the last connected terminal info from preference storage, or null when none was saved or
 * it was cleared.
 */
package com.melvavik.shared.domain.terminal

import com.melvavik.shared.data.terminal.ConnectedTerminalInfo
import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

class GetLastConnectedTerminalUseCase(
    private val preferenceStorage: PreferenceStorage
) : UseCase<Unit, ConnectedTerminalInfo?>() {

    override fun execute(parameters: Unit): ConnectedTerminalInfo? {
        return preferenceStorage.terminal
    }
}

/*
 * Stores the given terminal info in preference storage, replacing any earlier value, so
 * GetLastConnectedTerminalUseCase returns it later.
 */
package com.melvavik.shared.domain.terminal

import com.melvavik.shared.data.terminal.ConnectedTerminalInfo
import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

class SaveLastConnectedTerminalUseCase(
	private val preferenceStorage: PreferenceStorage
) : UseCase<ConnectedTerminalInfo, Unit>() {

	override fun execute(parameters: ConnectedTerminalInfo) {
		preferenceStorage.terminal = parameters
	}
}

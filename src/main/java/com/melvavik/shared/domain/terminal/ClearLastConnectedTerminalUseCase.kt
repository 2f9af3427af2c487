/*
 * Forgets the remembered terminal by writing null to the terminal preference, so later reads of it
 * return null.
 */
package com.melvavik.shared.domain.terminal

import com.melvavik.shared.domain.common.UseCase
import com.melvavik.shared.prefs.PreferenceStorage

class ClearLastConnectedTerminalUseCase(
	private val preferenceStorage: PreferenceStorage
) : UseCase<Unit, Unit>() {

	override fun execute(parameters: Unit) {
		preferenceStorage.terminal = null
	}
}

/*
 * Reader identified by serial number, with manufacturer and model as typed enums.
 */
package com.melvavik.shared.data.api.reader

import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel

data class Reader(
    val manufacturer: Manufacturer,
    val model: TerminalModel,
    val serialNumber: String
)

package com.melvavik.shared.data.api.reader.converter

import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.shared.data.api.reader.AllocatedReadersResponse
import com.melvavik.shared.data.api.reader.Reader

object ReaderConverter {
    fun fromResponse(response: AllocatedReadersResponse): List<Reader> {
        // A null readers list becomes an empty list, so callers never get null.
        return response.data.readers?.mapNotNull { readerData ->
            // Skip readers whose manufacturer and model are both unrecognised
            if (Manufacturer.valueOrNull(readerData.manufacturer) == null && TerminalModel.tryValueOf(
                    readerData.model
                ) == TerminalModel.UNKNOWN
            ) {
                return@mapNotNull null
            }

            // Only reached when the model is recognised. An unrecognised manufacturer falls back
            // to KOZEN for the exact string "KOZEN" and to GARDAZO for anything else.
            val manufacturer = if (Manufacturer.valueOrNull(readerData.manufacturer) != null) {
                Manufacturer.valueOrNull(readerData.manufacturer)!!
            } else {
                if (readerData.manufacturer == "KOZEN") Manufacturer.KOZEN else Manufacturer.GARDAZO
            }

            // "BLUE_PAD55" is mapped directly without going through tryValueOf. Other values can
            // still be UNKNOWN if the manufacturer was recognised.
            val model = when (readerData.model) {
                "BLUE_PAD55" -> TerminalModel.BLUE_PAD55
                else -> {
                    TerminalModel.tryValueOf(readerData.model)
                }
            }

            Reader(
                manufacturer = manufacturer,
                model = model,
                serialNumber = readerData.serialNumber,
            )
        } ?: emptyList()
    }
}

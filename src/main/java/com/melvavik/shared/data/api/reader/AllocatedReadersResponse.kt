/*
 * Response listing readers by manufacturer, model and serial number as plain strings; the readers
 * list itself is nullable.
 */
package com.melvavik.shared.data.api.reader

import com.melvavik.shared.data.api.BaseResponse

class AllocatedReadersResponse(val data: ReadersData) : BaseResponse() {
    data class ReadersData(
        val readers: List<ReaderData>?
    )

    data class ReaderData(
        val manufacturer: String,
        val model: String,
        val serialNumber: String
    )
}

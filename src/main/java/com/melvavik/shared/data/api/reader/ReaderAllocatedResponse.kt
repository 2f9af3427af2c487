/*
 * Response carrying one boolean flag, terminalAllocated, inside its data field.
 */
package com.melvavik.shared.data.api.reader

import com.melvavik.shared.data.api.BaseResponse

class ReaderAllocatedResponse(
    val data: AllocatedData
) : BaseResponse() {

    data class AllocatedData(
        val terminalAllocated: Boolean
    )
}

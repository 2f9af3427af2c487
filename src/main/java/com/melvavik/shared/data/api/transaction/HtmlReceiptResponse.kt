/*
 * A response whose data carries an optional receipt string; html is null whenever that string is.
 */
package com.melvavik.shared.data.api.transaction

import com.melvavik.shared.data.api.BaseResponse

class HtmlReceiptResponse(val data: ReceiptData) : BaseResponse() {

    /**
     * The printable receipt html, the same as data.receipt.
     */
    val html: String? get() = data.receipt

    data class ReceiptData(val receipt: String?)
}

package com.melvavik.shared.data.api.transaction

import com.melvavik.shared.data.api.BaseResponse

/**
 * Extends BaseResponse; the transactions sit under data as a lookup result.
 */
data class TransactionsResponse(
    val data: TransactionsLookupResult
) : BaseResponse()

/*
 * Implements RefundRepository: refundTransaction builds the refund call from the transaction id
 * and auth request, runs it with the shared fetch() extension, and passes the result to
 * RefundConverter, whose RefundInfo goes back to the caller.
 */
package com.melvavik.shared.dataApi.refund

import com.melvavik.shared.data.RefundRepository
import com.melvavik.shared.data.api.refund.RefundAuthRequest
import com.melvavik.shared.data.api.refund.RefundInfo
import com.melvavik.shared.data.api.refund.converter.RefundConverter
import com.melvavik.shared.extensions.fetch

class RefundRepositoryImpl(private val refundApiService: RefundApiService) : RefundRepository {

    override fun refundTransaction(
        transactionId: String,
        request: RefundAuthRequest
    ): RefundInfo {
        val refundInfo = refundApiService.refundTransaction(
            transactionId,
            request
        ).fetch()
        return RefundConverter.fromResponse(refundInfo)
    }

}

/*
 * Clearing data with retrieval reference number, authorization id and ISO response code, each
 * nullable.
 */
package com.melvavik.shared.data.api.transaction

data class ProcessingClearingInfo(
    val retrievalReferenceNumber: String?,
    val authorizationId: String?,
    val isoResponseCode: String?
)

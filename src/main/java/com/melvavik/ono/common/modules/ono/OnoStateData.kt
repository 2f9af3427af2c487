package com.melvavik.ono.common.modules.ono

import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.store.StoreData

/**
 * Immutable store state, so changes are made with copy(). Parameters without defaults, including
 * busyAuthorizingClientId after the defaulted ones, must always be supplied, which makes named
 * arguments the practical way to build it.
 */
data class OnoStateData(
    val currentRequestID: Int,
    val baseURL: String?,
    val merchantId: String?,
    val merchantToken: SensitiveString?,
    val networkPostRetrySchedule: List<Int>,
    // The transaction ID of the transaction that the app is currently busy finalizing
    val busyFinalizingTransactionId: String?,
    // The transaction ID of the transaction that the app is currently busy submitting signature for
    val busySubmittingSignatureForTransactionId: String?,
    val unhandledApiTriesBeforeBaseUrlConfig: Int = 0,
    val isFetchingToken: Boolean = false,
    val authorizationError: ErrorDetails? = null,
    // The client ID that the app is currently busy authorizing
    val busyAuthorizingClientId: String?,
    val startedAuthorizingAtTimeMillis: Long? = null,
    val retryAttempts: Int = 0,
) : StoreData

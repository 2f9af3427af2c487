/*
 * Read-only checks derived from a TransactionBinding's state, compiled into a Java class named
 * TransactionBindingKt. The three properties compare enum values and return false when state is
 * null.
 */
@file:JvmName("TransactionBindingKt")

package com.melvavik.payments.sdk.presentation.binding.transaction

import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.Transaction

val TransactionBinding.isTransactionInitializing: Boolean
    get() = state == TransactionState.INITIALIZING

/**
 * True for both the in-progress and the finished abort states.
 */
val TransactionBinding.isTransactionAborting: Boolean
    get() = state == TransactionState.ABORTING || state == TransactionState.ABORTED

val TransactionBinding.isSubmittingSignature: Boolean
    get() = state == TransactionState.SUBMITTING_SIGNATURE

/**
 * Uses the given transaction's state, not the binding's own state, and also needs the prompt mode
 * to be INSERT_OR_SWIPE_WITH_FORCED_PIN.
 */
fun TransactionBinding.isWaitingForInsertionOrSwipe(transaction: Transaction): Boolean =
    transaction.state == TransactionState.PRESENT_CARD && cardPresentationMode == CardPromptMode.INSERT_OR_SWIPE_WITH_FORCED_PIN

/*
 * Combines login, terminal and transaction navigation into one contract that declares no members
 * of its own.
 */
package com.melvavik.payments.sdk.presentation.router

interface PaymentRouter : AuthRouter, TerminalRouter, TransactionRouter, Router

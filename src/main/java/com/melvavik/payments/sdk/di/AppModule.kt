/*
 * Registers Koin factories that build each screen's router around the activity handed in when the
 * router is resolved. Each router interface maps to one implementation, and since these are
 * factories, each resolve makes a new router tied to the caller's activity, so no router is shared
 * between screens.
 */
package com.melvavik.payments.sdk.di

import com.melvavik.payments.sdk.common.router.LastTransactionResultRouterImpl
import com.melvavik.payments.sdk.common.router.PaymentRouterImpl
import com.melvavik.payments.sdk.common.router.PrintRouterImpl
import com.melvavik.payments.sdk.common.router.RefundRouterImpl
import com.melvavik.payments.sdk.common.router.TerminalRouterImpl
import com.melvavik.payments.sdk.presentation.router.LastTransactionResultRouter
import com.melvavik.payments.sdk.presentation.router.PaymentRouter
import com.melvavik.payments.sdk.presentation.router.PrintRouter
import com.melvavik.payments.sdk.presentation.router.RefundRouter
import com.melvavik.payments.sdk.presentation.router.TerminalRouter
import com.melvavik.payments.sdk.screens.core.LastTransactionResultActivity
import com.melvavik.payments.sdk.screens.core.PaymentActivity
import com.melvavik.payments.sdk.screens.core.PairingActivity
import com.melvavik.payments.sdk.screens.core.PrintActivity
import com.melvavik.payments.sdk.screens.core.RefundActivity
import org.koin.dsl.module

/**
 * Callers must pass the activity as the first injection parameter, for example parametersOf(this),
 * because nothing in this module can build an activity.
 */
val appModule = module {
    factory<PaymentRouter> { (activity: PaymentActivity) -> PaymentRouterImpl(activity) }
    factory<RefundRouter> { (activity: RefundActivity) -> RefundRouterImpl(activity) }

    // The pairing screen gets a TerminalRouter, so here the interface name and the activity name
    // do not match.
    factory<TerminalRouter> { (activity: PairingActivity) -> TerminalRouterImpl(activity) }
    factory<LastTransactionResultRouter> { (activity: LastTransactionResultActivity) ->
        LastTransactionResultRouterImpl(
            activity
        )
    }
    factory<PrintRouter> { (activity: PrintActivity) -> PrintRouterImpl(activity) }
}

package com.melvavik.payments.sdk.di

import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.screens.tips.usecase.PaymentStateUpdateNotifier
import com.melvavik.shared.domain.sdk.event.PaymentStateUpdateUseCase
import org.koin.dsl.module

val callbackNotifiersModule = module {
    // Each resolve wraps the YocoSDK object in a new PaymentStateUpdateNotifier.
    factory<PaymentStateUpdateUseCase> { PaymentStateUpdateNotifier(YocoSDK) }
}

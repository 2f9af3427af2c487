/*
 * Concrete splash payment screen; all behaviour comes from SplashPaymentFragmentBase.
 */
package com.melvavik.payments.sdk.screens.splash

class SplashPaymentFragment : SplashPaymentFragmentBase()

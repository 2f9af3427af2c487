/*
 * When invoked, tells the service the contact card presentation timed out, passing the prompt mode
 * captured at construction.
 */
package com.melvavik.ono.android.miura.service

import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode

internal class ContactCardPresentationTimeoutAction(
        private val service: MiuraSDKService,
        private val cardPresentationMode: CardPromptMode
) : () -> Unit {
    override fun invoke() {
        service.contactCardPresentationTimeout(cardPresentationMode)
    }

}

/*
 * Delegates SMS and email composing to the host activity. The result is null when the fragment has
 * no activity attached.
 */
package com.melvavik.payments.sdk.extensions

import androidx.fragment.app.Fragment

internal fun Fragment.sendSms(
        number: String,
        text: String = ""
): Boolean? = activity?.sendSms(number, text)

internal fun Fragment.sendEmail(email: String, subject: String = "", text: String = ""): Boolean? =
        activity?.sendEmail(email, subject, text)

/*
 * Observable receipt-sending state with a display form of the destination capped near 83
 * characters. Its three stored properties are set without change notices, and shortDestination is
 * computed afresh on each read.
 */
package com.melvavik.payments.sdk.presentation.binding.transaction

import android.os.Parcelable

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

import com.melvavik.payments.sdk.extensions.isValidEmail

import kotlin.math.min

import kotlinx.parcelize.Parcelize

@Parcelize
class ReceiptBinding() : BaseObservable(), Parcelable {
    @Bindable
    var type: String? = null

    @Bindable
    var destination: String? = null

    @Bindable
    var success: Boolean? = null

    // Long destinations are cut down, keeping the e-mail domain or the last characters
    @get:Bindable
    val shortDestination: String?
        get() {
            destination?.let {
                if (it.length <= 83) {
                    return it
                }
                // E-mail case: for length 100 with '@' at index 60, the domain part is 40
                // characters and the prefix is min(77 - 40, 57) = 37, giving 37 + 3 + 40 = 80
                // characters.
                if (it.isValidEmail()) {
                    val mailIndex = it.indexOf('@')
                    val firstPart = it.substring(
                        0,
                        min(83.minus(6) - (it.length - mailIndex), mailIndex - 3)
                    )
                    val lastPart = it.substring(mailIndex, it.length)
                    return "$firstPart...$lastPart"
                } else {
                    // Other case: for length 100, it keeps min(67, 87) = 67 characters, adds '...'
                    // and the last 10, 80 in all.
                    val firstPart = it.substring(0, min(83 - 16, it.length - 13))
                    val lastPart = it.substring(it.length - 10, it.length)
                    return "$firstPart...$lastPart"
                }
            }
            // Reached only when destination is null, since every branch inside let returns.
            return destination
        }
}

/*
 * Observable data-binding holder for a print outcome: the print result and an error message. Its
 * parcel form is a single marker int, which createFromParcel reads and drops, so a restored
 * instance carries only the property defaults.
 */
package com.melvavik.payments.sdk.presentation.binding.printing

import android.os.Parcel
import android.os.Parcelable
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.melvavik.ono.common.modules.print.models.OnoPrintResult

class PrintBinding() : BaseObservable(), Parcelable {

    @Bindable
    var result: OnoPrintResult? = null
    @Bindable
    var error: String = ""

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(1)
        }
    }

    class Creator : Parcelable.Creator<PrintBinding> {
        override fun createFromParcel(parcel: Parcel) = PrintBinding().apply {
            parcel.readInt()
        }

        override fun newArray(size: Int) = arrayOfNulls<PrintBinding>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrintBinding> = Creator()
    }
}

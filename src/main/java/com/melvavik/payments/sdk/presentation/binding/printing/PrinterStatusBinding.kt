/*
 * Observable data-binding holder for a printer status, which starts at NoDevice until a status is
 * assigned. Its parcel form is a single marker int, which createFromParcel reads and drops, so a
 * restored instance is back at NoDevice.
 */
package com.melvavik.payments.sdk.presentation.binding.printing

import android.os.Parcel
import android.os.Parcelable
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus

class PrinterStatusBinding() : BaseObservable(), Parcelable {

    @Bindable
    var status: OnoPrinterStatus = OnoPrinterStatus.NoDevice

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(1)
        }
    }

    class Creator : Parcelable.Creator<PrinterStatusBinding> {
        override fun createFromParcel(parcel: Parcel) = PrinterStatusBinding().apply {
            parcel.readInt()
        }

        override fun newArray(size: Int) = arrayOfNulls<PrinterStatusBinding>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrinterStatusBinding> = Creator()
    }
}

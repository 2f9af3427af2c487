/*
 * Observable, parcelable holder of a Bluetooth state for data binding, where setting state
 * notifies observers through BR.state. Parcelling writes a single int, and CREATOR reads it back
 * and returns a fresh instance at STATE_OFF.
 */
package com.melvavik.payments.sdk.presentation.binding.bluetooth

import android.os.Parcel
import android.os.Parcelable
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.library.baseAdapters.BR
import com.melvavik.ono.common.bluetooth.enums.BluetoothState

class BluetoothStatusBinding() : BaseObservable(),
    Parcelable {

    @Bindable
    var state = BluetoothState.STATE_OFF
        set(value) {
            field = value
            // Without this notification, bound views would keep showing the previous state.
            notifyPropertyChanged(BR.state)
        }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<BluetoothStatusBinding?> {
        override fun createFromParcel(parcel: Parcel): BluetoothStatusBinding {
            parcel.readInt()
            return BluetoothStatusBinding()
        }

        override fun newArray(size: Int): Array<BluetoothStatusBinding?> {
            return arrayOfNulls(size)
        }
    }
}

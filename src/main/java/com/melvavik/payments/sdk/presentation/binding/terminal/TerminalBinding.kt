/*
 * Observable data-binding model for one payment terminal, filled in by TerminalConverter and read
 * by layouts and by the state helpers in TerminalBindingKt. Each property setter stores the value
 * and then calls notifyPropertyChanged with the matching BR id, so bound views refresh on every
 * assignment, even when the value is unchanged. connectionType is the only derived property: its
 * value passes through a fallback that depends on manufacturer, so manufacturer should be set
 * first. terminalDescription builds a display label from the name and the serial number.
 */
package com.melvavik.payments.sdk.presentation.binding.terminal

import android.os.Parcelable
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.library.baseAdapters.BR
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import kotlinx.parcelize.Parcelize

@Parcelize
class TerminalBinding() : BaseObservable(), Parcelable {

    @Bindable
    var name: String = ""
        set(value) {
            field = value
            // Notification comes after the store, so observers that read name in their callback
            // see the new value.
            notifyPropertyChanged(BR.name)
        }

    @Bindable
    var address: String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.address)
        }

    @Bindable
    var serialNumber: String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.serialNumber)
        }

    @Bindable
    var manufacturer: Manufacturer? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.manufacturer)
        }

    @Bindable
    var state: TerminalState = TerminalState.DISCONNECTED
        set(value) {
            field = value
            notifyPropertyChanged(BR.state)
        }

    @Bindable
    var connectionError: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.connectionError)
        }

    @Bindable
    var isPaired: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.isPaired)
        }

    @Bindable
    var isAllocated: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.isAllocated)
        }

    @Bindable
    var type: TerminalType? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.type)
        }

    @Bindable
    var model: TerminalModel? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.model)
        }

    @Bindable
    var stateMessage: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.stateMessage)
        }

    @Bindable
    var connectionType: ConnectionType = ConnectionType.INTEGRATED
        set(incomingConnectionType) {
            // The setter and the getter both pass the value through nonNullTerminalConnectionType.
            // That function returns any non-null value unchanged and falls back to the
            // manufacturer-derived type only for a null.
            field = nonNullTerminalConnectionType(incomingConnectionType)
            notifyPropertyChanged(BR.connectionType)
        }
        get() = nonNullTerminalConnectionType(field)

    /**
     * Returns EMPTY_TERMINAL_DESCRIPTION unless both name and serial number are present. For
     * example, name P5 with serial 1234 gives "P5 1234", while a blank serial gives the constant
     * instead.
     */
    fun terminalDescription(): String {
        if (name.isEmpty()) {
            return EMPTY_TERMINAL_DESCRIPTION
        }
        if (serialNumber.isEmpty()) {
            return EMPTY_TERMINAL_DESCRIPTION
        }

        return "$name $serialNumber"
    }

    // Without a connection type, fall back to the one implied by the manufacturer.
    private fun nonNullTerminalConnectionType(incomingConnectionType: ConnectionType?): ConnectionType {
        if (incomingConnectionType != null) {
            return incomingConnectionType
        }

        // MIURA, DATECS and GARDAZO imply Bluetooth; any other manufacturer, including null,
        // implies cloud integration.
        return when (manufacturer) {
            Manufacturer.MIURA,
            Manufacturer.DATECS,
            Manufacturer.GARDAZO -> ConnectionType.BLUETOOTH
            else -> ConnectionType.CLOUD_INTEGRATION
        }
    }

    companion object {
        /**
         * Shared result for any terminal that lacks a name or a serial number.
         */
        private const val EMPTY_TERMINAL_DESCRIPTION = ""
    }
}

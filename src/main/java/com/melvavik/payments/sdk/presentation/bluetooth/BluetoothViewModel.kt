/*
 * Exposes Bluetooth status and enabled state to the UI as ViewState LiveData, driven by the
 * lifecycle this ViewModel observes. On ON_CREATE it starts the Bluetooth listener and requests
 * the status if none is held yet. Status results flow from the use case's LiveData into
 * get_bluetoothStatus() and out through bluetoothStatus. On ON_DESTROY that link is removed and
 * the use case's observers are cleared. The enabled state is fetched on demand and posted as
 * LOADING, then SUCCESS.
 */
package com.melvavik.payments.sdk.presentation.bluetooth

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope

import com.melvavik.ono.common.bluetooth.listeners.BluetoothStatus
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.bluetooth.BluetoothStatusBinding
import com.melvavik.payments.sdk.presentation.common.BaseViewModel
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.domain.bluetooth.EnableBluetoothUseCase
import com.melvavik.shared.domain.bluetooth.GetBluetoothStatusUseCase
import com.melvavik.shared.domain.bluetooth.IsBluetoothEnabledUseCase
import com.melvavik.shared.domain.bluetooth.StartBluetoothListenerUseCase

import kotlinx.coroutines.launch

class BluetoothViewModel(
    private val startBluetoothListenerUseCase: StartBluetoothListenerUseCase,
    private val getBluetoothStatusUseCase: GetBluetoothStatusUseCase,
    private val isBluetoothEnabledUseCase: IsBluetoothEnabledUseCase,
    private val enableBluetoothUseCase: EnableBluetoothUseCase
) : BaseViewModel(), LifecycleObserver {

    /**
     * Held in a field so that the same instance added as a source in init can be removed again in
     * clearObservers.
     */
    private val bluetoothStatusResult: MutableLiveData<DataResult<BluetoothStatus>> = getBluetoothStatusUseCase
        .observeResult()

    init {
        // Every result the use case emits is passed to handleBluetoothStatusResult; each emission
        // must be non-null, because the !! throws otherwise.
        get_bluetoothStatus().addSource(bluetoothStatusResult) {
            handleBluetoothStatusResult(it!!)
        }
    }

    val bluetoothStatus: LiveData<ViewState<BluetoothStatusBinding>>
        get() = get_bluetoothStatus()

    /**
     * The cast returns the read-only LiveData type, so callers of this method get no setters.
     */
    fun bluetoothEnabled() = get_bluetoothEnabled() as LiveData<ViewState<Boolean>>

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun startListeners() {
        viewModelScope.launch {
            startBluetoothListenerUseCase.executeNow(Unit)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun clearObservers() {
        // Detaching first stops any later emission from reaching get_bluetoothStatus() once observers
        // are cleared.
        get_bluetoothStatus().removeSource(bluetoothStatusResult)
        getBluetoothStatusUseCase.clearObservers()
    }

    // Requests the status only when none has been received yet
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun getBluetoothStatus() {
        // bluetoothStatus reads get_bluetoothStatus(), so any state already forwarded from the use
        // case, whatever its status, skips the request.
        if (bluetoothStatus.value == null) {
            viewModelScope.launch {
                getBluetoothStatusUseCase.execute(Unit)
            }
        }
    }

    fun enableBluetooth() {
        viewModelScope.launch {
            enableBluetoothUseCase.executeNow(Unit)
        }
    }

    fun isBluetoothEnabled() {
        // Tests the data rather than the status, so a held value whose data is null lets the fetch
        // run again.
        if (get_bluetoothEnabled().value?.data == null) {
            viewModelScope.launch {
                get_bluetoothEnabled().postValue(
                    ViewState(ViewState.Status.LOADING)
                )
                get_bluetoothEnabled().postValue(
                    ViewState(ViewState.Status.SUCCESS, isBluetoothEnabledUseCase.executeNow(Unit).data)
                )
            }
        }
    }

    /**
     * Returns null both before any status arrives and while the current state carries no data.
     */
    fun getBluetoothStatusValue(): BluetoothStatusBinding? {
        return bluetoothStatus.value?.data
    }
}

/*
 * Stands in for a real Bluetooth repository by always reporting Bluetooth as on.
 * getBluetoothStatus and enableBluetooth write a STATE_ON Success result into one shared LiveData,
 * and isBluetoothEnabled returns true without checking hardware. It still registers itself as the
 * SDK's Bluetooth listener, but updates from the SDK are never stored. An update whose state is
 * not STATE_ON only triggers terminal connection attempts.
 */
package com.melvavik.shared.dataOno

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.bluetooth.OnoSDKBluetooth
import com.melvavik.ono.common.bluetooth.enums.BluetoothState
import com.melvavik.ono.common.bluetooth.listeners.BluetoothListener
import com.melvavik.ono.common.bluetooth.listeners.BluetoothStatus
import com.melvavik.shared.data.BluetoothRepository
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.extensions.TAG
import timber.log.Timber

class IntegratedBluetoothRepositoryImpl : BluetoothRepository, BluetoothListener {
    companion object {
        const val ONO_SDK_TAG = "OnoSDK>"
    }

    private val bluetoothStatus = MutableLiveData<DataResult<BluetoothStatus>>()

    override fun setBluetoothRepoListener() {
        Timber.tag(TAG()).i("MockBluetooth> Not initialising Bluetooth listener")

        OnoSDKBluetooth.setListener(this)
    }

    override fun getBluetoothStatus(): LiveData<DataResult<BluetoothStatus>> {
        Timber.tag(TAG()).i("MockBluetooth> getting Bluetooth Status")
        //always report Bluetooth as on
        bluetoothStatus.value = DataResult(StatusResult.Success(), BluetoothStatus(BluetoothState.STATE_ON, false))
        return bluetoothStatus
    }

    override fun isBluetoothEnabled(): Boolean {
        Timber.tag(TAG()).i("MockBluetooth> getting the current Bluetooth enabled state")
        //always enabled
        return true
    }

    override fun enableBluetooth() {
        Timber.tag(TAG()).i("MockBluetooth> attempting to enable Bluetooth")
        //Report loading, then skip straight to success
        val value = bluetoothStatus.value
        bluetoothStatus.postValue(DataResult(StatusResult.Loading(), value?.data))
        // postValue hands values to the main thread, and posts made before it runs are merged, so
        // observers may see only this Success.
        bluetoothStatus.postValue(DataResult(StatusResult.Success(), BluetoothStatus(BluetoothState.STATE_ON, false)))
    }


    /**
     * The parameter shadows the field, and the field is left unchanged here.
     */
    override fun bluetoothStatusUpdated(bluetoothStatus: BluetoothStatus) {
        Timber.tag(TAG()).i("$ONO_SDK_TAG bluetoothStatusUpdated [${bluetoothStatus.state.name}]")
        if(bluetoothStatus.state != BluetoothState.STATE_ON) {
            // Ask the SDK, twice, to connect to any available terminal
            OnoSDK.connectAnyAvailableTerminal()
            OnoSDK.connectAnyAvailableTerminal()
        }
    }
}

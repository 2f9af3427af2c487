package com.melvavik.shared.dataOno

import android.bluetooth.BluetoothAdapter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvavik.ono.common.bluetooth.OnoSDKBluetooth
import com.melvavik.ono.common.bluetooth.enums.BluetoothState
import com.melvavik.ono.common.bluetooth.listeners.BluetoothListener
import com.melvavik.ono.common.bluetooth.listeners.BluetoothStatus
import com.melvavik.shared.data.BluetoothRepository
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.extensions.TAG
import com.melvavik.shared.utils.EmulatorUtil
import timber.log.Timber

/**
 * Holds the latest SDK Bluetooth status in LiveData; updates arrive only after
 * setBluetoothRepoListener registers this listener.
 */
class BluetoothRepositoryImpl : BluetoothRepository, BluetoothListener {
    companion object {
        const val ONO_SDK_TAG = "OnoSDK>"
    }

    private val bluetoothStatus = MutableLiveData<DataResult<BluetoothStatus>>()

    /**
     * Sets the Bluetooth repository as the current bluetooth listener
     */
    override fun setBluetoothRepoListener() {
        Timber.tag(TAG()).i("initialising Bluetooth listener")
        OnoSDKBluetooth.setListener(this)
    }

    override fun getBluetoothStatus(): LiveData<DataResult<BluetoothStatus>> {
        Timber.tag(TAG()).i("getting Bluetooth Status")

        // If the data is in the value, set the status result to a success
        bluetoothStatus.value?.let {
            // setValue must be called on the main thread, so this method must be called there too.
            bluetoothStatus.value = DataResult(StatusResult.Success(), it.data)
        }

        return bluetoothStatus
    }

    /**
     * @return true if Bluetooth is enabled
     */
    override fun isBluetoothEnabled(): Boolean {
        Timber.tag(TAG()).i("getting the current Bluetooth enabled state")
        // Once any status has arrived it alone decides; null data or any state other than STATE_ON
        // counts as disabled.
        return if (bluetoothStatus.value != null) {
            val value= bluetoothStatus.value
            value?.data?.state == BluetoothState.STATE_ON
        } else {
            // With no status yet, emulators are treated as enabled; devices ask the default adapter
            if(EmulatorUtil.isEmulator()){
                // This also posts Loading and asks the SDK to enable Bluetooth before reporting
                // true.
                enableBluetooth()
                true
            } else {
                // getDefaultAdapter returns null when the device has no Bluetooth, which counts as
                // disabled.
                BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
            }

        }
    }

    /**
     * Attempts to enable Bluetooth,
     * reports progress via the DataResult object
     */
    override fun enableBluetooth() {
        Timber.tag(TAG()).i("attempting to enable Bluetooth")
        val value = bluetoothStatus.value
        // postValue allows calls from any thread; the previous data is kept while Loading.
        bluetoothStatus.postValue(DataResult(StatusResult.Loading(), value?.data))
        OnoSDKBluetooth.enableBluetooth()
    }

    /**
     * Once a BluetoothStatus is received
     * @param bluetoothStatus The current Bluetooth status
     */
    override fun bluetoothStatusUpdated(bluetoothStatus: BluetoothStatus) {
        Timber.tag(TAG()).i("$ONO_SDK_TAG bluetoothStatusUpdated [${bluetoothStatus.state.name}]")
        //The status of the bluetooth result is determined by checking if the state is STATE_ON
        val isOn = bluetoothStatus.state == BluetoothState.STATE_ON
        if (isOn) {
            // setValue is used, so the SDK must deliver this callback on the main thread.
            this.bluetoothStatus.value = DataResult(StatusResult.BluetoothStatusUpdated(isOn), bluetoothStatus)
        } else {
            this.bluetoothStatus.value = DataResult(StatusResult.BluetoothStatusError("Bluetooth is not enabled"), bluetoothStatus)
        }
    }

}

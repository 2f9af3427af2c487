/*
 * Connects the OnoSDK terminal module to LiveData for the UI. Commands such as search, connect,
 * pair and disconnect first mark the matching LiveData as loading or requested, then call OnoSDK.
 * The SDK answers through the TerminalListener callbacks below, which write their outcome into the
 * same LiveData. terminalList holds search results, and selectedTerminal holds the current
 * terminal with its latest status. Some callbacks pick their new status from the status already
 * stored, so the order of writes matters. Writes through value take effect at once on the main
 * thread, while postValue is applied later, so reading value right after a post can still return
 * the older entry.
 */
package com.melvavik.shared.dataOno

import android.os.Looper
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.modules.terminal.TerminalListener
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.shared.data.TerminalRepository
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.StatusResult
import com.melvavik.shared.data.terminal.connectedStates
import com.melvavik.shared.data.terminal.disconnectedStates
import com.melvavik.shared.extensions.TAG

import timber.log.Timber

class TerminalRepositoryImpl: TerminalRepository, TerminalListener {
    /**
     * Search results; each foundTerminalsUpdated replaces the whole list with the map's values in
     * the map's iteration order.
     */
    private val terminalList: MutableLiveData<DataResult<List<Terminal>>> = MutableLiveData<DataResult<List<Terminal>>>()
    /**
     * Current terminal and its last status. The LiveData value itself is null after
     * setTerminalRepoListener until an update arrives, which differs from a DataResult with null
     * data, as stored after a requested disconnect completes.
     */
    private val selectedTerminal: MutableLiveData<DataResult<Terminal?>> = MutableLiveData<DataResult<Terminal?>>()

    override fun setTerminalRepoListener(startListener: Boolean) {
        // Reset on both start and stop, so a new listener session never sees the previous
        // terminal; assigning value directly requires the main thread.
        selectedTerminal.value = null
        if (startListener) {
            Timber.tag(TAG(this)).i("initialising terminal listener")
            OnoSDK.setTerminalListener(this)
        } else {
            Timber.tag(TAG(this)).i("clearing terminal listener")
            OnoSDK.setTerminalListener(null)
        }
    }

    override fun hasPairedDevice(): Boolean {
        Timber.tag(TAG(this)).i("checking for paired device")
        // True only when a terminal is stored and its state is in connectedStates, whatever status
        // result accompanies it.
        return selectedTerminal.value?.data != null && selectedTerminal.value?.data!!.state.connectedStates()
    }

    override fun searchTerminals(): LiveData<DataResult<List<Terminal>>> {
        Timber.tag(TAG(this)).i("starting terminal search")
        // Copies the stored list so the Loading emission keeps showing earlier results; with
        // nothing stored it is empty.
        val currentTerminals = terminalList.value?.data?.toList() ?: listOf()
        terminalList.postValue(DataResult(StatusResult.Loading(), currentTerminals))
        OnoSDK.searchForTerminals()
        // Asks the SDK to push its current state to its listeners, which includes this object once
        // setTerminalRepoListener(true) has run.
        OnoSDK.updateAllListenersWithCurrentState()
        return terminalList
    }

    override fun stopSearch() {
        Timber.tag(TAG(this)).i("stop terminal search")
        OnoSDK.stopSearchingForTerminals()
    }

    @MainThread
    override fun getConnectedTerminal(): LiveData<DataResult<Terminal>> {
        Timber.tag(TAG(this)).i("getting connected terminal")
        // Re-emits the stored terminal with Success; when nothing is stored, nothing is emitted
        // and observers wait for a callback.
        selectedTerminal.value?.let {
            // post consistent status when asking for a connected terminal
            selectedTerminal.value = DataResult(StatusResult.Success(), it.data)
        }
        // The cast only changes the declared type, so observers can still receive null data, for
        // example after TerminalDisconnectCompleted.
        return selectedTerminal as LiveData<DataResult<Terminal>>
    }

    @MainThread
    override fun connectToTerminal(
        address: String,
        manufacturer: String,
        serialNumber: String?,
        terminalModel: TerminalModel?,
        connectionType: ConnectionType
    ) {
        Timber.tag(TAG(this)).i("attempting to connect to terminal with address: [$address]")
        // Posted rather than set, so it lands on a later main-thread pass; the stored terminal is
        // carried over so the UI keeps showing it while connecting.
        selectedTerminal.postValue(DataResult(StatusResult.Loading(), selectedTerminal.value?.data))
        OnoSDK.connectTerminal(
            address = address,
            manufacturer = Manufacturer.valueOf(manufacturer),
            connectionType = connectionType,
            serialNumber = serialNumber,
            terminalModel = terminalModel
        )
    }

    @MainThread
    override fun pairToTerminal(address: String, manufacturer: String) {
        Timber.tag(TAG(this)).i("attempting to pair to terminal with address: [$address]")
        selectedTerminal.postValue(DataResult(StatusResult.Loading(), selectedTerminal.value?.data))
        OnoSDK.pairTerminal(
            address = address,
            manufacturer = Manufacturer.valueOf(manufacturer),
        )
    }

    override fun disconnectFromTerminal() {
        Timber.tag(TAG(this)).i("disconnecting from any connected terminal")
        val requested = DataResult<Terminal?>(StatusResult.TerminalDisconnectRequested(), selectedTerminal.value?.data)
        // On the main thread the marker is stored synchronously, before disconnectTerminal can
        // lead to terminalDisconnected or currentTerminalUpdated, both of which check for it; off
        // the main thread it is posted instead.
        if (Looper.myLooper() == Looper.getMainLooper()) selectedTerminal.value = requested else selectedTerminal.postValue(requested)
        OnoSDK.disconnectTerminal()
    }

    override fun clearTerminalState() {
        Timber.tag(TAG(this)).i("clearing terminal stale state")
        OnoSDK.clearStaleState()
    }

    companion object {
        const val ONO_SDK_TAG = "OnoSDK>"
    }

    override fun currentTerminalUpdated(terminal: Terminal?) {
        Timber.tag(TAG(this)).i("$ONO_SDK_TAG currentTerminalUpdated ${terminal?.state?.name} -> ${terminal?.statusMessage}")
        if (terminal == null) return
        // The error branch runs only for a non-blank error together with a disconnected state;
        // forceUpgradeCheck == true turns it into an update error, and false or null gives a
        // connection error.
        if (!terminal.connectionError.isNullOrBlank() && terminal.state.disconnectedStates()) {
            val result =
                if (terminal.terminalInfo?.forceUpgradeCheck == true) {
                    StatusResult.UpdateError(terminal.connectionError ?: Localise.string("paymentsSdk_terminal_update_error", "Terminal update error occurred"))
                } else {
                    StatusResult.ConnectionErrorOccurred(terminal.connectionError ?: Localise.string("paymentsSdk_terminal_error", "Terminal error occurred"))
                }
            selectedTerminal.value = DataResult(result, terminal)
        } else if (listOf(TerminalState.DISCONNECTING, TerminalState.DISCONNECTED).contains(terminal.state)
            && selectedTerminal.value?.result is StatusResult.TerminalDisconnectRequested
        ) {
            // While a requested disconnect is in progress, the TerminalDisconnectRequested status
            // is kept so terminalDisconnected can still recognise it; only the terminal data is
            // refreshed.
            selectedTerminal.value = DataResult(selectedTerminal.value?.result, terminal)
        } else {
            // Any other update, including connected states and disconnects that were not
            // requested, is reported as TerminalUpdated for this terminal's serial number.
            selectedTerminal.value = DataResult(StatusResult.TerminalUpdated(terminal.serialNumber),terminal)
        }
    }

    override fun foundTerminalsUpdated(foundTerminals: Map<String, Terminal>) {
        Timber.tag(TAG(this)).i("$ONO_SDK_TAG foundTerminalsUpdated [${foundTerminals.size}]")
        terminalList.value = DataResult(StatusResult.FoundTerminalsUpdated(), foundTerminals.values.toList())
    }

    override fun startingConnectionErrorOccurred(errorMessage: String) {
        Timber.tag(TAG(this)).i("$ONO_SDK_TAG startingConnectionErrorOccurred $errorMessage")
        // Ignored when the stored terminal uses CLOUD_INTEGRATION or the message contains "already
        // active" (a case-sensitive match); otherwise posted as a connection error with the stored
        // terminal.
        if (selectedTerminal.value?.data?.connectionType != ConnectionType.CLOUD_INTEGRATION && !errorMessage.contains("already active")) {
            selectedTerminal.postValue(DataResult(StatusResult.ConnectionErrorOccurred(errorMessage), selectedTerminal.value?.data))
        }
    }

    override fun terminalConnected(terminal: Terminal) {
        Timber.tag(TAG(this)).i("$ONO_SDK_TAG terminalConnected")
        selectedTerminal.postValue(DataResult(StatusResult.TerminalConnected(terminal.serialNumber), terminal))
    }

    override fun terminalDisconnected(serialNumber: String?) {
        Timber.tag(TAG(this)).i("$ONO_SDK_TAG terminalDisconnected")
        // A requested disconnect completes with null data, which clears the terminal so
        // hasPairedDevice returns false; an unrequested one keeps the last terminal alongside the
        // message.
        if (selectedTerminal.value?.result is StatusResult.TerminalDisconnectRequested) {
            selectedTerminal.postValue(DataResult(StatusResult.TerminalDisconnectCompleted("Terminal"), null))
        } else {
            selectedTerminal.postValue(DataResult(StatusResult.TerminalDisconnected("Terminal [$serialNumber] has been disconnected"), selectedTerminal.value?.data))
        }
    }

    override fun terminalWithAddressNotFound(address: String) {
        Timber.tag(TAG(this)).i("$ONO_SDK_TAG terminalWithAddressNotFound")
        selectedTerminal.postValue(DataResult(StatusResult.TerminalAddressNotFound("Terminal with address [$address] could not be found"), selectedTerminal.value?.data))
    }

    override fun pairingFailed(errorMessage: String) {
    }

    override fun tipEntered(tipAmountInCents: Int) {
        Timber.tag(TAG(this)).i("$ONO_SDK_TAG tipEntered")
        selectedTerminal.postValue(DataResult(StatusResult.TipEntered(tipAmountInCents), selectedTerminal.value?.data))
    }

    override fun tipEntryFailed(errorMessage: String) {
        Timber.tag(TAG(this)).i("$ONO_SDK_TAG tipEntryFailed")
        selectedTerminal.postValue(DataResult(StatusResult.TipEntryFailed(errorMessage), selectedTerminal.value?.data))
    }

    override fun updateConnectingToAnyAvailableTerminal(connecting: Boolean) {
        Timber.tag(TAG(this)).i("$ONO_SDK_TAG updateConnectingToAnyAvailableTerminal")
        // The same status is posted whether connecting is true or false.
        selectedTerminal.postValue(DataResult(StatusResult.UpdateConnectingToAvailableTerminal(), selectedTerminal.value?.data))
    }

    override fun updateFinished(
        availableUpdate: AvailableUpdate,
        wasSuccessful: Boolean,
        errorMessage: String?
    ) {
        Timber.tag(TAG(this)).i("$ONO_SDK_TAG updateFinished: update ${availableUpdate.updateIndex} of ${availableUpdate.totalUpdates}")
        if (wasSuccessful) {
            // Both outcomes keep the stored terminal; a failure with a null message falls back to
            // the localised default text.
            selectedTerminal.postValue(DataResult(StatusResult.UpdateComplete(), selectedTerminal.value?.data))
        } else {
            selectedTerminal.postValue(DataResult(StatusResult.UpdateError(errorMessage ?: Localise.string("paymentsSdk_update_error", "Update error")), selectedTerminal.value?.data))
        }
    }
}

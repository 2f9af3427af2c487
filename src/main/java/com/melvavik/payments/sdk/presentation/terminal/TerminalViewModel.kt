/*
 * Exposes card-reader state to the UI as LiveData by wrapping domain use cases that listen for,
 * search, connect, pair, allocate and remember terminals. The connected terminal and the search
 * results arrive as observed use-case results, which init forwards into mediators; search results
 * are then tagged with the allocated-reader list and filtered by terminalType. Lifecycle callbacks
 * drive part of the flow: ON_CREATE starts the listener, clears terminal state and requests the
 * connected terminal; ON_RESUME sets a default orientation after three seconds; ON_DESTROY
 * detaches the mediator sources. Most actions launch in viewModelScope and return at once, so
 * their outcomes reach callers only through the LiveData fields.
 */
package com.melvavik.payments.sdk.presentation.terminal

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope

import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.payments.sdk.presentation.ViewState
import com.melvavik.payments.sdk.presentation.binding.terminal.TerminalBinding
import com.melvavik.payments.sdk.presentation.binding.terminal.TerminalConverter
import com.melvavik.payments.sdk.presentation.common.BaseViewModel
import com.melvavik.payments.sdk.screens.error.data.ErrorBinding
import com.melvavik.payments.sdk.screens.error.data.ErrorType
import com.melvavik.payments.sdk.screens.error.data.TerminalErrorType
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.payments.sdk.screens.transaction.utils.DeviceOrientation
import com.melvavik.shared.data.api.reader.Reader
import com.melvavik.shared.data.params.AllocateParams
import com.melvavik.shared.data.result.DataResult
import com.melvavik.shared.data.result.failed
import com.melvavik.shared.data.result.isLoading
import com.melvavik.shared.data.result.succeeded
import com.melvavik.shared.data.terminal.ConnectedTerminalInfo
import com.melvavik.shared.data.terminal.params.ConnectParam
import com.melvavik.shared.domain.core.RefreshStateUseCase
import com.melvavik.shared.domain.reader.AutoAllocateReaderUseCase
import com.melvavik.shared.domain.reader.GetAllocatedReadersUseCase
import com.melvavik.shared.domain.terminal.ClearLastConnectedTerminalUseCase
import com.melvavik.shared.domain.terminal.ClearTerminalStateUseCase
import com.melvavik.shared.domain.terminal.ConnectToTerminalUseCase
import com.melvavik.shared.domain.terminal.DisconnectFromTerminalUseCase
import com.melvavik.shared.domain.terminal.GetConnectedTerminalUseCase
import com.melvavik.shared.domain.terminal.GetLastConnectedTerminalUseCase
import com.melvavik.shared.domain.terminal.HasPairedTerminalsUseCase
import com.melvavik.shared.domain.terminal.PairToTerminalUseCase
import com.melvavik.shared.domain.terminal.SaveLastConnectedTerminalUseCase
import com.melvavik.shared.domain.terminal.SearchTerminalsUseCase
import com.melvavik.shared.domain.terminal.StartTerminalListenerUseCase
import com.melvavik.shared.domain.terminal.StopTerminalListenerUseCase
import com.melvavik.shared.domain.terminal.StopTerminalSearchUseCase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TerminalViewModel(
    private val startTerminalListenerUseCase: StartTerminalListenerUseCase,
    private val stopTerminalListenerUseCase: StopTerminalListenerUseCase,
    private val getConnectedTerminalUseCase: GetConnectedTerminalUseCase,
    private val searchTerminalsUseCase: SearchTerminalsUseCase,
    private val stopTerminalSearchUseCase: StopTerminalSearchUseCase,
    private val connectToTerminalUseCase: ConnectToTerminalUseCase,
    private val disconnectToTerminalUseCase: DisconnectFromTerminalUseCase,
    private val pairToTerminalUseCase: PairToTerminalUseCase,
    private val saveConnectedTerminalUseCase: SaveLastConnectedTerminalUseCase,
    internal val getAllocatedReadersUseCase: GetAllocatedReadersUseCase,
    private val clearTerminalStateUseCase: ClearTerminalStateUseCase,
    private val hasPairedDeviceUseCase: HasPairedTerminalsUseCase,
    private val getLastConnectedTerminalUseCase: GetLastConnectedTerminalUseCase,
    private val clearLastConnectedTerminalUseCase: ClearLastConnectedTerminalUseCase,
    internal val autoAllocateReaderUseCase: AutoAllocateReaderUseCase,
    private val refreshStatesUseCase: RefreshStateUseCase
): BaseViewModel(), LifecycleObserver {

    /**
     * Stays null until checkForPairedDevice first runs, and that null is what limits the check to
     * a single run.
     */
    private val pairedDevice: MutableLiveData<ViewState<Boolean>> = MutableLiveData()
    /**
     * Always posted with SUCCESS status, even when no terminal has been saved and the data is
     * null.
     */
    private val lastConnectedDevice: MutableLiveData<ViewState<ConnectedTerminalInfo>> = MutableLiveData()
    /**
     * For each autoAllocateReader call this goes LOADING, then either SUCCESS with true or ERROR
     * carrying the ALLOCATION terminal error type.
     */
    internal val autoAllocateTerminal: MutableLiveData<ViewState<Boolean>> = MutableLiveData()

    /**
     * Read-only views of the private holders, so only this class posts to them.
     */
    fun pairedDevice(): LiveData<ViewState<Boolean>> = pairedDevice
    fun lastConnectedDevice(): LiveData<ViewState<ConnectedTerminalInfo>> = lastConnectedDevice
    fun autoAllocateTerminal(): LiveData<ViewState<Boolean>> = autoAllocateTerminal

    /**
     * Reset to false by getConnectedTerminal on ON_CREATE; this class never sets it to true.
     */
    var connectionAttempted: Boolean = false
    var fromSavedTerminal: Boolean = false
    /**
     * Cleared to null every time searchForTerminals starts a new search.
     */
    var selectedTerminal: MutableLiveData<TerminalBinding?> = MutableLiveData(null)

    /**
     * Starts as UNKNOWN so initiateOrientation can tell whether any orientation has been reported
     * yet.
     */
    private val _screenOrientation: MutableLiveData<DeviceOrientation> =
        MutableLiveData(DeviceOrientation.UNKNOWN)
    val screenOrientation: LiveData<DeviceOrientation> = _screenOrientation

    var hasTerminalError: Boolean = false

    var fromTerminalTypeSelection: TerminalType? = null

    /**
     * Drives the search-result filter, where M010 and SHUTTLE also accept PRO_LITE readers;
     * isCloudTerminal also reads it.
     */
    var terminalType: TerminalType =
        TerminalType.QPOS_MINI
    /**
     * autoAllocateReader passes this value, not a parameter, as the connection type when it
     * connects after allocation.
     */
    var connectionType: ConnectionType = ConnectionType.INTEGRATED

    /**
     * Filled only by getAllocatedReaders, which appends to it; search results are matched against
     * it by serial number.
     */
    internal var allocatedReaders: MutableList<Reader> = mutableListOf()

    /**
     * Fed by search results through handleListResult, and also posted to directly by
     * getAllocatedReaders.
     */
    internal val _terminalList = MediatorLiveData<ViewState<List<TerminalBinding>>>()

    /**
     * Taken once at construction because clearObservers must remove the same source objects that
     * init adds.
     */
    private val selectedTerminalResult = getConnectedTerminalUseCase.observeResult()

    private val terminalListResult = searchTerminalsUseCase.observeResult()

    init {
        // Each connected-terminal result goes through handleTerminalResult into the mediator
        // returned by get_terminal, which getTerminal exposes.
        get_terminal().addSource(selectedTerminalResult) { result ->
            handleTerminalResult(result)
        }

        _terminalList.addSource(terminalListResult) { result ->
            handleListResult(result)
        }
    }

    fun getTerminal(): LiveData<ViewState<TerminalBinding>> = get_terminal()

    /**
     * Sets value directly rather than posting, so callers must be on the main thread; it returns
     * the same holder that screenOrientation exposes.
     */
    fun onScreenOrientationChanged(orientation: DeviceOrientation): MutableLiveData<DeviceOrientation> {
        this._screenOrientation.value = orientation
        return _screenOrientation
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun initiateOrientation() {
        // Runs on every resume: after 3000 ms it falls back to CARD_SLOT_TOP only if nothing has
        // been reported, so an orientation reported earlier is kept.
        viewModelScope.launch {
            delay(3000)
            if (_screenOrientation.value == DeviceOrientation.UNKNOWN)
                _screenOrientation.value = DeviceOrientation.CARD_SLOT_TOP
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun startListeners() {
        // The listener start finishes before the state clear is requested, because both run in
        // order inside one coroutine.
        viewModelScope.launch {
            startTerminalListenerUseCase.executeNow(Unit)
            clearTerminalState()
        }
    }

    /**
     * After this the mediators get no further updates until the sources are added again, which
     * happens only in init.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun clearObservers() {
        get_terminal().removeSource(selectedTerminalResult)
        _terminalList.removeSource(terminalListResult)

        searchTerminalsUseCase.clearObservers()

        getConnectedTerminalUseCase.clearObservers()

    }

    /**
     * The fetch is skipped when a terminal value already exists, so a ViewModel that outlives its
     * owner keeps the terminal it has instead of refetching.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun getConnectedTerminal() {
        connectionAttempted = false
        if (getTerminal().value == null) viewModelScope.launch {
            getConnectedTerminalUseCase.execute(Unit)
        }
    }

    fun getTerminalList(): LiveData<ViewState<List<TerminalBinding>>> = _terminalList

    /**
     * Status mapping: succeeded gives SUCCESS, loading gives LOADING, and any other result gives
     * ERROR. The data list, when present, is converted, tagged and filtered.
     */
    private fun handleListResult(dataResult: DataResult<List<Terminal>>) {
        _terminalList.value = ViewState(
            when {
                dataResult.succeeded -> ViewState.Status.SUCCESS
                dataResult.isLoading() -> ViewState.Status.LOADING
                else -> ViewState.Status.ERROR
            },
            dataResult.data?.map { terminal ->
                val data = TerminalConverter.fromData(terminal)
                // Matching uses containment: a reader serial "AB12345" matches a terminal serial
                // "12345". On a match the terminal is flagged allocated and its type is replaced
                // with the reader's model and manufacturer, which can change whether it passes the
                // filter below.
                allocatedReaders.firstOrNull { it.serialNumber.contains(terminal.serialNumber) }
                    ?.let { reader ->
                        data.isAllocated = true
                        data.type =
                            TerminalConverter.fromData(reader.model, reader.manufacturer)
                    }
                data
            }?.filter {
                // Example: with terminalType M010, both PRO_LITE and M010 entries are kept; with
                // P5, only P5 entries are kept. A terminal whose type is null never passes,
                // because terminalType is never null.
                if (terminalType == TerminalType.M010)
                    listOf(
                        TerminalType.PRO_LITE,
                        TerminalType.M010
                    ).contains(it.type)
                else if (terminalType == TerminalType.SHUTTLE)
                    listOf(
                        TerminalType.PRO_LITE,
                        TerminalType.SHUTTLE
                    ).contains(it.type)
                else it.type == terminalType
            }
        )
        _terminalList.postValue(_terminalList.value)
    }

    /**
     * Results of this search come back through terminalListResult into handleListResult. Clearing
     * observers first drops the use case's earlier observers before the new run.
     */
    internal fun searchForTerminals() {
        selectedTerminal.postValue(null)
        viewModelScope.launch {
            searchTerminalsUseCase.clearObservers()
            searchTerminalsUseCase.execute(Unit)
        }
    }

    fun stopTerminalSearchListener() {
        viewModelScope.launch {
            stopTerminalSearchUseCase.executeNow(Unit)
            searchTerminalsUseCase.clearObservers()
        }
    }

    /**
     * Fetches allocated readers on IO, appends them, starts a fresh search, and re-tags any list
     * already shown so the allocation flags appear without waiting for new results. If the fetch
     * returns no data, the search is still started.
     */
    fun getAllocatedReaders() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                getAllocatedReadersUseCase.executeNow(Unit).data?.let {
                    allocatedReaders.addAll(it)
                    searchForTerminals()
                    // searchForTerminals only launches work, so this reads the list from before
                    // the new search, and that list may be empty.
                    val terminals = _terminalList.value?.data
                    if (!terminals.isNullOrEmpty()) {
                        // Uses the same serial containment match and type filter as
                        // handleListResult, but mutates the existing TerminalBinding objects in
                        // place.
                        val list = terminals.map { terminal ->
                            allocatedReaders.firstOrNull {
                                it.serialNumber.contains(
                                    terminal.serialNumber
                                )
                            }?.let { reader ->
                                terminal.isAllocated = true
                                terminal.type =
                                    TerminalConverter.fromData(
                                        reader.model,
                                        reader.manufacturer
                                    )
                            }
                            terminal
                        }.filter {
                            if (terminalType == TerminalType.M010)
                                listOf(
                                    TerminalType.PRO_LITE,
                                    TerminalType.M010
                                ).contains(it.type)
                            else if (terminalType == TerminalType.SHUTTLE)
                                listOf(
                                    TerminalType.PRO_LITE,
                                    TerminalType.SHUTTLE
                                ).contains(it.type)
                            else it.type == terminalType
                        }
                        // Uses postValue because this code runs on the IO dispatcher.
                        _terminalList.postValue(
                            ViewState(
                                ViewState.Status.SUCCESS,
                                list
                            )
                        )
                    }
                } ?: searchForTerminals()
            }
        }
    }

    /**
     * Allocates the reader to this device by serial number, UUID and hardware type, then connects
     * only if the backend answers true. Failures and exceptions all post ERROR with the ALLOCATION
     * type.
     */
    fun autoAllocateReader(
        deviceUUID: String,
        hardwareType: String,
        serialNumber: String,
        model: TerminalModel?,
        address: String,
        manufacturer: String
    ) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // LOADING is posted before the request, so observers see progress even if the call
                // throws.
                autoAllocateTerminal.postValue(ViewState(ViewState.Status.LOADING))
                try {
                    withContext(Dispatchers.IO) {
                        autoAllocateReaderUseCase.executeNow(
                            AllocateParams(
                                serialNumber,
                                deviceUUID,
                                hardwareType
                            )
                        ).run {
                            when {
                                succeeded -> {
                                    // A succeeded result whose data is false or null counts as an
                                    // allocation error, the same as a failed result.
                                    if (data == true) {
                                        autoAllocateTerminal.postValue(ViewState(ViewState.Status.SUCCESS, data))
                                        // Called from the IO context; it only launches a new
                                        // coroutine in viewModelScope and returns.
                                        connectToTerminal(
                                            address,
                                            manufacturer,
                                            serialNumber,
                                            model,
                                            connectionType
                                        )
                                    } else {
                                        autoAllocateTerminal.postValue( ViewState(
                                            ViewState.Status.ERROR,
                                            null,
                                            ErrorBinding().apply { type = ErrorType.TerminalError(TerminalErrorType.ALLOCATION) }
                                        ))
                                    }
                                }
                                // The when has no else branch, so a result that is neither
                                // succeeded nor failed posts nothing after LOADING.
                                failed -> {
                                    autoAllocateTerminal.postValue(
                                        ViewState(
                                            ViewState.Status.ERROR,
                                            null,
                                            ErrorBinding().apply { type = ErrorType.TerminalError(TerminalErrorType.ALLOCATION) }
                                        )
                                    )
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    autoAllocateTerminal.postValue(
                        ViewState(
                            ViewState.Status.ERROR,
                            null,
                            ErrorBinding().apply {
                                type = ErrorType.TerminalError(TerminalErrorType.ALLOCATION)
                                // The exception message is attached so the error screen can show
                                // it; it may be null.
                                error = e.message
                            }
                        )
                    )
                }
            }
        }
    }

    fun connectToTerminal(
        address: String,
        manufacturer: String,
        serialNumber: String? = null,
        model: TerminalModel? = null,
        connectionType: ConnectionType = ConnectionType.INTEGRATED
    ) {
        //Connect to a card reader
        viewModelScope.launch {
            // Fire-and-forget: nothing is posted here, and any connection outcome has to arrive
            // through other observed state.
            connectToTerminalUseCase.executeNow(
                ConnectParam(
                    address,
                    manufacturer,
                    serialNumber,
                    model,
                    connectionType
                )
            )
        }
    }

    fun disconnectFromTerminal() {
        //Disconnect from the current connected terminal
        viewModelScope.launch {
            // The disconnect runs first and the saved last terminal is cleared after it, in one
            // coroutine.
            disconnectToTerminalUseCase.executeNow(Unit)
            clearLastConnectedTerminalUseCase.executeNow(Unit)
        }
    }

    fun pairToTerminal(
        address: String,
        manufacturer: String
    ) {
        //Pair to a card reader
        viewModelScope.launch {
            // Pairing is always requested over BLUETOOTH, with no serial number or model.
            pairToTerminalUseCase.executeNow(
                ConnectParam(
                    address,
                    manufacturer,
                    connectionType = ConnectionType.BLUETOOTH,
                )
            )
        }
    }

    fun saveCurrentTerminal(
        terminal: TerminalBinding
    ) {
        viewModelScope.launch {
            // The allocation flag saved here needs an exact serial match, whereas the list tagging
            // above accepts a containment match.
            saveConnectedTerminalUseCase.executeNow(
                ConnectedTerminalInfo(
                    terminal.address,
                    terminal.manufacturer,
                    terminal.type?.name,
                    allocatedReaders.firstOrNull { it.serialNumber == terminal.serialNumber } != null,
                    terminal.connectionType,
                    terminal.serialNumber
                )
            )
        }
    }

    fun clearTerminalState() {
        viewModelScope.launch {
            clearTerminalStateUseCase.executeNow(Unit)
        }
    }

    /**
     * Posts LOADING and then SUCCESS with the use case's data, which may be null; both are queued
     * with postValue in that order.
     */
    fun checkForPairedDevice() {
        if (pairedDevice.value == null) {
            viewModelScope.launch {
                pairedDevice.postValue(ViewState(ViewState.Status.LOADING))
                pairedDevice.postValue(
                    ViewState(
                        ViewState.Status.SUCCESS,
                        hasPairedDeviceUseCase.executeNow(Unit).data
                    )
                )
            }
        }
    }

    fun checkForLastConnectedDevice() {
        viewModelScope.launch {
            // Whatever the use case returns, only its data is kept, and the status is always
            // SUCCESS.
            getLastConnectedTerminalUseCase.executeNow(Unit).let {
                lastConnectedDevice.postValue(ViewState(
                    ViewState.Status.SUCCESS,
                    it.data
                ))
            }
        }
    }

    fun stopListener() {
        viewModelScope.launch {
            stopTerminalListenerUseCase.executeNow(Unit)
        }
    }

    /**
     * Returns null when there is no terminal state yet or the state carries no data.
     */
    fun getTerminalValue(): TerminalBinding? {
        return getTerminal().value?.data
    }

    /**
     * True only for BLUETOOTH or CLOUD_INTEGRATION; it is false when there is no terminal or its
     * connectionType is null.
     */
    fun isPosDevice() =
        getTerminal().value?.data?.connectionType?.let {
            when (it) {
                ConnectionType.BLUETOOTH,
                ConnectionType.CLOUD_INTEGRATION -> true
                else -> false
            }
        } ?: false

    /**
     * True if any one holds: the connected terminal uses CLOUD_INTEGRATION, terminalType is P12,
     * N86 or P5, or fromTerminalTypeSelection is one of those; a null selection never matches.
     */
    fun isCloudTerminal() =
        getTerminal().value?.data?.connectionType == ConnectionType.CLOUD_INTEGRATION
                || listOf(TerminalType.P12, TerminalType.N86, TerminalType.P5).contains(terminalType)
                || listOf(TerminalType.P12, TerminalType.N86, TerminalType.P5).contains(
            fromTerminalTypeSelection)

    /**
     * Fire-and-forget; this method posts no result.
     */
    fun refreshState() {
        viewModelScope.launch {
            refreshStatesUseCase.executeNow(Unit)
        }
    }
}

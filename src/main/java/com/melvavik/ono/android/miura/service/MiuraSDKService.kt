/*
 * Connects the SDK's IMiuraSDKService contract to a card-reader device library. Each public
 * operation takes the manager's current MpiClient and runs the device command off the caller's
 * thread through asyncWithMpiClient. Results go back through the single OnoMiuraListenerProtocol
 * listener, not through return values. Handlers for connect, disconnect, key presses, card status
 * and device status are registered on the manager's event hub, and transactionCompleted removes
 * them again. Key injection and P2PE file retrieval move named PED files in the declaration order
 * of the RKI id enums. A hard reset swaps the normal connection handlers for a private one that
 * flips the shared deviceDisconnected flag, then polls that flag on GlobalScope coroutines until
 * the device reconnects or the attempt budget runs out.
 */
package com.melvavik.ono.android.miura.service

import android.util.Base64
import com.dallemex.miuralibrary.MpiClient
import com.dallemex.miuralibrary.api.executor.MiuraManager
import com.dallemex.miuralibrary.api.utils.GetDeviceFile
import com.dallemex.miuralibrary.enums.BacklightSettings
import com.dallemex.miuralibrary.enums.InterfaceType
import com.dallemex.miuralibrary.enums.OnlinePINError
import com.dallemex.miuralibrary.enums.RKIError
import com.dallemex.miuralibrary.enums.ResetDeviceType
import com.dallemex.miuralibrary.enums.SelectFileMode
import com.dallemex.miuralibrary.enums.ServiceCode
import com.dallemex.miuralibrary.enums.StatusSettings
import com.dallemex.miuralibrary.enums.TransactionResponse
import com.dallemex.miuralibrary.enums.TransactionType
import com.dallemex.miuralibrary.events.ConnectionInfo
import com.dallemex.miuralibrary.events.MpiEventHandler
import com.dallemex.miuralibrary.tlv.BinaryUtil
import com.dallemex.miuralibrary.tlv.Description
import com.dallemex.miuralibrary.tlv.TLVObject
import com.dallemex.miuralibrary.tlv.Track2Data
import com.melvavik.ono.android.miura.service.mpi.CardDataEventHandler
import com.melvavik.ono.android.miura.service.mpi.DeviceConnectedEventHandler
import com.melvavik.ono.android.miura.service.mpi.DeviceDisconnectedEventHandler
import com.melvavik.ono.android.miura.service.mpi.DeviceStatusEventHandler
import com.melvavik.ono.android.miura.service.mpi.GetFileProgressHandler
import com.melvavik.ono.android.miura.service.mpi.KeyPressEventHandler
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.miura.OnoMiuraStatusMessages
import com.melvavik.ono.common.miura.OnoMiuraUtils
import com.melvavik.ono.common.miura.enums.OnoMiuraPinEntryError
import com.melvavik.ono.common.miura.enums.OnoMiuraTransactionError
import com.melvavik.ono.common.miura.models.OnoMiuraCardData
import com.melvavik.ono.common.miura.models.OnoMiuraDeviceCapability
import com.melvavik.ono.common.miura.models.OnoMiuraMPI
import com.melvavik.ono.common.miura.models.OnoMiuraOS
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.service.miura.IMiuraSDKService
import com.melvavik.ono.common.miura.service.miura.MiuraCommandType
import com.melvavik.ono.common.miura.service.miura.OnoMiuraListenerProtocol
import com.melvavik.ono.common.miura.service.rki.RequestRkiDataId
import com.melvavik.ono.common.miura.service.rki.ResponseRkiDataId
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.terminal.enums.TerminalStatusMessage
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.transaction.enums.CardPromptMode
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions", "LargeClass")
class MiuraSDKService(
    internal val listener: OnoMiuraListenerProtocol,
    private val miuraManager: MiuraManager = MiuraManager.getInstance()
) :
    IMiuraSDKService {
    override val tag = OnoMiuraUtils.loggingTag("OnoMiuraService")
    /**
     * Each handler is built once per service, so the same instance passed to register can later be
     * passed to deregister.
     */
    private val deviceDisconnectedHandler = DeviceDisconnectedEventHandler(listener)
    private val deviceConnectedHandler = DeviceConnectedEventHandler(listener)
    private val deviceStatusHandler = DeviceStatusEventHandler(listener)
    private val keyPressEventHandler = KeyPressEventHandler(listener)
    internal val cardStatusChanged = CardDataEventHandler(listener)
    private val UTF_8 = Charset.forName("utf-8")

    /**
     * With these values a hard reset waits 4 s before the first check, then makes up to 15 checks
     * 5 s apart (attempts 0 to 14) before reconnectFinished. A device that never comes back is
     * given up after about 4 + 15 × 5 = 79 seconds, plus the time spent in openSession calls.
     */
    private val initialDelayInSeconds = 4L // delay before checking if the disconnect even happens
    internal val betweenAttemptDelayInSeconds = 5L
    private val totalConnectionAttempts = 15
    /**
     * Set only by deviceConnectionHandler and by the reset, which sets it to false. checkReconnect
     * and reconnectFinished read it to decide whether the device came back.
     */
    internal var deviceDisconnected = false

    /**
     * The empty Command_Data TLV is passed to continueTransaction to end a pending transaction;
     * abortTransaction and hardResetAndReconnectDevice share this one instance.
     */
    object MagicValues {
        // sent through continueTransaction to abort the transaction
        val ABORT_TRANSACTION_ARPC = TLVObject(
            Description.Command_Data,
            ArrayList(0)
        )
    }

    /**
     * openSession reads this connector after its attempt to decide success; if no connector was
     * ever set, it reports not connected.
     */
    override fun setConnector(terminalAddress: String) {
        miuraManager.connector = MiuraAndroidBluetoothConnector(terminalAddress)
    }

    /**
     * Called by openSession, and by reconnectFinished to put the normal connect/disconnect
     * handlers back after a reset removed them.
     */
    private fun registerDeviceConnectionHandlers() {
        Logger.i(tag, "registerDeviceConnectionHandlers")
        miuraManager.mpiEvents.Connected.register(deviceConnectedHandler)
        miuraManager.mpiEvents.Disconnected.register(deviceDisconnectedHandler)
    }

    override fun openSession(
        serialNumber: String,
        address: String
    ) {
        // Handlers are registered before the session is opened, so a Connected event raised during
        // openSession can already reach the listener.
        registerDeviceConnectionHandlers()
        asyncWithMpiClient(
            miuraManager,
            MiuraCommandType.CONNECT_TERMINAL
        ) { mpiClient ->
            var errorMessage: String? = null
            // Success is judged by the connector's isConnected after the attempt, not by whether
            // openSession threw. The finally block reports exactly once either way, passing the
            // exception message (which may be null) when there was one.
            try {
                mpiClient.openSession()
            } catch (e: Throwable) {
                errorMessage = e.message
            } finally {
                listener.onOpenSessionComplete(miuraManager.connector?.isConnected == true, errorMessage)
            }
        }
    }

    override fun closeSession() = asyncWithMpiClient(
        miuraManager,
        MiuraCommandType.DISCONNECT_TERMINAL,
        CloseSessionLambda
    )

    /**
     * Removes only the connect/disconnect pair; the key, card and device status handlers stay
     * registered until deregisterEventHandlers runs.
     */
    override fun unregisterDeviceConnectionListeners() {
        Logger.i(tag, "unregisterDeviceConnectionListeners")
        miuraManager.mpiEvents.Connected.deregister(deviceConnectedHandler)
        miuraManager.mpiEvents.Disconnected.deregister(deviceDisconnectedHandler)
    }

    /**
     * Paired with deregisterEventHandlers, which transactionCompleted calls; doYouWantToTipPrompt
     * also calls this before showing its prompt.
     */
    override fun registerEventHandlers() {
        miuraManager.mpiEvents.KeyPressed.register(keyPressEventHandler)
        miuraManager.mpiEvents.CardStatusChanged.register(cardStatusChanged)
        miuraManager.mpiEvents.DeviceStatusChanged.register(deviceStatusHandler)
    }

    /**
     * Callers shown pass true when a contact transaction starts and false on timeout or
     * transaction end. The commandType here only labels the async job for error reporting.
     */
    override fun cardStatus(status: Boolean, commandType: MiuraCommandType) =
        asyncWithMpiClient(miuraManager, commandType, CardStatusLambda(status, this))

    // metadata values are Any? and can be null
    override fun getDeviceName() =
        Logger.globalMetadata.let {
            // The manufacturer wins over the operating system; if both are missing, the result
            // falls back to "Android".
            it[Logger.KEY_DEVICE_MANUFACTURER] ?: it[Logger.KEY_OPERATING_SYSTEM]
        } as String? ?: "Android"

    override fun startContactlessTransaction(
        transactionAmount: Int,
        currencyCode: Int,
        cardPresentationMode: CardPromptMode
    ) = asyncWithMpiClient(
        miuraManager,
        MiuraCommandType.START_TRANSACTION
    ) { client ->
        listener.onAwaitingCard(cardPresentationMode)
        // The contactless call returns its outcome directly, so the outcome is handled inline. On
        // success the value is cast to the raw card bytes; on failure the TransactionResponse is
        // mapped to the SDK error. A value of another type would throw inside the job and reach
        // the async exception handler.
        client.startContactlessTransaction(
            InterfaceType.MPI,
            TransactionType.Purchase,
            transactionAmount,
            currencyCode,
            null
        ).apply {
            if (isSuccess) listener.onCardTapped(asSuccess().value as ByteArray) else
                listener.onStartTransactionFailed(
                    cardPresentationMode,
                    mappedTransactionError(asError().error as TransactionResponse)
                )
        }
    }

    override fun startContactTransaction(
        displayMessage: OnoMiuraText,
        cardPresentationMode: CardPromptMode,
        timeoutMillis: Long
    ) = displayText(
        displayMessage,
        {
            // Card polling, the awaiting-card callback and the timeout timer start only after the
            // prompt has been shown. If showing the prompt fails, the start is reported as failed
            // with a null error.
            cardStatus(true, MiuraCommandType.START_TRANSACTION)
            listener.onAwaitingCard(cardPresentationMode)
            // The timer handle is given to the listener, and the timeout action receives this
            // service and the prompt mode.
            listener.setInsertOrSwipeTimeoutTimer(
                OnoSDK.timerFactory().startTimer(
                    timeoutMillis,
                    ContactCardPresentationTimeoutAction(this, cardPresentationMode)
                )
            )
        },
        {
            listener.onStartTransactionFailed(cardPresentationMode, null)
        },
        MiuraCommandType.START_TRANSACTION
    )

    override fun getDeviceP2PEFiles() {
        asyncWithMpiClient(
            miuraManager,
            MiuraCommandType.TERMINAL_GET_P2PE_FILES
        ) { mpiClient ->
            if (!mpiClient.p2peInitialise(InterfaceType.MPI)) {
                throw Exception("p2peInitialise command returned false")
            }

            val status = mpiClient.p2peStatus(InterfaceType.MPI)

            if (status != null && status.isInitialised) {
                // Reads every RequestRkiDataId file in declaration order into a map from jsonKey
                // to text. Positions given to the listener are 1-based: with three ids, the first
                // file reports 1 of 3.
                val ret = RequestRkiDataId.values().asList().mapIndexed { index, it ->
                    // mapIndexed is 0 based
                    val currentIndex = index + 1
                    listener.onGettingPedFile(it.fileName, currentIndex, RequestRkiDataId.values().size)

                    val progressHandler = GetFileProgressHandler(
                        it.fileName,
                        listener,
                        currentIndex,
                        RequestRkiDataId.values().size
                    )
                    // A null read throws on the first missing file, so onRkiPedFiles never
                    // receives a partial map.
                    val fileBytes =
                        getFileFromPED(mpiClient, it.fileName, progressHandler)
                            ?: // get file failed
                            throw Exception(OnoMiuraStatusMessages.GET_PED_FILE_FAILED(it.fileName))

                    // The suggested IKSN file is text, and its "IKSN: " prefix and newlines are
                    // removed to leave the bare value. Every other file is binary and becomes
                    // single-line Base64, because Base64.DEFAULT inserts line breaks that are
                    // stripped here.
                    when (it) {
                        RequestRkiDataId.SUGGESTED_IKSN -> it.jsonKey to String(
                            fileBytes,
                            UTF_8
                        ).replace("IKSN: ", "").replace("\n", "")

                        else -> {
                            it.jsonKey to Base64.encodeToString(fileBytes, Base64.DEFAULT)
                                .replace("\n", "")
                        }
                    }
                }.toMap()
                listener.onRkiPedFiles(ret)
            } else {
                throw Exception("P2PE status is not initialized")
            }

        }
    }

    override fun injectKeys(keyInjectionDataMap: SensitiveMap) {
        // write each key file from the map into the PED, then import them
        asyncWithMpiClient(miuraManager, MiuraCommandType.TERMINAL_KEY_INJECTION) { mpiClient ->
            // in order as declared in enum
            ResponseRkiDataId.values().forEachIndexed { index, it ->
                Logger.i(tag, "Start writing file $index $it", component = Logger.Component.RKI_COMPONENT)

                // Truncate mode empties the target first. A negative result stops the injection,
                // but files written in earlier iterations stay written.
                if (mpiClient.selectFile(
                        InterfaceType.MPI,
                        SelectFileMode.Truncate,
                        it.pedFileName
                    ) < 0
                ) {
                    throw Exception(
                        OnoMiuraStatusMessages.SELECT_PED_FILE_FAILED(it)
                    )
                }

                // Every ResponseRkiDataId needs an entry in the map, or the job throws; extra keys
                // in the map are never read.
                val ss = keyInjectionDataMap.valueMap[it.jsonName] ?: throw Exception(
                    OnoMiuraStatusMessages.NULL_DATA_FOR_PED_FILE(it)
                )
                // decode from base64
                val decodedBytes = when (it) {
                    ResponseRkiDataId.KBPK_SIG,
                    ResponseRkiDataId.KBPK,
                    -> Base64.decode(ss, Base64.DEFAULT)

                    // IKSN values arrive as plain text. They are written back with the same "IKSN:
                    // " prefix that getDeviceP2PEFiles removes, so they skip Base64 decoding.
                    ResponseRkiDataId.SRED_IKSN,
                    ResponseRkiDataId.PIN_IKSN,
                    -> ("IKSN: $ss").toByteArray(UTF_8)

                    else -> Base64.decode(ss, Base64.DEFAULT)
                }
                Logger.i(tag, "$it, size ${decodedBytes.size}", component = Logger.Component.RKI_COMPONENT)

                // Progress is reported before the write, as a 1-based position out of the number
                // of ids.
                listener.onWritingPedFile(it.pedFileName, decodedBytes.size, index + 1, ResponseRkiDataId.values().size)
                // writeFileToPED selects the same file again in its default Truncate mode before
                // streaming the bytes.
                if (!writeFileToPED(mpiClient, it.pedFileName, decodedBytes)) {
                    throw Exception(OnoMiuraStatusMessages.WRITE_PED_FILE_FAILED(it))
                }
                Logger.i(
                    tag,
                    OnoMiuraStatusMessages.WRITE_PED_FILE_SUCCESS(it),
                    component = Logger.Component.RKI_COMPONENT
                )
            }
            // The import runs once, after all files are written. Only RKIError.NoError counts as
            // success; any other value throws with the error's text.
            when (val rkiError = mpiClient.p2peImport(InterfaceType.MPI)) {
                RKIError.NoError -> listener.onSuccessfulKeyInjection()
                else -> throw Exception(OnoMiuraStatusMessages.KEY_INJECTION_PED_ERROR(rkiError.toString()))
            }
        }
    }

    override fun getSoftwareInfo() {
        asyncWithMpiClient(
            miuraManager,
            MiuraCommandType.GET_SOFTWARE_INFO
        ) { mpiClient ->
            mpiClient.resetDevice(InterfaceType.MPI, ResetDeviceType.Soft_Reset).let {
                if (it != null) {
                    listener.onGetSoftwareInfo(
                        OnoMiuraOS(it.osType, it.osVersion),
                        OnoMiuraMPI(it.mpiType, it.mpiVersion)
                    )
                } else {
                    listener.onGetSoftwareInfoFailed("Got null info from the device")
                }
            }
        }
    }

    override fun abortTransaction(errorDetails: ErrorDetails, finalizeTransaction: Boolean) {
        // finalizeTransaction chooses how to end the transaction: the abort ARPC through
        // continueTransaction, or the plain abortTransaction command. errorDetails is not read
        // here.
        if (finalizeTransaction) {
            asyncWithMpiClient(
                miuraManager,
                MiuraCommandType.ABORT_TRANSACTION
            ) { mpiClient ->
                mpiClient.continueTransaction(
                    InterfaceType.MPI,
                    MagicValues.ABORT_TRANSACTION_ARPC
                ).let { processARPCResult ->
                    if (processARPCResult.isSuccess) {
                        // After the abort ARPC succeeds, an empty OnoMiuraText is displayed.
                        // AbortTransactionLambda runs whether that display succeeds or fails.
                        displayText(
                            OnoMiuraText(),
                            AbortTransactionLambda(this),
                            AbortTransactionLambda(this),
                            MiuraCommandType.ABORT_TRANSACTION
                        )
                    } else {
                        Logger.e(
                            tag,
                            "Abort transaction by ARPC returned error: ${processARPCResult.asError().error}"
                        )
                        listener.onUnableToAbortTransaction()
                    }
                }
            }
        } else {
            asyncWithMpiClient(
                miuraManager,
                MiuraCommandType.ABORT_TRANSACTION
            ) { client ->
                val aborted = client.abortTransaction(InterfaceType.MPI)
                if (aborted) {
                    listener.onAbortTransaction()
                } else {
                    listener.onUnableToAbortTransaction()
                }
            }
        }
    }

    override fun askForPin(
        transactionAmount: Long,
        transactionCurrency: OnoCurrency,
        onoMiuraCardData: OnoMiuraCardData,
        topLineLabel: String
    ) {
        // PIN entry needs the card's masked track 2 data. Without it, onPinEntryFailed is called
        // at once and no device command is queued.
        onoMiuraCardData.maskedTrack2Data?.let {
            asyncWithMpiClient(
                miuraManager,
                MiuraCommandType.ASK_FOR_PIN,
                AskForPinLambda(
                    transactionAmount,
                    transactionCurrency,
                    this,
                    it,
                    topLineLabel
                )
            )
        } ?: listener.onPinEntryFailed("NULL track 2 data from the card data")
    }

    override fun getBatteryStatus() = asyncWithMpiClient(
        miuraManager,
        MiuraCommandType.GET_BATTERY_STATUS
    ) { mpiClient ->
        mpiClient.batteryStatus(InterfaceType.MPI, false)?.let {
            // The charging status byte is converted as unsigned, so values above 127 do not come
            // out negative.
            listener.onGetBatteryStatusInfo(BinaryUtil.ubyteToInt(it.mChargingStatus.value), it.mBatteryLevel)
        } ?: listener.onGetBatteryStatusInfoFailed("Null status returned")
    }

    override fun getBluetoothInfo() = asyncWithMpiClient(
        miuraManager,
        MiuraCommandType.GET_BLUETOOTH_INFO
    ) { mpiClient -> listener.onGetBluetoothInfo(mpiClient.bluetoothInfo) }

    override fun getDeviceCapabilities() {
        // Each device info entry becomes a name/value capability; a null list is reported through
        // the failure callback.
        asyncWithMpiClient(
            miuraManager,
            MiuraCommandType.GET_DEVICE_CAPABILITIES
        ) { mpiClient ->
            mpiClient.getDeviceInfo(InterfaceType.MPI)?.let { deviceInfo ->
                listener.onGetDeviceCapabilities(
                    deviceInfo.map { OnoMiuraDeviceCapability(it.name, it.value) }
                )
            } ?: listener.onGetDeviceCapabilitiesFailed("we got Null device capabilities")
        }
    }

    override fun getP2PEStatus(isKeyInjectionVerification: Boolean) {
        Logger.i(tag, "getP2PEStatus isKeyInjectionVerification = $isKeyInjectionVerification")
        asyncWithMpiClient(
            miuraManager,
            MiuraCommandType.GET_P2PE_STATUS
        ) { mpiClient ->
            Logger.d(tag, "inside with mpiClient")
            // A null status is passed on as three nulls instead of going to a failure callback.
            // isKeyInjectionVerification is only passed through to the listener.
            val status = mpiClient.p2peStatus(InterfaceType.MPI)
            Logger.d(tag, "got status $status")
            listener.onGetP2PEStatusInfo(
                status?.isInitialised,
                status?.isPINReady,
                status?.isSREDReady,
                isKeyInjectionVerification
            )
        }
    }

    override fun getPEDConfig() = asyncWithMpiClient(
        miuraManager,
        MiuraCommandType.GET_PED_CONFIG
    ) { mpiClient -> listener.onGetPEDConfigInfo(mpiClient.configuration) }

    /**
     * The command type labels the async job and is also returned to the listener, together with
     * the text, on success or failure.
     */
    override fun displayText(
        miuraText: OnoMiuraText,
        clearCommandAfterExecution: MiuraCommandType
    ) = displayText(
        miuraText, {
            listener.onTextDisplayed(clearCommandAfterExecution, miuraText)
        }, {
            listener.onTextDisplayedFailed(clearCommandAfterExecution, miuraText)
        }, clearCommandAfterExecution
    )

    override fun doEMV(transactionAmount: Long, transactionCurrency: OnoCurrency) {
        asyncWithMpiClient(
            miuraManager,
            MiuraCommandType.DO_EMV,
            DoEmvLambda(transactionAmount, transactionCurrency, this)
        )
    }

    override fun processARPC(arpc: SensitiveString) {
        asyncWithMpiClient(
            miuraManager,
            MiuraCommandType.PROCESS_ARPC,
            ProcessArpcCallback(arpc, this)
        )
    }

    override fun transactionCompleted() {
        // Turning off card status is queued as an async job, while the deregistration below
        // happens right away on the caller's thread.
        cardStatus(false, MiuraCommandType.UNREGISTER_LISTENERS)
        deregisterEventHandlers()
    }

    /**
     * Aborts anything left on the MPI, then hard resets the device and waits for it to reconnect.
     */

    override fun hardResetAndReconnectDevice(onReconnect: () -> Unit, onDisconnected: () -> Unit) {
        Logger.i(tag, "hardResetAndReconnectDevice")
        asyncWithMpiClient(miuraManager, MiuraCommandType.HARD_RESET) { mpiClient ->
            Logger.d(
                tag,
                "ContinueTransaction(Abort) to make sure that there's no transaction stuck on the mpi state before resetting the machine"
            )
            // The abort ARPC and abortTransaction both run without their results being checked, so
            // the hard reset goes ahead even when no transaction was open.
            mpiClient.continueTransaction(InterfaceType.MPI, MagicValues.ABORT_TRANSACTION_ARPC)
            Logger.d(
                tag,
                "AbortTransaction to make sure that there's no transaction stuck on the mpi state before resetting the machine"
            )

            mpiClient.abortTransaction(InterfaceType.MPI)
            hardResetAndReconnectDevice(mpiClient, onReconnect, onDisconnected)
        }
    }

    /**
     * The same instance is registered for both Connected and Disconnected. It matches on the text
     * of ConnectionInfo.toString(), and any other text leaves deviceDisconnected unchanged.
     */
    private val deviceConnectionHandler = object : MpiEventHandler<ConnectionInfo> {
        override fun handle(connectionInfo: ConnectionInfo) {
            Logger.i(
                tag,
                "MpiEventHandler<ConnectionInfo> connectionInfo: $connectionInfo"
            )
            when (connectionInfo.toString()) {
                "ConnectionInfo: disconnect" -> deviceDisconnected = true
                "ConnectionInfo: connect" -> deviceDisconnected = false
                else -> {
                    // do nothing
                }
            }
        }
    }

    internal fun checkReconnect(
        mpiClient: MpiClient,
        attempt: Int,
        onReconnect: () -> Unit,
        onDisconnected: () -> Unit
    ) {

        // Starts at attempt 0 after the initial delay. If the flag says connected, the final check
        // is left to checkReconnectAfterDelay. If it says disconnected and attempts remain, this
        // tries openSession and schedules itself 5 s later with attempt + 1. At attempt 15 it
        // hands over to reconnectFinished.
        if (!deviceDisconnected) {
            // device reports it is connected
            Logger.i(tag, "Device says reconnected, wait 1 second and test if true")
            GlobalScope.launch {
                checkReconnectAfterDelay(mpiClient, attempt, onReconnect, onDisconnected)
            }
        } else if (attempt < totalConnectionAttempts) {
            // device is still disconnected, try to open the session again
            Logger.d(
                tag,
                "Terminal connecting attempt: $attempt of $totalConnectionAttempts"
            )
            Logger.d(
                tag,
                "Device is still disconnected, wait $betweenAttemptDelayInSeconds seconds and then try connect again"
            )
            // A failed openSession is only logged; the flag at the next check decides whether
            // reconnection worked.
            try {
                Logger.d(tag, "Attempting to connect again")
                mpiClient.openSession()
            } catch (e: Exception) {
                Logger.d(
                    tag,
                    "Opening session failed: $e, this happens sometimes and can be safe to ignore"
                )
            }
            // Each retry is a new GlobalScope coroutine that is not tied to any lifecycle. Because
            // the recursion goes through launch, the stack does not grow with the number of
            // attempts.
            GlobalScope.launch {
                delay(betweenAttemptDelayInSeconds * 1000)
                checkReconnect(mpiClient, attempt + 1, onReconnect, onDisconnected)
            }
        } else {
            reconnectFinished(mpiClient, attempt, onReconnect, onDisconnected)
        }
    }

    internal fun reconnectFinished(
        mpiClient: MpiClient,
        attempt: Int,
        onReconnect: () -> Unit,
        onDisconnected: () -> Unit
    ) {
        // Reverses the swap made by hardResetAndReconnectDevice: the private handler comes off the
        // client's events and the listener-facing handlers go back on. The flag then decides which
        // callback runs.
        mpiClient.mpiEvents.Connected.deregister(deviceConnectionHandler);
        mpiClient.mpiEvents.Disconnected.deregister(deviceConnectionHandler);

        registerDeviceConnectionHandlers();
        if (deviceDisconnected) {
            //  Give up, tell the user to reconnect the device before trying again.
            Logger.e(
                tag,
                "Device never reconnected after $attempt attempts, update failed"
            )
            // When it gives up, the listener hears terminalDisconnected before onDisconnected
            // runs.
            listener.terminalDisconnected()

            onDisconnected()
        } else {
            Logger.d(
                tag,
                "Device reconnected after $attempt attempts, update completed successfully"
            )
            onReconnect()
        }
    }

    internal fun hardResetAndReconnectDevice(
        mpiClient: MpiClient,
        onReconnect: () -> Unit,
        onDisconnected: () -> Unit
    ) {
        Logger.i(tag, "Start device reset")

        // when starting the reset lets assume there is no errors
        deviceDisconnected = false
        // The listener-facing connect/disconnect handlers are removed, so disconnects during the
        // reset reach only deviceConnectionHandler.
        this.unregisterDeviceConnectionListeners()
        mpiClient.mpiEvents.Connected.register(deviceConnectionHandler);
        mpiClient.mpiEvents.Disconnected.register(deviceConnectionHandler);

        // The reset's result is not checked; the device is judged to have reconnected only from
        // the flag after the delay below.
        mpiClient.resetDevice(InterfaceType.MPI, ResetDeviceType.Hard_Reset);

        Logger.i(tag, "MpiClient reported device finished hard reset")

        // The 4 s wait gives a disconnect event time to set the flag. Checking at once would see
        // the false set above and take the connected path too early.
        GlobalScope.launch {
            Logger.i(tag, "initial delay $initialDelayInSeconds seconds to see if device disconnects")
            delay(initialDelayInSeconds * 1000)
            checkReconnect(mpiClient, 0, onReconnect, onDisconnected)
        }
    }

    override fun performUpdate(
        availableUpdate: AvailableUpdate,
        downloadedFiles: Map<String, ByteArray>,
        os: OnoMiuraOS?
    ) {
        Logger.i(
            tag,
            "performUpdates: ${downloadedFiles.keys.joinToString()}",
            component = Logger.Component.UPDATE_COMPONENT
        )
        // The copying message is sent before the job is queued. PerformUpdateCallback receives the
        // downloaded files, the optional current OS and this service.
        listener.terminalConnectingMessageUpdated(TerminalStatusMessage.UpdateMessages.COPYING_UPDATES.translated())
        asyncWithMpiClient(
            miuraManager,
            MiuraCommandType.PERFORM_UPDATE,
            PerformUpdateCallback(downloadedFiles, this, os, availableUpdate)
        )
    }

    override fun doYouWantToTipPrompt(promptMessage: OnoMiuraText) {
        // The handlers are registered before the prompt is shown, so key presses answering it
        // reach KeyPressEventHandler.
        registerEventHandlers()
        displayText(
            promptMessage,
            MiuraCommandType.DO_YOU_WANT_TO_TIP
        )
    }

    override fun askForTipAmount(
        topLinePromptIndex: Int,
        secondLinePromptIndex: Int,
        thirdLinePromptIndex: Int,
        maxNumIntDigits: Int,
        numFractalDigits: Int,
        numberPlaceHolder: String
    ) {
        asyncWithMpiClient(
            miuraManager,
            MiuraCommandType.TIP_AMOUNT_ENTRY,
            AskForTipAmountLambda(
                topLinePromptIndex,
                secondLinePromptIndex,
                thirdLinePromptIndex,
                maxNumIntDigits,
                numFractalDigits,
                numberPlaceHolder,
                this
            )
        )
    }

    override fun enableKeypad() {
        // Enables both the keypad and its backlight, and passes the device's reply straight to
        // keypadStatus.
        asyncWithMpiClient(
            miuraManager,
            MiuraCommandType.ENABLE_KEYPAD
        ) { mpiClient ->
            listener.keypadStatus(
                mpiClient.keyboardStatus(
                    InterfaceType.MPI,
                    StatusSettings.Enable,
                    BacklightSettings.Enable
                )
            )
        }
    }

    // called when the contact card presentation timer runs out
    internal fun contactCardPresentationTimeout(
        cardPresentationMode: CardPromptMode
    ) {
        // cardStatus(false) is queued first. The failure then carries
        // CONTACT_PRESENT_CARD_TIMEOUT, unlike a failed prompt display, which reports a null
        // error.
        cardStatus(false, MiuraCommandType.START_TRANSACTION)
        listener.onStartTransactionFailed(
            cardPresentationMode,
            OnoMiuraTransactionError.CONTACT_PRESENT_CARD_TIMEOUT
        )
    }

    /**
     * percentage -> 0.0 to 1.0
     */
    internal fun displayTerminalProgressText(terminalText: OnoMiuraText, percentage: Float, mpiClient: MpiClient) {
        // 16 character progress bar, filled part first
        val filledCells = minOf((16F * percentage).toInt(), 16)
        // Example: percentage 0.5 gives 8 filled and 8 empty cells, so the bar is "[" + 8 "=" +
        // ">" + 8 spaces + "]" (19 characters) and the last line is "50%". A value of 1.5 is
        // capped at 16 filled cells, but the text still reads "150%".
        val emptyCells = 16 - filledCells
        // Zero or negative progress shows the caller's text as is. Any positive value keeps only
        // its top line and adds "Please wait...", the bar and the percentage.
        val textToDisplay = if (percentage > 0) {
            val progressBarText = StringBuilder().let { progress ->
                progress.append("[")
                for (i in 0 until filledCells) { progress.append("=") }
                progress.append(">")
                for (i in 0 until emptyCells) { progress.append(" ") }
                progress.append("]")
            }
            OnoMiuraText(
                terminalText.topLineMaxOf21Chars,
                "Please wait...",
                progressBarText.toString(),
                "${(percentage * 100).toInt()}%"
            )
        } else {
            terminalText
        }
        mpiClient.displayText(
            InterfaceType.MPI,
            textToDisplay.toCenteredText(), true,
            true, true
        )
    }

    /**
     * Transaction error
     */
    internal fun mappedTransactionError(transactionError: TransactionResponse): OnoMiuraTransactionError {
        // INVALID_ISSUER has no SDK value of its own and becomes INVALID_DATA; every other
        // response maps to the SDK value of the same name. The when is an exhaustive expression,
        // so a new library value would fail to compile here.
        return when (transactionError) {
            TransactionResponse.INVALID_DATA -> OnoMiuraTransactionError.INVALID_DATA
            TransactionResponse.TERMINAL_NOT_READY -> OnoMiuraTransactionError.TERMINAL_NOT_READY
            TransactionResponse.NO_SMARTCARD_IN_SLOT -> OnoMiuraTransactionError.NO_SMARTCARD_IN_SLOT
            TransactionResponse.INVALID_CARD_NO_MSR_ALLOWED -> OnoMiuraTransactionError.INVALID_CARD_NO_MSR_ALLOWED
            TransactionResponse.COMMAND_NOT_ALLOWED -> OnoMiuraTransactionError.COMMAND_NOT_ALLOWED
            TransactionResponse.DATA_MISSING -> OnoMiuraTransactionError.DATA_MISSING
            TransactionResponse.UNSUPPORTED_CARD_MSR_ALLOWED -> OnoMiuraTransactionError.UNSUPPORTED_CARD_MSR_ALLOWED
            TransactionResponse.CARD_READ_ERROR_MSR_ALLOWED -> OnoMiuraTransactionError.CARD_READ_ERROR_MSR_ALLOWED
            TransactionResponse.INVALID_ISSUER -> OnoMiuraTransactionError.INVALID_DATA
            TransactionResponse.USER_CANCELLED -> OnoMiuraTransactionError.USER_CANCELLED
            TransactionResponse.CONTACTLESS_TIMEOUT -> OnoMiuraTransactionError.CONTACTLESS_TIMEOUT
            TransactionResponse.CONTACTLESS_ABORT_BY_CARD_INSERT -> OnoMiuraTransactionError.CONTACTLESS_ABORT_BY_CARD_INSERT
            TransactionResponse.CONTACTLESS_ABORT_BY_SWIPE -> OnoMiuraTransactionError.CONTACTLESS_ABORT_BY_SWIPE
            TransactionResponse.CONTACTLESS_INSERT_OR_SWIPE -> OnoMiuraTransactionError.CONTACTLESS_INSERT_OR_SWIPE
            TransactionResponse.CONTACTLESS_INSERT_SWIPE_OR_OTHER_CARD -> OnoMiuraTransactionError.CONTACTLESS_INSERT_SWIPE_OR_OTHER_CARD
            TransactionResponse.CONTACTLESS_INSERT_CARD -> OnoMiuraTransactionError.CONTACTLESS_INSERT_CARD
            TransactionResponse.CONTACTLESS_HARDWARE_ERROR -> OnoMiuraTransactionError.CONTACTLESS_HARDWARE_ERROR
            TransactionResponse.UNKNOWN -> OnoMiuraTransactionError.UNKNOWN
        }
    }

    /**
     * PIN_ENTRY error
     */
    internal fun mappedPinEntryError(pinEntryError: OnlinePINError?): OnoMiuraPinEntryError {
        // A null error maps to UNKNOWN. The three library values are all listed, so no else branch
        // is needed.
        return when (pinEntryError) {
            OnlinePINError.INTERNAL_ERROR -> OnoMiuraPinEntryError.INTERNAL_ERROR
            OnlinePINError.INVALID_PARAM -> OnoMiuraPinEntryError.INVALID_PARAM
            OnlinePINError.NO_PIN_KEY -> OnoMiuraPinEntryError.NO_PIN_KEY
            null -> OnoMiuraPinEntryError.UNKNOWN
        }
    }

    /**
     * Shared by the public displayText, startContactTransaction and abortTransaction; the
     * callbacks receive a String from DisplayTextLambda.
     */
    private fun displayText(
        miuraText: OnoMiuraText,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit,
        commandType: MiuraCommandType
    ) =
        asyncWithMpiClient(
            miuraManager,
            commandType,
            DisplayTextLambda(miuraText, onSuccess, onError)
        )

    // always make sure this is called at the end of the transaction
    private fun deregisterEventHandlers() {
        // Also removes the connect/disconnect pair that openSession registered. After a
        // transaction, disconnects stop reaching the listener until openSession or
        // reconnectFinished registers the pair again.
        miuraManager.mpiEvents.KeyPressed.deregister(keyPressEventHandler)
        miuraManager.mpiEvents.CardStatusChanged.deregister(cardStatusChanged)
        miuraManager.mpiEvents.DeviceStatusChanged.deregister(deviceStatusHandler)
        miuraManager.mpiEvents.Connected.deregister(deviceConnectedHandler)
        miuraManager.mpiEvents.Disconnected.deregister(deviceDisconnectedHandler)
    }

    /**
     * A null expiry, PAN or raw value is passed on as null, while the service code is always
     * wrapped in a new ServiceCode.
     */
    internal fun OnoMiuraCardData.OnoMiuraTrack2Data.toTrack2Data() =
        Track2Data().also {
            it.expirationDate = expirationDate?.value
            it.serviceCode = ServiceCode(serviceCode)
            it.setIsMasked(isMasked)
            it.setPAN(pan?.value)
            it.raw = sensitizedRaw?.byteArray
        }

    private fun asyncWithMpiClient(
        manager: MiuraManager,
        miuraCommand: MiuraCommandType,
        mpiClientFunction: (mpiClient: MpiClient) -> Unit
    ) {
        // Every device command passes through here. A missing MpiClient is reported at once to
        // onAsyncProcessException and nothing runs. Otherwise the job is queued with the client
        // captured now, so replacing the client on the manager later does not affect a queued job.
        manager.mpiClient.run {
            if (this == null) {
                listener.onAsyncProcessException(miuraCommand, "Null mpiClient", null)
            } else {
                OnoSDK.asyncProcess(
                    asyncExceptionHandler(miuraCommand),
                    AsyncWithMpiClientLambda(
                        mpiClientFunction,
                        this
                    )
                )
            }
        }
    }

    /**
     * getDeviceP2PEFiles treats a null result as a failed read and throws an exception naming the
     * file.
     */
    private fun getFileFromPED(
        mpiClient: MpiClient,
        fileName: String,
        readProgressHandler: GetFileProgressHandler?
    ): ByteArray? = GetDeviceFile.getDeviceFile(
        mpiClient,
        InterfaceType.MPI,
        fileName,
        readProgressHandler
    )

    /**
     * Writes file with the chosen response status mode. See
     * [SelectFileMode] for options. Selecting an option which doesn't
     * truncate the file will simply append the new file to the end of
     * any existing file in the PED filesystem.
     */
    private fun writeFileToPED(
        client: MpiClient,
        pedFileName: String,
        pedFileData: ByteArray,
        needMd5sum: Boolean = false,
        writeOffset: Int = 0,
        writeTimeout: Int = 100,
        fileSelectionOption: SelectFileMode = SelectFileMode.Truncate
    ): Boolean {
        // select file in requested mode i.e truncate - this will
        // return the current file size of the empty file
        val fileSizeNew = client.selectFile(
            InterfaceType.MPI,
            fileSelectionOption,
            pedFileName
        )
        // if the returned status for the select file is negative throw an exception.
        if (fileSizeNew < 0) throw Exception(OnoMiuraStatusMessages.NEGATIVE_PED_FILE_SIZE(pedFileName))
        // stream the file contents and return whether it was successful
        return client.streamBinary(
            InterfaceType.MPI,
            needMd5sum,
            pedFileData,
            writeOffset,
            pedFileData.size,
            writeTimeout
        )
    }

    private fun asyncExceptionHandler(
        asyncProcessID: MiuraCommandType
    ): CoroutineExceptionHandler {
        // A new handler per job means each exception is reported with the command type that
        // started that job.
        return AsyncExceptionHandler(this, asyncProcessID)
    }
}

/*
 * Holds the payment SDK's process-wide state and turns every public call into an action on one
 * shared Store. instantiate runs under a mutex and first sets up logging, localisation and the
 * injected services. It then merges the caller's modules with a common module into a single Store
 * of state machines and command drivers, registers the store listeners and dispatches the initial
 * state. Almost every other method needs that Store: store() and the other accessors throw until
 * instantiate has run and again after destroySDK clears them. Listener handlers and feature
 * settings live on the object itself, so they can be set before instantiation.
 */
package com.melvavik.ono.common

import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.enums.OnoSupportedFeature
import com.melvavik.ono.common.localisation.IFormat
import com.melvavik.ono.common.localisation.ITranslate
import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.logging.ILogger
import com.melvavik.ono.common.logging.LogLevel
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.OnoFeatureUpdateStrategy
import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.models.OnoSdkInitializationException
import com.melvavik.ono.common.models.SdkConfig
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.ServiceBaseUrlProvider
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.modules.core.CoreActions
import com.melvavik.ono.common.modules.core.models.IntegrationAuthentication
import com.melvavik.ono.common.modules.core.service.CoreApiServiceProtocol
import com.melvavik.ono.common.modules.logging.LoggingCommandDriver
import com.melvavik.ono.common.modules.logging.LoggingCommands
import com.melvavik.ono.common.modules.ono.OnoActions
import com.melvavik.ono.common.modules.ono.service.OnoApiServiceProtocol
import com.melvavik.ono.common.modules.persist.PersistenceCommands
import com.melvavik.ono.common.modules.persist.PersistenceServiceProtocol
import com.melvavik.ono.common.modules.print.OnoPrinterActions
import com.melvavik.ono.common.modules.print.OnoPrinterListener
import com.melvavik.ono.common.modules.print.OnoPrinterListenerHandler
import com.melvavik.ono.common.modules.sdk.SdkEventCommands
import com.melvavik.ono.common.modules.sdk.SdkEventListener
import com.melvavik.ono.common.modules.sdk.SdkEventListenerHandler
import com.melvavik.ono.common.modules.sdk.models.OnoFeature
import com.melvavik.ono.common.modules.segment.ISegmentService
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.TerminalListener
import com.melvavik.ono.common.modules.terminal.TerminalListenerHandler
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.TerminalConfig
import com.melvavik.ono.common.modules.terminal.models.TippingCfg
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.TimingCommandDriver
import com.melvavik.ono.common.modules.timing.enums.ActivityEventName
import com.melvavik.ono.common.modules.timing.models.ActivityEvent
import com.melvavik.ono.common.modules.timing.service.TimingService
import com.melvavik.ono.common.modules.tlv.TLVDecoderServiceProtocol
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.TransactionListener
import com.melvavik.ono.common.modules.transaction.TransactionListenerHandler
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionLookupResult
import com.melvavik.ono.common.modules.transaction.models.Signature
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Store
import com.melvavik.ono.common.store.StoreActions
import com.melvavik.ono.common.timer.ITimerFactory
import com.melvavik.ono.common.utils.Messages

import kotlin.DeprecationLevel

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.sync.Mutex

@Suppress("TooManyFunctions")
object OnoSDK {

    /**
     * Also used as the prefix of every tag built by loggingTag.
     */
    const val TAG = "OnoSDK>"
    const val SDK_NAME = "OnoSDK"

    /**
     * Generated once when the object is first loaded and logged by instantiate; destroySDK does
     * not regenerate it, so re-instantiating in the same process reports the same ID.
     */
    val currentInstanceID = uuidString()

    /**
     * Set only by instantiate and cleared by destroySDK; a null value makes isInitialized return
     * false.
     */
    var environment: Environment? = null
        private set

    /**
     * These stay null until instantiate runs; callers normally read them through the same-named
     * accessor functions, which throw instead of returning null.
     */
    internal var coreApiService: CoreApiServiceProtocol? = null
    internal var onoApiService: OnoApiServiceProtocol? = null
    internal var timerFactory: ITimerFactory? = null
    /**
     * Publicly readable but not checked by isInitialized, so it can be null while the SDK still
     * reports itself initialized only if instantiate did not run.
     */
    var tlvDecoderService: TLVDecoderServiceProtocol? = null
        private set
    /**
     * Assigned only after the whole Store is built, so store() throws during the earlier setup
     * steps of instantiate.
     */
    internal var store: Store? = null

    /**
     * The handlers are created with the object and survive destroySDK; only the app listener
     * inside each is cleared. Their store listeners are registered into each new Store that
     * instantiate builds.
     */
    internal val terminalListener = TerminalListenerHandler()
    internal val transactionListener = TransactionListenerHandler()
    /**
     * Unlike the other three handlers, this one is not registered as a store listener here;
     * instantiate passes it to the common module instead.
     */
    internal val sdkEventListenerHandler = SdkEventListenerHandler()
    internal val printerListener = OnoPrinterListenerHandler()

    /**
     * Holds the feature flags and the feature update strategy read synchronously by the feature
     * methods below; destroySDK resets it to defaults.
     */
    private var sdkConfig: SdkConfig = SdkConfig()

    /**
     * Throws a plain Exception rather than returning null, so a call made before instantiate or
     * after destroySDK fails at once.
     */
    fun coreApiService(): CoreApiServiceProtocol {
        return coreApiService
            ?: throw Exception("OnoSDK not instantiated, CoreApiService is NULL. Please call YocoSDK.instantiate first.")
    }

    fun onoApiService(): OnoApiServiceProtocol {
        return onoApiService
            ?: throw Exception("OnoSDK not instantiated, OnoApiService is NULL. Please call YocoSDK.instantiate first.")
    }

    fun timerFactory(): ITimerFactory {
        return timerFactory
            ?: throw Exception("OnoSDK not instantiated, TimerFactory is NULL. Please call YocoSDK.instantiate first.")
    }

    fun store(): Store {
        return store
            ?: throw Exception("OnoSDK not instantiated, Store is NULL. Please call YocoSDK.instantiate first.")
    }

    /**
     * Runs under the same mutex as instantiate, so teardown cannot interleave with setup. Clearing
     * store and the services makes isInitialized false, and every later dispatching call then
     * throws until instantiate runs again.
     */
    fun destroySDK() {
        runWithLock(instantiateMutex, TAG, ::logInitError) {
            unregisterAllListeners()
            environment = null
            coreApiService = null
            onoApiService = null
            timerFactory = null
            tlvDecoderService = null
            store = null
            sdkConfig = SdkConfig()
        }
    }

    fun instantiate(
        environment: Environment,
        logger: ILogger,
        persistenceService: PersistenceServiceProtocol,
        onoApiService: OnoApiServiceProtocol,
        coreApiService: CoreApiServiceProtocol,
        segmentService: ISegmentService,
        timerFactory: ITimerFactory,
        formatter: IFormat,
        translator: ITranslate,
        tlvDecoderService: TLVDecoderServiceProtocol,
        onoSDKModules: List<OnoSDKModule>,
        doTransactionLogging: Boolean = false,
        logComponentSuffix: String? = null,
    ) {
        // Read before the lock is taken, while setupSystemTime is read after it. For example,
        // 1000, 1040 and a final 1100 split into 40 ms spent waiting for the lock and 60 ms spent
        // on setup; all three values go into the summary.
        val startInitTime = logger.currentTimeMillis
        runWithLock(instantiateMutex, TAG, ::logInitError) {
            val setupSystemTime = logger.currentTimeMillis
            // A second instantiate is rejected without touching the existing setup. Because the
            // SDK is already initialized, logInitError records an activity event instead of
            // throwing.
            if (isInitialized()) {
                logInitError(
                    OnoSdkInitializationException(
                        Messages.Internal.SDK_ALREADY_INSTANTIATED,
                    ),
                )
                return@runWithLock
            }

            // Logging comes first so every later step can log. Logs written before any transaction
            // are tagged with the pre-first-transaction ID.
            Logger.instantiate(logger, logComponentSuffix)
            Logger.setClientBillIdentifier(ILogger.preFirstTransactionLogsID)

            // Localise must be instantiated for isInitialized to return true.
            Localise.instantiate(translator, formatter)
            this.timerFactory = timerFactory
            this.environment = environment
            this.coreApiService = coreApiService
            this.onoApiService = onoApiService
            this.tlvDecoderService = tlvDecoderService

            // The common module is added after the caller's modules, so its state machines,
            // drivers and listeners follow theirs in the combined lists.
            val all =
                onoSDKModules +
                    listOf(
                        OnoCommonModule(
                            onoApiService = onoApiService,
                            coreApiService = coreApiService,
                            segmentService = segmentService,
                            terminalListener = terminalListener,
                            transactionListener = transactionListener,
                            sdkEventListener = sdkEventListenerHandler,
                            persistenceService = persistenceService,
                        ),
                    )
            val allStateMachines = all.flatMap { it.stateMachines }
            val combinedDrivers = all.flatMap { it.commandDrivers }
            // The timing driver is always added, but the logging driver only when
            // doTransactionLogging is true. With three module drivers this gives five drivers, or
            // four when logging is off.
            val allCommandDrivers = if (doTransactionLogging) {
                combinedDrivers + listOf(
                    LoggingCommandDriver(logger = logger),
                    TimingCommandDriver(service = TimingService()),
                )
            } else {
                combinedDrivers + TimingCommandDriver(service = TimingService())
            }
            val currentStore = Store(stateMachines = allStateMachines, commandDrivers = allCommandDrivers, environment = environment)
            this.store = currentStore

            // Module listeners are registered before the SDK's own handler listeners, which fixes
            // the order in which the Store adds them.
            val modulesStoreListeners = all.flatMap { it.storeListeners }
            modulesStoreListeners.forEach { store().addListener(it) }

            val sdkListenedStore = listOf(
                terminalListener.storeListeners,
                transactionListener.storeListeners,
                printerListener.storeListeners,
            ).flatten()
            sdkListenedStore.forEach { store().addListener(it) }

            val endSystemTime = logger.currentTimeMillis

            val initSummary = Messages.Internal.sdkInitializedSuccessfully(startInitTime, setupSystemTime, endSystemTime)
            Logger.i(TAG, "OnoSDK(instanceID: $currentInstanceID)")
            Logger.d(TAG, initSummary)
            Logger.d(TAG, "Loaded modules: ${all.map { it::class.simpleName }.joinToString()}")

            // Dispatched only after every listener is registered, so all of them receive the
            // initial state; the timeline event records the same summary that was logged.
            store().dispatchAction(StoreActions.InitialState(), dispatcherName = SDK_NAME)
            store().dispatchAction(
                ActivityTimelineActions.EventOccurred(
                    ActivityEvent(
                        title = ActivityEventName.ONO_SDK_INITIALIZED,
                        description = initSummary,
                        color = "blue",
                    ),
                ),
                SDK_NAME,
            )
        }
    }

    /**
     * Before initialization it rethrows the error so the caller of instantiate or destroySDK sees
     * it. Once initialized it instead posts a red timeline event, and that event's title is
     * SDK_ALREADY_INSTANTIATED whatever the error was.
     */
    fun logInitError(initError: Throwable, tag: String = TAG) {
        // Errors without a message fall back to a fixed text, so the log line and the event
        // description are never null.
        val message = initError.message ?: "OnoSdk Initialization failed"
        Logger.e(tag, message)

        if (!isInitialized()) {
            throw initError
        }

        store().dispatchAction(
            ActivityTimelineActions.EventOccurred(
                ActivityEvent(
                    title = ActivityEventName.SDK_ALREADY_INSTANTIATED,
                    description = message,
                    color = "red",
                ),
            ),
            SDK_NAME,
        )
    }

    /**
     * True only when localisation, environment, both API services, the timer factory and the store
     * are all set. The TLV decoder and sdkConfig play no part in this check.
     */
    fun isInitialized() = Localise.isInstantiated() &&
        environment != null &&
        coreApiService != null &&
        onoApiService != null &&
        timerFactory != null &&
        store != null

    /**
     * Shared by instantiate and destroySDK, so only one of them runs at a time.
     */
    private val instantiateMutex = Mutex()

    /**
     * Pushes the Store's current state to every registered listener, for example after new app
     * listeners are attached. It throws if the SDK is not instantiated.
     */
    fun updateAllListenersWithCurrentState() {
        store().updateAllListenersWithCurrentState()
    }

    /**
     * Replaces all four app listeners at once, and a null clears that slot. Because the handlers
     * exist from object creation, this works before instantiate.
     */
    fun setListeners(
        terminalListener: TerminalListener?,
        transactionListener: TransactionListener?,
        printerListener: OnoPrinterListener?,
        sdkEventListener: SdkEventListener?,
    ) {
        setPrinterListener(printerListener)
        this.terminalListener.listener = terminalListener
        this.transactionListener.listener = transactionListener
        this.sdkEventListenerHandler.listener = sdkEventListener
    }

    fun setTerminalListener(terminalListener: TerminalListener?) {
        this.terminalListener.listener = terminalListener
    }

    fun setPrinterListener(printerListener: OnoPrinterListener?) {
        this.printerListener.listener = printerListener
    }

    fun setTransactionListener(transactionListener: TransactionListener?) {
        this.transactionListener.listener = transactionListener
    }

    fun setSdkEventListener(sdkEventListener: SdkEventListener?) {
        this.sdkEventListenerHandler.listener = sdkEventListener
    }

    /**
     * Used by destroySDK; passing null to every slot detaches all app listeners without removing
     * the handlers from the Store.
     */
    fun unregisterAllListeners() {
        setListeners(null, null, null, null)
    }

    /**
     * Each method from here on needs the Store and throws if the SDK is not instantiated; it
     * passes SDK_NAME as the dispatcher name so the action's source is known.
     */
    fun setOnoMerchantDetails(merchantID: String) {
        store().dispatchAction(OnoActions.IdentifyMerchant(merchantID), dispatcherName = SDK_NAME)
    }

    fun clearOnoMerchantDetails() {
        store().dispatchAction(OnoActions.ClearMerchant(), dispatcherName = SDK_NAME)
    }

    fun setOnoTransactionToken(transactionToken: String) {
        // The token is wrapped in SensitiveString before it enters the Store.
        store().dispatchAction(OnoActions.FetchedMerchantSecret(SensitiveString(transactionToken)), dispatcherName = SDK_NAME)
    }

    fun setCoreAuthenticationToken(authenticationToken: SensitiveString) {
        // The two authentication setters each send one of token or integrationAuthentication, with
        // null for the other.
        store().dispatchAction(CoreActions.SetAuthentication(token = authenticationToken, integrationAuthentication = null), dispatcherName = SDK_NAME)
    }

    fun setIntegrationAuthentication(integrationSecret: String, integrationToken: String) {
        store().dispatchAction(CoreActions.SetAuthentication(
            token = null,
            integrationAuthentication = IntegrationAuthentication(
                secret = SensitiveString(integrationSecret),
                token = SensitiveString(integrationToken)
            )
        ), dispatcherName = SDK_NAME)
    }

    fun clearCoreAuthenticationToken() {
        store().dispatchAction(CoreActions.ClearAuthentication(), dispatcherName = SDK_NAME)
    }

    /**
     * A bare searchForTerminals() call resolves to this deprecated overload, because Kotlin
     * prefers a candidate that needs no default arguments; only callers who pass terminalModel
     * reach the newer overload.
     */
    @Deprecated(
        message = "Use searchWithTerminals(terminalModel) instead",
        level = DeprecationLevel.WARNING,
    )
    fun searchForTerminals() {
        store().dispatchAction(TerminalActions.StartSearching(), dispatcherName = SDK_NAME)
    }

    /**
     * Initiates a search for supported terminals with the provided model.
     *
     * @param terminalModel the terminal model to scan for
     */

    fun searchForTerminals(
        terminalModel: TerminalModel? = null,
    ) {
        // A null terminalModel, the default, is passed through to StartSearching unchanged.
        store().dispatchAction(
            TerminalActions.StartSearching(
                terminalModel = terminalModel,
            ),

            dispatcherName = SDK_NAME,
        )
    }

    fun stopSearchingForTerminals() {
        store().dispatchAction(TerminalActions.StopSearching(), dispatcherName = SDK_NAME)
    }

    fun connectTerminal(
        address: String,
        manufacturer: Manufacturer,
        identifier: String? = null,
        connectionType: ConnectionType = ConnectionType.INTEGRATED,
        serialNumber: String? = null,
        terminalModel: TerminalModel? = null,
    ) {
        // The arguments are passed by position, so they must stay in the order of
        // ConnectTerminal's parameters. connectionType defaults to INTEGRATED.
        store().dispatchAction(
            TerminalActions.ConnectTerminal(
                address,
                manufacturer,
                identifier,
                connectionType,
                serialNumber,
                terminalModel,
            ),
            dispatcherName = SDK_NAME,
        )
    }

    fun pairTerminal(address: String, manufacturer: Manufacturer) {
        store().dispatchAction(
            TerminalActions.PairTerminal(address, manufacturer),
            dispatcherName = SDK_NAME,
        )
    }

    fun disconnectTerminal() {
        store().dispatchAction(TerminalActions.DisconnectTerminal(), dispatcherName = SDK_NAME)
    }

    /**
     Connects to any available terminal.
     */
    fun connectAnyAvailableTerminal() {
        store().dispatchAction(TerminalActions.ConnectAnyAvailableTerminal(), dispatcherName = SDK_NAME)
    }

    fun startTransaction(
        amountInCents: Long,
        clientTransactionId: String,
        currency: String,
        initiatedBy: TransactionInitiator,
        tippingCfg: TippingCfg = TippingCfg.DO_NOT_ASK_FOR_TIP,
        metadata: Map<String, String>? = null,
    ) {
        // Both API services receive the client transaction ID before any action is dispatched.
        onoApiService().updateClientTransactionId(clientTransactionId)
        coreApiService().updateClientTransactionId(clientTransactionId)

        // The order is: log UUID, then the stored client transaction ID, then the start action
        // itself, which is always of type GOODS.
        store().dispatchAction(LoggingCommands.SetLogUUID(clientTransactionId), dispatcherName = SDK_NAME)
        store().dispatchAction(
            TransactionActions.UpdateClientTransactionId(clientTransactionId),
            dispatcherName = SDK_NAME,
        )
        store().dispatchAction(
            TerminalActions.StartTransaction(
                amountInCents = amountInCents,
                transactionType = TransactionType.GOODS,
                clientTransactionUUID = clientTransactionId,
                currency = currency,
                initiatedBy = initiatedBy,
                tippingCfg = tippingCfg,
                metadata = metadata,
            ),
            dispatcherName = SDK_NAME,
        )
    }

    fun startRefundTransaction(
        amountInCents: Long,
        clientTransactionId: String,
        currency: String,
        initiatedBy: TransactionInitiator,
        tippingCfg: TippingCfg = TippingCfg.DO_NOT_ASK_FOR_TIP,
        metadata: Map<String, String>? = null,
    ) {
        // Unlike startTransaction, a refund does not dispatch UpdateClientTransactionId; it only
        // sets the log UUID and the API service IDs before starting a REFUND.
        onoApiService().updateClientTransactionId(clientTransactionId)
        coreApiService().updateClientTransactionId(clientTransactionId)

        store().dispatchAction(LoggingCommands.SetLogUUID(clientTransactionId), dispatcherName = SDK_NAME)
        store().dispatchAction(
            TerminalActions.StartTransaction(
                amountInCents = amountInCents,
                transactionType = TransactionType.REFUND,
                clientTransactionUUID = clientTransactionId,
                currency = currency,
                initiatedBy = initiatedBy,
                tippingCfg = tippingCfg,
                metadata = metadata,
            ),
            dispatcherName = SDK_NAME,
        )
    }

    /**
     * Cancelling sends the user's message with UserCancellingTransaction, while failTransaction
     * below sends a failure description with FailTransaction.
     */
    fun cancelTransaction(message: String) {
        store().dispatchAction(
            TerminalActions.UserCancellingTransaction(message),
            dispatcherName = SDK_NAME,
        )
    }

    fun failTransaction(failureDescription: String) {
        store().dispatchAction(
            TerminalActions.FailTransaction(failureDescription),
            dispatcherName = SDK_NAME,
        )
    }

    fun emvApplicationSelected(applicationIdentifier: Int) {
        store().dispatchAction(
            TransactionActions.EMVAppSelectedOnApp(applicationIdentifier),
            dispatcherName = SDK_NAME,
        )
    }

    /**
     * The parameter order (signature, mediaType, encoding) differs from Signature's field order,
     * so the values are mapped by name.
     */
    fun transactionSignature(signature: String, mediaType: String, encoding: String) {
        store().dispatchAction(
            TransactionActions.SignatureProvided(
                Signature(
                    data = signature,
                    encoding = encoding,
                    mediaType = mediaType,
                ),
            ),
            dispatcherName = SDK_NAME,
        )
    }

    fun askForTip(transactionAmountInCents: Long, transactionCurrency: String) {
        store().dispatchAction(
            TerminalActions.AskForTip(transactionAmountInCents, transactionCurrency),
            dispatcherName = SDK_NAME,
        )
    }

    fun setTerminalConfig(manufacturer: Manufacturer, terminalConfig: TerminalConfig) {
        store().dispatchAction(
            TerminalActions.SetTerminalConfig(
                manufacturer = manufacturer,
                config = terminalConfig,
            ),
            dispatcherName = SDK_NAME,
        )
    }

    // -----------------------------------------------------------------------------------------------------------------------
    // pass through or convenience functions

    fun getDispatch(dispatcherName: String): (action: Action) -> Unit =
        { action ->
            dispatchOnMain { store().dispatchAction(action, dispatcherName = dispatcherName) }
        }

    /**
     * For example, loggingTag("print", "Driver") gives "OnoSDK> print>Driver>".
     */
    fun loggingTag(moduleName: String, className: String): String =
        "${OnoSDK.TAG} $moduleName>$className>"

    fun initiateRemoteKeyInjection() {
        store().dispatchAction(
            TerminalActions.InitiateRki(),
            dispatcherName = SDK_NAME,
        )
    }

    fun initiateUpdate() {
        store().dispatchAction(
            TerminalActions.CheckForUpdates(),
            dispatcherName = SDK_NAME,
        )
    }

    /**
     * A thin wrapper that hands the exception handler and the block to runAsync.
     */
    fun asyncProcess(asyncExceptionHandler: CoroutineExceptionHandler, codeBlock: () -> Unit) {
        runAsync(asyncExceptionHandler, codeBlock)
    }

    fun clearStaleState() = store().dispatchAction(StoreActions.ClearStaleState(), dispatcherName = SDK_NAME)

    /**
     * logUUID selects which log set to upload; uploadLogsInRange below selects logs by a start and
     * end value instead.
     */
    fun uploadLogs(logUUID: String, logLevel: LogLevel) = store().dispatchAction(LoggingCommands.UploadLogs(logUUID, logLevel), dispatcherName = SDK_NAME)

    fun clearLogs() = store().dispatchAction(LoggingCommands.ClearLogs(), dispatcherName = SDK_NAME)

    fun uploadLogsInRange(startDate: Long, endDate: Long, logLevel: LogLevel) = store().dispatchAction(
        LoggingCommands.UploadLogsInRange(startDate, endDate, logLevel),
        dispatcherName = SDK_NAME,
    )

    fun showPairingDialog() = store().dispatchAction(TerminalCommands.ShowPairingDialog(), dispatcherName = SDK_NAME)

    /**
     * Receipt info is always requested. The result arrives through onComplete or onError rather
     * than as a return value.
     */
    fun lookupTransaction(
        clientTransactionId: String,
        onComplete: (result: OnoTransactionLookupResult) -> Unit,
        onError: (error: ErrorDetails) -> Unit,
    ) = store().dispatchAction(
        PersistenceCommands.LookupTransactionByClientId(
            clientTransactionUUID = clientTransactionId,
            onComplete = onComplete,
            onError = onError,
            includeReceiptInfo = true,
        ),
        dispatcherName = SDK_NAME,
    )

    fun retryTransactionAuth(clientTransactionId: String) = store().dispatchAction(
        TransactionActions.RetryAuthorizationOrFinalization(clientTransactionId = clientTransactionId),
        dispatcherName = SDK_NAME,
    )

    /**
     * Voiding is sent as QuitRetryAuthorizingOrFinalizing for that client transaction ID.
     */
    fun voidTransaction(clientTransactionId: String) = store().dispatchAction(
        TransactionActions.QuitRetryAuthorizingOrFinalizing(clientTransactionId = clientTransactionId),
        dispatcherName = SDK_NAME,
    )

    fun transactionDismissed() {
        // The stored client transaction ID is cleared before the dismissal command is sent.
        store().dispatchAction(
            TransactionActions.UpdateClientTransactionId(clientTransactionId = null),
            SDK_NAME,
        )
        store().dispatchAction(
            TransactionCommands.TransactionDismissed(),
            SDK_NAME,
        )
    }

    fun cleanUp() {
        store().dispatchAction(StoreActions.CleanUp(), dispatcherName = SDK_NAME)
    }

    fun printOnoReceipt(printRequest: OnoPrintRequest) {
        store().dispatchAction(
            TerminalActions.Print(printRequest),
            dispatcherName = SDK_NAME,
        )
    }

    fun checkPrinterStatus() {
        // CheckPrinterStatus is a single shared object, not a new instance per call.
        store().dispatchAction(
            OnoPrinterActions.CheckPrinterStatus,
            dispatcherName = SDK_NAME,
        )
    }

    fun completedScreenLoaded(clientTransactionId: String, wasSuccess: Boolean) {
        store().dispatchAction(TransactionActions.CompletedScreenShownOnSdkUi(clientTransactionId, wasSuccess), dispatcherName = SDK_NAME)
    }

    fun setServicesBaseUrl(baseUrlProvider: ServiceBaseUrlProvider) {
        store().dispatchAction(
            StoreActions.SetServiceBaseUrl(baseUrlProvider),
            dispatcherName = SDK_NAME,
        )
    }

    fun setFeatureUpdateStrategy(strategy: OnoFeatureUpdateStrategy) {
        // sdkConfig is replaced before the action is dispatched, so getFeatureUpdatingStrategy
        // already returns the new strategy when SdkConfigUpdated is handled.
        sdkConfig = sdkConfig.copy(featureUpdateStrategy = strategy)
        store().dispatchAction(StoreActions.SdkConfigUpdated(), SDK_NAME)
    }

    fun getFeatureUpdatingStrategy(): OnoFeatureUpdateStrategy =
        sdkConfig.featureUpdateStrategy

    fun setFeatureFlags(featureFlags: List<OnoFeature>) {
        // The whole list is replaced rather than merged, so any feature left out of the new list
        // reads as disabled from then on.
        sdkConfig = sdkConfig.copy(features = featureFlags)
        store().dispatchAction(SdkEventCommands.FeaturesUpdated(featureFlags), SDK_NAME)
    }

    fun isFeatureEnabled(featureType: OnoSupportedFeature): Boolean {
        // Matching ignores case, and the first match wins if entries repeat. With entries
        // A(enabled=false) and a(enabled=true), a query for "A" returns false; a feature that is
        // absent also returns false.
        val feature = sdkConfig.features.firstOrNull {
            it.featureType.equals(featureType.featureType, ignoreCase = true)
        }
        return feature?.enabled ?: false
    }

    /**
     * This only dispatches the fetch; sdkConfig changes only when something later calls
     * setFeatureFlags.
     */
    fun fetchFeatureFlags() {
        store().dispatchAction(
            CoreActions.FetchFeatureFlags(),
            dispatcherName = SDK_NAME,
        )
    }

    /**
     * True as soon as any entry exists, even if every entry is disabled.
     */
    fun hasFeatureFlags(): Boolean = sdkConfig.features.isNotEmpty()
}

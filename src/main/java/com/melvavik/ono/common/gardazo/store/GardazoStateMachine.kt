/*
 * Turns each store action into the next GardazoData and a list of follow-up actions and commands
 * for a GARDAZO QPOS terminal, covering discovery, connection, status polling, card transactions,
 * firmware and EMV updates, and remote key injection. consumeAction casts the shared store data
 * and hands each known action type to one private handler, and every emitted action is fed back
 * through consumeAction. Connecting is a chain driven by connectionStatus: INITIALIZING,
 * QUICK_RESET, SETTING_BUZZER_STATUS, SETTING_SHUTDOWN, GETTING_ID, GETTING_EMV_CONFIG_VERSION,
 * GETTING_INFO, then null once connected. A transaction moves through transactionStep from
 * DO_TRADE to COMPLETED, and most device events are ignored while that step is null. statusCheckId
 * is a token: each delayed status check carries the id it was scheduled with, and any bump makes
 * older checks stale.
 */
package com.melvavik.ono.common.gardazo.store

import com.melvavik.ono.common.bluetooth.enums.BluetoothBondState
import com.melvavik.ono.common.bluetooth.store.BluetoothActions
import com.melvavik.ono.common.gardazo.OnoGardazoUtils
import com.melvavik.ono.common.gardazo.enums.ConnectionStatus
import com.melvavik.ono.common.gardazo.enums.TransactionStep
import com.melvavik.ono.common.gardazo.service.GardazoConstants
import com.melvavik.ono.common.gardazo.service.qpos.IQposSDKService
import com.melvavik.ono.common.gardazo.service.qpos.QposCommandType
import com.melvavik.ono.common.gardazo.service.qpos.QposConstants
import com.melvavik.ono.common.gardazo.service.qpos.enums.OnoQposTransactionResult
import com.melvavik.ono.common.gardazo.store.helpers.CardPresentedOnGardazo
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.rem
import com.melvavik.ono.common.modules.segment.Events
import com.melvavik.ono.common.modules.segment.SegmentCommands
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalConfig
import com.melvavik.ono.common.modules.terminal.models.TerminalInfo
import com.melvavik.ono.common.modules.timing.ActivityTimelineActions
import com.melvavik.ono.common.modules.timing.enums.ActivityEventName
import com.melvavik.ono.common.modules.timing.models.ActivityEvent
import com.melvavik.ono.common.modules.tlv.TLVUtils
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.models.Cancelled
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Invalid
import com.melvavik.ono.common.modules.transaction.models.TerminalError
import com.melvavik.ono.common.modules.transaction.models.TimedOut
import com.melvavik.ono.common.modules.transaction.models.TransactionErrorDetails
import com.melvavik.ono.common.queue.QueueActions
import com.melvavik.ono.common.queue.QueueCommand
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.StateMachine
import com.melvavik.ono.common.store.StateMachineResult
import com.melvavik.ono.common.store.StoreActions
import com.melvavik.ono.common.store.StoreData
import com.melvavik.ono.common.utils.Messages

/**
 * All mutable data lives in the GardazoData passed in and returned, so every handler builds a new
 * copy and the object holds no fields of its own besides name, initialState and TAG.
 */
object GardazoStateMachine : StateMachine<GardazoData> {
  override val name: String = "Gardazo"
  /**
   * Starting values before any config arrives. presentationMode begins as NFC, both counters begin
   * at 0, and no terminal, transaction or key data is held. defaultDelayTimeout 1000 is doubled to
   * 2000 for the NFC processing message in authorizationTLV.
   */
  override val initialState =
    GardazoData(
      connectionStatus = null,
      transactionStep = null,
      transactionAmountInCents = null,
      transactionCurrency = null,
      transactionConfig = TransactionConfig(120, 5),
      presentationMode = PresentationMode.NFC,
      tradeData = null,
      shownMessage = null,
      maximumMessageTimeout = 30,
      defaultDelayTimeout = 1000,
      cardExistsDelayMillis = 500,
      completedTransactionState = null,
      terminalConfig = TerminalConfig(),
      terminalKeptAwakeLength = null,
      connectionsAttempted = 0,
      currentlyConnectingTerminal = null,
      isCurrentTerminalUpdating = false,
      statusCheckId = 0,
      busyApplyingUpdate = null,
      emvConfigVersion = null,
      keyData = null,
    )

  /**
   * Within this object, only the error log in emvIccExceptionData uses this tag.
   */
  const val TAG = "OnoSDK> GardazoModule> StateMachine>"

  /**
   * Dispatches purely on the runtime type of action. Any unmatched action returns the unchanged
   * state with no follow-ups. Commands from the shared terminal and transaction modules reach
   * every manufacturer's state machine, so most of their handlers first check for
   * Manufacturer.GARDAZO and otherwise return the state untouched.
   */
  override fun consumeAction(storeData: StoreData, action: Action): StateMachineResult<GardazoData> {
    val data = castStoreData(storeData)
    return when (action) {
      is StoreActions.InitialState -> initialStateData(data)

      is BluetoothActions.DeviceDiscovered -> discoveredDevice(data, action)

      is TerminalCommands.ConnectTerminal -> connectTerminal(data, action)
      is GardazoActions.ConnectionInitialized -> connectionInitialized(data)
      is GardazoActions.BuzzerStatusSet -> buzzerStatusSet(data)
      is GardazoActions.ShutdownTimeSet -> shutdownTimeSet(data)
      is GardazoActions.QposIdRetrieved -> qposIdRetrieved(data, action)
      is GardazoActions.QposInfoRetrieved -> qposInfoRetrieved(data, action)
      is TerminalActions.EMVConfigVersionRetrieved -> emvConfigVersionRetrieved(action, data)
      is GardazoActions.QposTerminalInfoRetrieved -> qposTerminalInfoRetrieved(data, action)
      is GardazoActions.CheckTerminalStatus -> checkTerminalStatus(data, action)
      is TerminalCommands.ActiveTerminalDisconnected -> activeTerminalDisconnected(data, action)
      is TerminalCommands.DisconnectTerminal -> disconnectTerminal(data, action)

      is TransactionCommands.StartTransaction -> doTrade(data, action)
      is TerminalCommands.RequestTipAmount -> askForTip(data, action)

      is GardazoActions.QuickResetComplete -> quickResetComplete(data)
      is GardazoActions.ChipFallback -> handleChipFallback(data, action)
      is GardazoActions.NfcFallback -> handleNFCFallback(data, action)
      is GardazoActions.SwipeRequestPin -> handleSwipeRequestPin(data, action)
      is GardazoActions.SetAmountRequested -> handleSetAmountRequest(data)
      is GardazoActions.AwaitingCard -> awaitingCard(data)
      is GardazoActions.CardPresented -> cardPresented(data, action)

      is GardazoActions.RequestEMVApplication -> requestEMVSelection(data, action)
      is TransactionCommands.SubmitEMVOption -> emvAppSelection(data, action)

      is GardazoActions.RequestTime -> requestTime(data)
      is GardazoActions.EnterPin -> pinEntry(data, action)

      is GardazoActions.AuthorizationTLV -> authorizationTLV(data, action)
      is TransactionCommands.SubmitArpc -> submitARPC(data, action)

      is GardazoActions.FinalizationTLV -> finalizationTLV(data, action)
      is TransactionCommands.TransactionCompleted -> transactionCompleted(data, action)
      is TransactionCommands.AbortTransaction -> abortTransaction(data, action)

      is GardazoActions.MessageTimeout -> messageTimeout(data)
      is GardazoActions.CardStillExists -> cardStillExists(data, action)
      is GardazoCommands.ShowMessage -> showingMessage(data, action)
      is GardazoActions.EmvIccExceptionData -> emvIccExceptionData(data, action)

      is GardazoActions.TransactionProcessing -> transactionProcessing(data)
      is TransactionCommands.SignatureRequired -> signatureRequired(data)

      is TransactionActions.FinalizeTransaction -> finalizeTransaction(data, action)

      is GardazoActions.QposTransactionResult -> handleQposTransactionResult(data, action)
      is GardazoActions.QposError -> handleQposError(data, action)
      is GardazoActions.QposServiceBusy -> handleQposServiceBusy(data, action)
      is GardazoActions.QposExecutionTimeout -> handleQposExecutionTimeout(data, action)
      is GardazoActions.QposStartTimeout -> handleQposStartTimeout(data, action)
      is GardazoActions.GotQposComm -> handleQposComm(data)

      is TransactionActions.TransactionErrorOccurred -> handleGardazoTransactionError(data, action)
      is TransactionActions.TransactionCancelled -> transactionCancelled(data, action)

      is TerminalCommands.PerformUpdate -> performUpdate(data, action)
      is GardazoCommands.PerformEMVAppUpdate -> applyingUpdate(data, action)
      is GardazoActions.UpdateFinished -> updatedFinished(data, action)

      is TerminalActions.SetTerminalConfig -> setTerminalConfig(data, action)

      is QueueActions.StartTimeout -> startTimeout(data, action)
      is QueueActions.ExecutionTimeout -> executionTimeout(data, action)
      is QueueActions.ServiceBusy -> serviceBusy(data, action)

      is TerminalCommands.GetKeyCheckValues -> handleGetKeyCheckValues(data, action)
      is GardazoActions.GotKeySerialNumbers -> handleGotKeySerialNumbers(data, action)
      is TerminalActions.GotKeyCheckValues -> handleGotKeyCheckValues(data, action)
      is TerminalCommands.GetRkiData -> getRkiFiles(data, action)
      is GardazoActions.RkiFiles -> processRkiFiles(data, action)
      is TerminalCommands.ProcessRkiServerResponse -> injectKeys(data, action)
      is GardazoActions.KeyInjectionSuccessful -> successKeyInjection(data)
      is TerminalCommands.RkiError -> handleRkiError(data)
      is GardazoActions.SetMasterKey -> setMasterKey(data, action)
      is GardazoActions.UpdateIPEK -> updateIPEK(data, action)
      is GardazoActions.MessageShown -> shownMessage(data, action)
      else -> StateMachineResult(data)
    }
  }

  /**
   * Reports the completed screen at most once per transaction. It needs the message to be showing,
   * the step to be COMPLETED, and both the client id and the completed state that
   * transactionCompleted stored. Clearing clientTransactionID means a second MessageShown for the
   * same screen falls into the else branch.
   */
  private fun shownMessage(state: GardazoData, action: GardazoActions.MessageShown): StateMachineResult<GardazoData> {
    val clientId = state.clientTransactionID
    val completed = state.completedTransactionState
    return if (
      action.isMessageShowing && clientId != null &&
      completed != null && state.transactionStep == TransactionStep.COMPLETED
    ) {
      val newData = state.copy(clientTransactionID = null)
      val actionList = listOf<Action>(
        TransactionActions.CompletedScreenShownOnTerminal(clientId, completed)
      )
      StateMachineResult(newData, actionList)
    } else {
      StateMachineResult(state)
    }
  }

  /**
   * Tip entry is not offered on GARDAZO terminals, so the request is answered with
   * AskForTipUnsupported and the state is kept.
   */
  private fun askForTip(
    state: GardazoData,
    action: TerminalCommands.RequestTipAmount
  ): StateMachineResult<GardazoData> =
    if (isGardazoTerminal(action.terminal)) {
      StateMachineResult(
        state,
        listOf(TerminalActions.AskForTipUnsupported())
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Only the id is bumped. A DelayCheckTerminalStatus already scheduled with the old id then fails
   * the equality test in checkTerminalStatus. For example, if the id is 4 and a check carrying 4
   * is pending, it becomes 5 here and the check carrying 4 is dropped.
   */
  private fun activeTerminalDisconnected(
    state: GardazoData,
    action: TerminalCommands.ActiveTerminalDisconnected
  ): StateMachineResult<GardazoData> =
    if (isGardazoTerminal(action.terminal)) {
      StateMachineResult(state.copy(statusCheckId = state.statusCheckId + 1))
    } else {
      StateMachineResult(state)
    }

  /**
   * Publishes the built-in TerminalConfig() at start-up. It returns through setTerminalConfig, so
   * transactionConfig picks up its timeout before any transaction can start.
   */
  private fun initialStateData(
    state: GardazoData
  ): StateMachineResult<GardazoData> =
    StateMachineResult(
      state,
      listOf(TerminalActions.SetTerminalConfig(Manufacturer.GARDAZO, state.terminalConfig))
    )

  /**
   * Besides storing the config, transactionTimeoutInSeconds is copied into
   * transactionConfig.transactionTimeout. That field is passed to DoTrade and RequestPin, so a
   * config change affects later transactions but not one already sent.
   */
  private fun setTerminalConfig(
    state: GardazoData,
    action: TerminalActions.SetTerminalConfig
  ): StateMachineResult<GardazoData> =
    if (action.manufacturer == Manufacturer.GARDAZO) {
      val newState = state.copy(
        transactionConfig = state.transactionConfig.copy(
          transactionTimeout = action.config.transactionTimeoutInSeconds
        ),
        terminalConfig = action.config
      )
      StateMachineResult(newState)
    } else {
      StateMachineResult(state)
    }

  /**
   * Records which update is being applied. updatedFinished acts only while this value is non-null,
   * which makes it the marker for an update in progress.
   */
  private fun applyingUpdate(
    state: GardazoData,
    action: GardazoCommands.PerformEMVAppUpdate
  ): StateMachineResult<GardazoData> =
    StateMachineResult(
      state.copy(busyApplyingUpdate = action.availableUpdate)
    )

  /**
   * Setting isCurrentTerminalUpdating makes checkTerminalStatus skip polling until updatedFinished
   * clears the flag.
   */
  private fun performUpdate(
    state: GardazoData,
    action: TerminalCommands.PerformUpdate
  ): StateMachineResult<GardazoData> {
    return if (action.terminal.manufacturer == Manufacturer.GARDAZO) {
      StateMachineResult(
        state.copy(isCurrentTerminalUpdating = true),
        listOf(GardazoCommands.PerformUpdate(action.availableUpdate))
      )
    } else {
      StateMachineResult(state)
    }
  }

  /**
   * A finish that arrives with no update recorded, such as a duplicate, is ignored. Otherwise the
   * flags are cleared, the status id is bumped, and the EMV config version is read again. Because
   * connectionStatus is not GETTING_EMV_CONFIG_VERSION at that point, the reply takes the second
   * branch of emvConfigVersionRetrieved and emits CheckTerminalStatus with the new id, which
   * restarts polling. handleQposError also synthesises UpdateFinished(false, error) when
   * UPDATE_EMV_CONFIG fails while idle.
   */
  private fun updatedFinished(
    state: GardazoData,
    action: GardazoActions.UpdateFinished
  ): StateMachineResult<GardazoData> {
    return if (state.busyApplyingUpdate != null) {
      StateMachineResult(
        state.copy(
          isCurrentTerminalUpdating = false,
          statusCheckId = state.statusCheckId + 1,
          busyApplyingUpdate = null
        ),
        listOf(
          GardazoCommands.RetrieveLatestEMVUpdatePerformed(),
          TerminalActions.UpdateFinished(
            state.busyApplyingUpdate,
            action.wasSuccessful,
            action.error,
            Manufacturer.GARDAZO
          )
        )
      )
    } else {
      StateMachineResult(state)
    }
  }

  /**
   * Connection step after the buzzer is set: shutdownTimeInSeconds from the terminal config is
   * sent next. Unlike quickResetComplete, this step does not check the current connectionStatus.
   */
  private fun buzzerStatusSet(
    state: GardazoData
  ): StateMachineResult<GardazoData> =
    StateMachineResult(
      state.copy(connectionStatus = ConnectionStatus.SETTING_SHUTDOWN),
      listOf(
        GardazoCommands.SetShutdownTime(state.terminalConfig.shutdownTimeInSeconds),
        TerminalActions.ConnectingMessageUpdated("Setting shutdown time...")
      )
    )

  /**
   * Turns a failed chip read into a generic fallback with mode CHIP. The default text is used only
   * when the action carries no message; the action emitted by handleQposTransactionResult always
   * supplies one.
   */
  private fun handleChipFallback(
    state: GardazoData,
    action: GardazoActions.ChipFallback
  ): StateMachineResult<GardazoData> =
    StateMachineResult(
      state,
      listOf(
        TransactionActions.TransactionFallback(
          action.message ?: "Chip read failed",
          PresentationMode.CHIP
        )
      )
    )

  /**
   * Same as the chip case but with mode NFC, and it is reached from the NFC_TERMINATED result.
   */
  private fun handleNFCFallback(
    state: GardazoData,
    action: GardazoActions.NfcFallback
  ): StateMachineResult<GardazoData> =
    StateMachineResult(
      state,
      listOf(
        TransactionActions.TransactionFallback(
          action.message ?: "NFC read failed",
          PresentationMode.NFC
        )
      )
    )

  /**
   * The swipe's trade data is kept in state because authorizationTLV later forwards it with the
   * authorization data. PIN entry is requested with the configured transaction timeout and key
   * index.
   */
  private fun handleSwipeRequestPin(
    state: GardazoData,
    action: GardazoActions.SwipeRequestPin
  ): StateMachineResult<GardazoData> =
    StateMachineResult(
      state.copy(tradeData = action.tradeData),
      listOf(
        GardazoCommands.RequestPin(
          action.maskedPan,
          state.transactionConfig.transactionTimeout,
          state.terminalConfig.keyIndex
        )
      )
    )

  /**
   * Acts only in NFC mode. If the card is still present after the NFC read, the batch data is
   * discarded with a message telling the holder to use the chip. If the card is gone, the
   * presentation is announced first and the batch data is fetched second.
   */
  private fun cardStillExists(
    state: GardazoData,
    action: GardazoActions.CardStillExists
  ): StateMachineResult<GardazoData> =
    if (state.presentationMode == PresentationMode.NFC) {
      if (action.cardStillPresent) {
        StateMachineResult(
          state,
          listOf(
            GardazoCommands.DiscardNFCBatchData("Use Chip not NFC")
          )
        )
      } else {
        StateMachineResult(
          state,
          listOf(
            TransactionActions.CardPresented(PresentationMode.NFC),
            GardazoCommands.FetchNFCBatchData()
          )
        )
      }
    } else {
      StateMachineResult(state)
    }

  /**
   * Shows the processing message on the terminal. The transaction step is left as it is.
   */
  private fun finalizeTransaction(
    state: GardazoData,
    action: TransactionActions.FinalizeTransaction
  ): StateMachineResult<GardazoData> =
    if (isGardazoTerminal(action.terminal)) {
      StateMachineResult(
        state,
        listOf(
          GardazoCommands.ShowMessage(
            Messages.Terminal.TERMINAL_PROCESSING,
            null,
            state.maximumMessageTimeout,
            state.defaultDelayTimeout
          )
        )
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Any non-null step qualifies, including COMPLETED, so a signature prompt after completion still
   * shows the message.
   */
  private fun signatureRequired(
    state: GardazoData
  ): StateMachineResult<GardazoData> =
    if (state.transactionStep != null) {
      StateMachineResult(
        state,
        listOf(
          GardazoCommands.ShowMessage(
            Messages.Terminal.TERMINAL_SIGNATURE_REQUIRED,
            null,
            state.maximumMessageTimeout,
            state.defaultDelayTimeout
          )
        )
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Has the same result as the fallback branch of consumeAction: the state is unchanged and no
   * actions follow.
   */
  private fun messageTimeout(
    state: GardazoData
  ): StateMachineResult<GardazoData> =
    StateMachineResult(state)

  /**
   * Remembers the last message sent to the terminal screen. doTrade resets it to null when a new
   * transaction starts.
   */
  private fun showingMessage(
    state: GardazoData,
    action: GardazoCommands.ShowMessage
  ): StateMachineResult<GardazoData> =
    StateMachineResult(
      state.copy(shownMessage = action.message)
    )

  /**
   * How an ICC exception is handled depends on the current step. In late steps (PROCESSING,
   * COMPLETED, EMV_APPLICATION_SELECTED, SUBMIT_ARPC) it is ignored. During REQUEST_TIME the
   * device is only reset, with no error. During ENTER_PIN one TVR bit decides between two errors.
   * Any other step, including a null step, resets the device and fails the read.
   */
  private fun emvIccExceptionData(
    state: GardazoData,
    action: GardazoActions.EmvIccExceptionData
  ): StateMachineResult<GardazoData> {
    Logger.e(TAG, "emvIccExceptionData on step: ${state.transactionStep}")
    return when (state.transactionStep) {
      TransactionStep.PROCESSING,
      TransactionStep.COMPLETED,
      TransactionStep.EMV_APPLICATION_SELECTED,
      TransactionStep.SUBMIT_ARPC -> {
        StateMachineResult(state)
      }
      TransactionStep.REQUEST_TIME -> {
        StateMachineResult(state, listOf(GardazoCommands.ResetQpos()))
      }
      TransactionStep.ENTER_PIN -> {
        val tvr = action.tvr
        // With a null TVR, pinBypassed is null, which is not true, so the error is PinTimeout.
        // CardRemoved is reported only when getBitAtPosition(tvr, 3, 3) returns true.
        val pinBypassed = tvr?.let { TLVUtils.getBitAtPosition(it, 3, 3) }
        return StateMachineResult(
          state,
          listOf(
            TransactionActions.TransactionErrorOccurred(
              errorDetails = if (pinBypassed == true)
                TerminalError.CardRemoved()
              else
                TerminalError.PinTimeout(),
              terminalManufacturer = Manufacturer.GARDAZO
            )
          )
        )
      }
      else -> {
        // The action's own toString text becomes the error detail. The reset is listed before the
        // error action.
        StateMachineResult(
          state,
          listOf(
            GardazoCommands.ResetQpos(),
            TransactionActions.TransactionErrorOccurred(
              errorDetails = TerminalError.CouldNotReadCard(action.toString()),
              terminalManufacturer = Manufacturer.GARDAZO
            )
          )
        )
      }
    }
  }

  /**
   * Marks the transaction as PROCESSING. Several handlers treat this as a late step:
   * emvIccExceptionData ignores exceptions here, and checkTerminalStatus skips polling.
   */
  private fun transactionProcessing(
    state: GardazoData
  ): StateMachineResult<GardazoData> = StateMachineResult(
    state.copy(transactionStep = TransactionStep.PROCESSING),
    listOf(
      TransactionActions.TransactionProcessing()
    )
  )

  /**
   * Turns a Bluetooth discovery into a Terminal. Only devices that OnoGardazoUtils recognises are
   * announced, and isPaired is true only when the bond state is STATE_PAIRED.
   */
  private fun discoveredDevice(
    state: GardazoData,
    action: BluetoothActions.DeviceDiscovered
  ): StateMachineResult<GardazoData> =
    if (OnoGardazoUtils.checkDeviceIsGardazo(action.discoveredDevice)) {
      val terminal = Terminal(
        address = action.discoveredDevice.address,
        serialNumber = OnoGardazoUtils.serialNumberFromDevice(action.discoveredDevice),
        manufacturer = Manufacturer.GARDAZO,
        model = TerminalModel.QPOS,
        isPaired = action.discoveredDevice.bondState == BluetoothBondState.STATE_PAIRED
      )
      StateMachineResult(state, listOf(TerminalActions.TerminalAvailable(terminal)))
    } else {
      StateMachineResult(state)
    }

  /**
   * Second connection step: after the link is up, the device is quick-reset before any settings
   * are written. quickResetComplete continues the chain only while the status is still
   * QUICK_RESET.
   */
  private fun connectionInitialized(state: GardazoData): StateMachineResult<GardazoData> =
    StateMachineResult(
      state.copy(connectionStatus = ConnectionStatus.QUICK_RESET),
      listOf(
        GardazoCommands.QuickResetQpos(),
        TerminalActions.ConnectingMessageUpdated("Clearing terminal state...")
      )
    )

  /**
   * Fifth connection step: after the shutdown time is set, the device id is requested.
   */
  private fun shutdownTimeSet(state: GardazoData): StateMachineResult<GardazoData> =
    StateMachineResult(
      state.copy(connectionStatus = ConnectionStatus.GETTING_ID),
      listOf(
        TerminalActions.ConnectingMessageUpdated("Getting id..."),
        GardazoCommands.GetQposId()
      )
    )

  /**
   * The id response is the eleventh TerminalInfo argument, and the first ten are left null. The
   * list is mutable so the serial numbers can be appended only when present. The resulting order
   * is info, message, EMV version request, optional serial, optional FQ serial, and then the FQ
   * model, which is always QPOS_MINI.
   */
  private fun qposIdRetrieved(
    state: GardazoData,
    action: GardazoActions.QposIdRetrieved
  ): StateMachineResult<GardazoData> {
    val terminalInfo = TerminalInfo(
      null, null, null, null, null, null, null, null, null, null,
      action.info.toMap()
    )
    return StateMachineResult(
      state.copy(connectionStatus = ConnectionStatus.GETTING_EMV_CONFIG_VERSION),
      mutableListOf<Action>(
        TerminalActions.TerminalInfoUpdated(terminalInfo),
        TerminalActions.ConnectingMessageUpdated("Getting emv config version..."),
        GardazoCommands.RetrieveLatestEMVUpdatePerformed()
      ).apply {
        OnoGardazoUtils.serialNumberFromIDResponse(action.info)?.let { serialNumber ->
          add(TerminalActions.SerialNumberUpdated(serialNumber))
        }
        action.info[GardazoConstants.QPOS_ID]?.let { fqSerialNumber ->
          add(TerminalActions.FQSerialNumberUpdated(fqSerialNumber))
        }
        add(TerminalActions.FQModelUpdated(TerminalModel.QPOS_MINI))
      }
    )
  }

  /**
   * Serves two paths. During connection it stores the version and moves on to GETTING_INFO. At any
   * other time, such as after updatedFinished, it stores the version and emits CheckTerminalStatus
   * with the current statusCheckId, so that check passes the id test unless the id changes again
   * first. Versions from other manufacturers are ignored.
   */
  private fun emvConfigVersionRetrieved(
    action: TerminalActions.EMVConfigVersionRetrieved,
    state: GardazoData
  ): StateMachineResult<GardazoData> =
    if (state.connectionStatus == ConnectionStatus.GETTING_EMV_CONFIG_VERSION &&
      action.manufacturer == Manufacturer.GARDAZO) {
      StateMachineResult(
        state.copy(
          connectionStatus = ConnectionStatus.GETTING_INFO,
          emvConfigVersion = action.version
        ),
        listOf(
          GardazoCommands.GetQposInfo()
        )
      )
    } else if (action.manufacturer == Manufacturer.GARDAZO) {
      StateMachineResult(
        state.copy(emvConfigVersion = action.version),
        listOf(
          GardazoActions.CheckTerminalStatus(statusCheckId = state.statusCheckId)
        )
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Last connection step. The connection status, retry counter, keep-awake length and connecting
   * terminal are reset, and polling starts. The delayed check uses statusCheckId + 1, the same
   * value written to the new state, so it is the only check that will match. For example, an id of
   * 2 becomes 3 and the check carries 3. The stored emvConfigVersion, filled in the step before,
   * is folded into the terminal info.
   */
  private fun qposInfoRetrieved(
    state: GardazoData,
    action: GardazoActions.QposInfoRetrieved
  ): StateMachineResult<GardazoData> {
    val newState = state.copy(
      connectionStatus = null,
      terminalKeptAwakeLength = null,
      connectionsAttempted = 0,
      currentlyConnectingTerminal = null,
      statusCheckId = state.statusCheckId + 1
    )
    val actions = listOf<Action>(
      TerminalActions.TerminalInfoUpdated(
        OnoGardazoUtils.qposResponseToTerminalInfo(action.info, action.sdkVersion, state.emvConfigVersion)
      ),
      TerminalActions.TerminalConnected(),
      GardazoCommands.DelayCheckTerminalStatus(state.terminalConfig.statusCheckDelay, statusCheckId = state.statusCheckId + 1)
    )
    return StateMachineResult(newState, actions)
  }

  /**
   * Handles each status-poll reply and accumulates how long the terminal has been kept awake. For
   * example, with statusCheckDelay 30 and stayConnectedLength 120, successive polls give 30, 60
   * and 90, and each schedules another poll. At 120 the length is no longer below the limit: a
   * charging terminal resets the length to null and keeps polling, while one that is not charging
   * is disconnected. During an active transaction no new poll is scheduled, and
   * transactionCompleted restarts polling.
   */
  private fun qposTerminalInfoRetrieved(
    state: GardazoData,
    action: GardazoActions.QposTerminalInfoRetrieved
  ): StateMachineResult<GardazoData> {
    // A null length, as after connecting or completing a transaction, counts as 0, so the first
    // poll yields exactly one statusCheckDelay.
    val newLength = (state.terminalKeptAwakeLength ?: 0L) + state.terminalConfig.statusCheckDelay
    val terminalInfo = OnoGardazoUtils.qposResponseToTerminalInfo(action.info, action.sdkVersion, state.emvConfigVersion)
    val updateInfoAction = TerminalActions.TerminalInfoUpdated(
      terminalInfo
    )
    // Mid-transaction the id is still bumped, so any other pending check becomes stale. terminal
    // info is not published.
    return if (state.transactionStep != null &&
      state.transactionStep != TransactionStep.COMPLETED
    ) {
      StateMachineResult(
        state.copy(
          terminalKeptAwakeLength = newLength,
          statusCheckId = state.statusCheckId + 1
        )
      )
    } else if (newLength < state.terminalConfig.stayConnectedLength) {
      StateMachineResult(
        state.copy(
          terminalKeptAwakeLength = newLength,
          statusCheckId = state.statusCheckId + 1
        ),
        listOf(
          updateInfoAction,
          GardazoCommands.DelayCheckTerminalStatus(state.terminalConfig.statusCheckDelay, statusCheckId = state.statusCheckId + 1)
        )
      )
    } else if (terminalInfo.isCharging == true) {
      StateMachineResult(
        state.copy(terminalKeptAwakeLength = null, statusCheckId = state.statusCheckId + 1),
        listOf(
          updateInfoAction,
          GardazoCommands.DelayCheckTerminalStatus(state.terminalConfig.statusCheckDelay, statusCheckId = state.statusCheckId + 1)
        )
      )
    } else {
      StateMachineResult(
        state.copy(
          connectionStatus = ConnectionStatus.DISCONNECTING,
          terminalKeptAwakeLength = newLength,
          statusCheckId = state.statusCheckId + 1
        ),
        listOf(
          TerminalActions.ConnectingMessageUpdated("Disconnecting..."),
          GardazoCommands.Disconnect()
        )
      )
    }
  }

  /**
   * Gate for scheduled status checks. No device command is sent during a transaction, while an
   * update is running, or when the check carries an older id than the state.
   */
  private fun checkTerminalStatus(
    state: GardazoData,
    action: GardazoActions.CheckTerminalStatus
  ): StateMachineResult<GardazoData> =
    when {
      state.transactionStep != null && state.transactionStep != TransactionStep.COMPLETED -> {
        StateMachineResult(state)
      }
      state.isCurrentTerminalUpdating -> {
        StateMachineResult(state)
      }
      action.statusCheckId == state.statusCheckId -> {
        StateMachineResult(
          state,
          listOf(
            GardazoCommands.CheckTerminalStatus()
          )
        )
      }
      else -> {
        StateMachineResult(state)
      }
    }

  /**
   * First connection step. The terminal is remembered so handleQposError can reconnect to it.
   * emvConfigVersion is cleared so a version from an earlier connection cannot end up in the new
   * terminal info.
   */
  private fun connectTerminal(
    state: GardazoData,
    action: TerminalCommands.ConnectTerminal
  ): StateMachineResult<GardazoData> =
    if (isGardazoTerminal(action.terminal)) {
      StateMachineResult(
        state.copy(
          connectionStatus = ConnectionStatus.INITIALIZING,
          currentlyConnectingTerminal = action.terminal,
          emvConfigVersion = null
        ),
        listOf(
          TerminalActions.ModelUpdated(TerminalModel.QPOS),
          GardazoCommands.ConnectQpos(action.terminal.address),
          TerminalActions.ConnectingMessageUpdated("Connecting...")
        )
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Uses the same DISCONNECTING status as the automatic disconnect in qposTerminalInfoRetrieved.
   */
  private fun disconnectTerminal(
    state: GardazoData,
    action: TerminalCommands.DisconnectTerminal
  ): StateMachineResult<GardazoData> =
    if (isGardazoTerminal(action.terminal)) {
      StateMachineResult(
        state.copy(connectionStatus = ConnectionStatus.DISCONNECTING),
        listOf(TerminalActions.ConnectingMessageUpdated("Disconnecting..."), GardazoCommands.Disconnect())
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Starts a transaction by resetting its fields. tradeData and shownMessage are cleared, and the
   * amount and currency are kept so handleSetAmountRequest can send them when the device asks.
   * presentationMode is not changed here.
   */
  private fun doTrade(
    state: GardazoData,
    action: TransactionCommands.StartTransaction
  ): StateMachineResult<GardazoData> =
    if (isGardazoTerminal(action.terminal)) {
      StateMachineResult(
        state.copy(
          transactionStep = TransactionStep.DO_TRADE,
          transactionAmountInCents = action.transaction.amountInCents,
          transactionCurrency = action.transaction.currency,
          tradeData = null,
          shownMessage = null,
          cardPromptMode = action.cardPromptMode
        ),
        listOf(
          GardazoCommands.DoTrade(
            action.transaction,
            state.transactionConfig,
            action.cardPromptMode,
            state.terminalConfig.keyIndex
          )
        )
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Answers the device's amount request with the values stored by doTrade. If either value is
   * missing, an error is raised instead. The amount is checked first, so when both are null the
   * error is Invalid.Amount.
   */
  private fun handleSetAmountRequest(
    state: GardazoData
  ): StateMachineResult<GardazoData> =
    if (state.transactionAmountInCents != null && state.transactionCurrency != null) {
      StateMachineResult(
        state.copy(transactionStep = TransactionStep.SET_AMOUNT),
        listOf(
          TransactionActions.Initialized(
            "Transaction initialized"
          ),
          GardazoCommands.SetAmount(
            state.transactionAmountInCents,
            state.transactionCurrency
          )
        )
      )
    } else {
      val debugMessage =
        "Transaction details not available amount=${state.transactionAmountInCents} currency=${state.transactionCurrency}"
      val error =
        if (state.transactionAmountInCents == null) {
          Invalid.Amount(null, debugMessage)
        } else {
          Invalid.Currency(null, debugMessage)
        }
      StateMachineResult(
        state,
        listOf(
          TransactionActions.TransactionErrorOccurred(
            error,
            Manufacturer.GARDAZO
          )
        )
      )
    }

  /**
   * Moves the step to AWAITING_CARD. A later TERMINATED result or CMD_TIMEOUT error in this step
   * is reported as a card-wait timeout rather than as a generic error.
   */
  private fun awaitingCard(
    state: GardazoData
  ): StateMachineResult<GardazoData> =
    StateMachineResult(
      state.copy(transactionStep = TransactionStep.AWAITING_CARD),
      listOf(TransactionActions.AwaitingCard(null))
    )

  private fun cardPresented(
    state: GardazoData,
    action: GardazoActions.CardPresented
  ): StateMachineResult<GardazoData> = CardPresentedOnGardazo.result(state, action)

  /**
   * A second application request after one was already submitted in EMV_APPLICATION_SELECTED is
   * reported as CardRemoved, and the step is left unchanged. Otherwise the list of applications is
   * passed on for selection.
   */
  private fun requestEMVSelection(
    state: GardazoData,
    action: GardazoActions.RequestEMVApplication
  ): StateMachineResult<GardazoData> =
    if (state.transactionStep == TransactionStep.EMV_APPLICATION_SELECTED) {
      StateMachineResult(
        state,
        listOf(
          TransactionActions.TransactionErrorOccurred(
            TerminalError.CardRemoved(
              "Got request emv, but was already in state REQUEST_EMV_APPLICATION"
            ),
            Manufacturer.GARDAZO
          )
        )
      )
    } else {
      StateMachineResult(
        state.copy(transactionStep = TransactionStep.REQUEST_EMV_APPLICATION),
        listOf(
          TransactionActions.AwaitingEMVSelection(
            action.emvApplicationsList
          )
        )
      )
    }

  /**
   * Sends the chosen EMV application. In the new step, emvIccExceptionData ignores exceptions and
   * a transaction error cancels app selection.
   */
  private fun emvAppSelection(
    state: GardazoData,
    action: TransactionCommands.SubmitEMVOption
  ): StateMachineResult<GardazoData> =
    if (isGardazoTerminal(action.terminal)) {
      StateMachineResult(
        state.copy(transactionStep = TransactionStep.EMV_APPLICATION_SELECTED),
        listOf(GardazoCommands.SubmitEMVOption(action.emvOption))
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * While the step is REQUEST_TIME, an ICC exception only resets the device.
   */
  private fun requestTime(
    state: GardazoData
  ): StateMachineResult<GardazoData> =
    StateMachineResult(
      state.copy(transactionStep = TransactionStep.REQUEST_TIME),
      listOf(GardazoCommands.SetTime())
    )

  /**
   * While the step is ENTER_PIN, a TERMINATED result is ignored and ICC exceptions are mapped to
   * PIN timeout or card removed.
   */
  private fun pinEntry(
    state: GardazoData,
    action: GardazoActions.EnterPin
  ): StateMachineResult<GardazoData> =
    StateMachineResult(
      state.copy(transactionStep = TransactionStep.ENTER_PIN),
      listOf(TransactionActions.AwaitingPinEntry(action.isLastPinEntry))
    )

  /**
   * In NFC mode a processing message is shown with twice the default delay (2000 with the default
   * of 1000), and the masked PAN is derived from the stored tradeData. In other modes the device
   * supplies the masked PAN, and no message is queued here. In both cases the stored tradeData
   * travels with the authorization TLV.
   */
  private fun authorizationTLV(
    state: GardazoData,
    action: GardazoActions.AuthorizationTLV
  ): StateMachineResult<GardazoData> {
    val actions = if (state.presentationMode == PresentationMode.NFC) {
      listOf<Action>(
        GardazoCommands.ShowMessage(
          Messages.Terminal.TERMINAL_PROCESSING,
          null,
          state.maximumMessageTimeout,
          state.defaultDelayTimeout * 2
        ),
        TransactionActions.AuthorizationData(
          action.authorizationTLV,
          state.tradeData,
          OnoGardazoUtils.getMaskedPan(state.tradeData)
        )
      )
    } else {
      listOf(
        TransactionActions.AuthorizationData(
          action.authorizationTLV,
          state.tradeData,
          action.maskedPan
        )
      )
    }
    return StateMachineResult(
      state.copy(transactionStep = TransactionStep.AUTHORIZE_TLV),
      actions
    )
  }

  /**
   * NFC transactions do not send the ARPC to the device; they go straight to the signature check
   * and keep the current step. Other modes record SUBMIT_ARPC and forward the ARPC, and later
   * timeouts in that step are reported as a removed card.
   */
  private fun submitARPC(
    state: GardazoData,
    action: TransactionCommands.SubmitArpc
  ): StateMachineResult<GardazoData> =
    if (isGardazoTerminal(action.terminal)) {
      when (state.presentationMode) {
        PresentationMode.NFC -> {
          StateMachineResult(
            state,
            listOf(TransactionActions.CheckSignatureRequirement())
          )
        }
        else -> {
          StateMachineResult(
            state.copy(transactionStep = TransactionStep.SUBMIT_ARPC),
            listOf(
              GardazoCommands.SubmitARPC(action.authorizationARPC)
            )
          )
        }
      }
    } else {
      StateMachineResult(state)
    }

  /**
   * Passes the device's finalization TLV on, together with whether it is a reversal.
   */
  private fun finalizationTLV(
    state: GardazoData,
    action: GardazoActions.FinalizationTLV
  ): StateMachineResult<GardazoData> =
    StateMachineResult(
      state.copy(transactionStep = TransactionStep.FINALIZE_TLV),
      listOf(
        TransactionActions.FinalizationTLV(
          action.finalizeTLV,
          action.isReversalTLV
        )
      )
    )

  /**
   * Acts only while a transaction is in progress. Queued QPOS commands are cleared before
   * CancelTrade is issued. With alsoCancelTransaction the step becomes CANCELLING, and a later
   * GotQposComm, QposError or TransactionCancelled finishes the cancel. Without it the step
   * becomes null, so most transaction handlers then ignore device events.
   */
  private fun abortTransaction(
    state: GardazoData,
    action: TransactionCommands.AbortTransaction
  ): StateMachineResult<GardazoData> =
    if (isGardazoTerminal(action.terminal) &&
      state.transactionStep != null
    ) {
      StateMachineResult(
        state.copy(
          transactionStep = if (action.alsoCancelTransaction) {
            TransactionStep.CANCELLING
          } else {
            null
          }
        ),
        listOf(
          GardazoCommands.ClearAllQposCommands(),
          GardazoCommands.CancelTrade(action.errorDetails)
        )
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * The final message depends on whether the transaction type was CHIP, and it lingers for
   * transactionFinalMessageLinger. Resetting the keep-awake length and scheduling a check with the
   * bumped id restarts status polling, which qposTerminalInfoRetrieved suspended during the
   * transaction. The client id is stored for shownMessage.
   */
  private fun transactionCompleted(
    state: GardazoData,
    action: TransactionCommands.TransactionCompleted
  ): StateMachineResult<GardazoData> =
    if (action.terminal != null && isGardazoTerminal(action.terminal)) {
      val message = OnoGardazoUtils.messageForCompletedTransaction(
        action.transaction,
        action.transaction.type == PresentationMode.CHIP
      )
      StateMachineResult(
        state.copy(
          transactionStep = TransactionStep.COMPLETED,
          completedTransactionState = action.transaction.state,
          terminalKeptAwakeLength = null,
          statusCheckId = state.statusCheckId + 1,
          clientTransactionID = action.transaction.clientTransactionId
        ),
        listOf(
          GardazoCommands.ShowMessage(
            message,
            state.transactionConfig.transactionFinalMessageLinger,
            state.maximumMessageTimeout,
            state.defaultDelayTimeout
          ),
          GardazoCommands.DelayCheckTerminalStatus(state.terminalConfig.statusCheckDelay, statusCheckId = state.statusCheckId + 1)
        )
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Only a cancel that was requested by abortTransaction (step CANCELLING) moves the step to
   * COMPLETED. Cancellations emitted by this object in other steps leave the step where it was.
   */
  private fun transactionCancelled(
    state: GardazoData,
    action: TransactionActions.TransactionCancelled
  ): StateMachineResult<GardazoData> =
    if (action.terminalManufacturer == Manufacturer.GARDAZO) {
      if (state.transactionStep == TransactionStep.CANCELLING) {
        StateMachineResult(state.copy(transactionStep = TransactionStep.COMPLETED))
      } else {
        StateMachineResult(state)
      }
    } else {
      StateMachineResult(state)
    }

  /**
   * Maps the device's final result to a transaction outcome, and ignores it when no transaction is
   * active. APPROVED changes nothing. Chip and NFC failures are re-emitted as fallback actions.
   * Blocked or unsupported cards become CardNotSupported. TERMINATED and CANCEL become
   * cancellations, DECLINED ends the transaction, and any other result becomes an unknown error
   * that names the result and the step.
   */
  private fun handleQposTransactionResult(
    state: GardazoData,
    action: GardazoActions.QposTransactionResult
  ): StateMachineResult<GardazoData> =
    if (state.transactionStep != null) {
      when (action.transactionResult) {
        OnoQposTransactionResult.APPROVED -> {
          StateMachineResult(state)
        }
        OnoQposTransactionResult.FALLBACK,
        OnoQposTransactionResult.SELECT_APP_FAIL,
        OnoQposTransactionResult.NOT_ICC -> StateMachineResult(
          state,
          listOf(
            GardazoActions.ChipFallback("Chip read failed")
          )
        )
        OnoQposTransactionResult.NFC_TERMINATED -> StateMachineResult(
          state,
          listOf(
            GardazoActions.NfcFallback("NFC read failed")
          )
        )
        OnoQposTransactionResult.CARD_BLOCKED_OR_NO_EMV_APPS,
        OnoQposTransactionResult.CARD_BLOCKED,
        OnoQposTransactionResult.APP_BLOCKED,
        OnoQposTransactionResult.CARD_NOT_SUPPORTED -> StateMachineResult(
          state,
          listOf(
            TransactionActions.TransactionErrorOccurred(
              TerminalError.CardNotSupported(
                "QposTransactionResult: ${action.transactionResult}, TransactionStep: ${state.transactionStep}"
              ),
              Manufacturer.GARDAZO
            )
          )
        )
        // TERMINATED while waiting for the PIN is ignored. Otherwise the cancellation cause
        // depends on the step: AWAITING_CARD means the card wait timed out,
        // REQUEST_EMV_APPLICATION means it was cancelled on the terminal, and any other step has
        // no details.
        OnoQposTransactionResult.TERMINATED -> {
          if (state.transactionStep == TransactionStep.ENTER_PIN) {
            StateMachineResult(state)
          } else {
            val userRequestedOrTimeout: ErrorDetails? = when (state.transactionStep) {
              TransactionStep.AWAITING_CARD -> TimedOut.AwaitingCard(null)
              TransactionStep.REQUEST_EMV_APPLICATION -> Cancelled.OnTerminal(TransactionStep.REQUEST_EMV_APPLICATION.name)
              else -> null
            }
            // When there are no cancel details, as in steps other than the two above, the
            // translated generic "terminated" message is used.
            val message = userRequestedOrTimeout?.userDescription
              ?: Messages.Error.TRANSACTION_TERMINATED.translated()
            StateMachineResult(
              state,
              listOf(
                TransactionActions.TransactionCancelled(
                  Manufacturer.GARDAZO,
                  message,
                  cancelledDetails = userRequestedOrTimeout
                )
              )
            )
          }
        }
        // A decline is the only result here that moves the step straight to COMPLETED. The other
        // outcomes rely on handlers such as handleGardazoTransactionError or transactionCancelled.
        OnoQposTransactionResult.CONTACTLESS_TRANSACTION_NOT_ALLOW,
        OnoQposTransactionResult.DECLINED -> StateMachineResult(
          state.copy(transactionStep = TransactionStep.COMPLETED),
          listOf(
            TransactionActions.TransactionDeclinedByTerminalOrCard(
              null,
              "QposTransactionResult: ${action.transactionResult}, " +
                "TransactionStep: ${state.transactionStep}"
            )
          )
        )
        // A cancel reported after completion is dropped, so a finished transaction does not also
        // produce a cancellation.
        OnoQposTransactionResult.CANCEL -> {
          if (state.transactionStep == TransactionStep.COMPLETED) {
            StateMachineResult(state)
          } else {
            StateMachineResult(
              state,
              listOf(
                TransactionActions.TransactionCancelled(
                  Manufacturer.GARDAZO,
                  Messages.Error.TRANSACTION_CANCELLED.translated()
                )
              )
            )
          }
        }
        else -> StateMachineResult(
          state,
          listOf(
            TransactionActions.TransactionErrorOccurred(
              errorDetails = TransactionErrorDetails.Unknown(
                Messages.Error.UNKNOWN_ERROR_OCCURRED,
                "QposTransactionResult: ${action.transactionResult}, TransactionStep: ${state.transactionStep}"
              ),
              terminalManufacturer = Manufacturer.GARDAZO
            )
          )
        )
      }
    } else {
      StateMachineResult(state)
    }

  /**
   * Third connection step, guarded by the status so that a QuickResetComplete arriving outside the
   * connection chain does not restart the configuration steps.
   */
  private fun quickResetComplete(
    state: GardazoData
  ): StateMachineResult<GardazoData> =
    if (state.connectionStatus == ConnectionStatus.QUICK_RESET) {
      StateMachineResult(
        state.copy(connectionStatus = ConnectionStatus.SETTING_BUZZER_STATUS),
        listOf(
          GardazoCommands.SetBuzzerStatus(state.terminalConfig.enableSound),
          TerminalActions.ConnectingMessageUpdated("Setting terminal config...")
        )
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Every QPOS error is tracked in analytics and on the activity timeline. The response depends on
   * context: during connection it retries or fails the connection; during an active transaction it
   * picks an outcome from the step and error code; when idle it closes a failed update or reports
   * a lost connection.
   */
  private fun handleQposError(
    state: GardazoData,
    action: GardazoActions.QposError
  ): StateMachineResult<GardazoData> {
    val eventName = when (action.error) {
      QposConstants.QPOS_START_TIMEOUT -> Events.QPOS_HANDLER_START_TIMEOUT
      QposConstants.QPOS_EXECUTION_TIMEOUT -> Events.QPOS_HANDLER_EXECUTION_TIMEOUT
      QposConstants.QPOS_SERVICE_BUSY -> Events.QPOS_HANDLER_SERVICE_BUSY
      QposConstants.DEVICE_BUSY -> Events.QPOS_SERVICE_DEVICE_BUSY
      QposConstants.DEVICE_RESET -> Events.QPOS_SERVICE_DEVICE_RESET
      QposConstants.TIMEOUT -> Events.QPOS_SERVICE_TIMEOUT
      QposConstants.APP_SELECT_TIMEOUT -> Events.QPOS_SERVICE_APP_SELECTION_TIMEOUT
      else -> Events.QPOS_SERVICE_UNKWOWN
    }
    val segmentEvent = SegmentCommands.TrackEvent(
      eventName,
      mapOf(
        "error" to (action.error ?: "Unknown"),
        "currentlyBusyAction" to action.currentlyBusyAction.toString(),
        "transactionStep" to state.transactionStep.toString()
      )
    )
    val activityEvent = ActivityTimelineActions.EventOccurred(
      ActivityEvent(
        ActivityEventName.QPOS_ERROR_OCCURRED,
        "${action.error ?: "Unknown QPOS Error"}, " +
          "currentlyBusyAction was ${action.currentlyBusyAction}",
        "red"
      )
    )
    return when {
      state.connectionStatus != null -> {
        // Retries while one more attempt stays below the limit. With connectionAttempts 3, an
        // error at counter 0 retries and stores 1, an error at 1 retries and stores 2, and an
        // error at 2 fails because 3 is not below 3. That failure resets the counter, resets the
        // device and raises ConnectionError.
        if ((state.connectionsAttempted + 1) < state.terminalConfig.connectionAttempts &&
          state.currentlyConnectingTerminal != null
        ) {
          val actionList = mutableListOf<Action>(
            GardazoCommands.ReconnectAfterDelay(1000L, state.currentlyConnectingTerminal),
            segmentEvent,
            activityEvent
          )
          // A device reset is added before reconnecting only for a busy device during
          // INITIALIZING, or for a command execution timeout at any connection step.
          if (state.connectionStatus == ConnectionStatus.INITIALIZING &&
            action.error == QposConstants.DEVICE_BUSY
          ) {
            actionList += GardazoCommands.ResetQpos()
          } else if (action.error == QposConstants.QPOS_EXECUTION_TIMEOUT) {
            actionList += GardazoCommands.ResetQpos()
          }
          StateMachineResult(
            state.copy(
              connectionStatus = null,
              connectionsAttempted = state.connectionsAttempted + 1,
              currentlyConnectingTerminal = null
            ),
            actionList
          )
        } else {
          StateMachineResult(
            state.copy(
              connectionStatus = null,
              connectionsAttempted = 0,
              currentlyConnectingTerminal = null
            ),
            listOf(
              segmentEvent,
              activityEvent,
              GardazoCommands.ResetQpos(),
              TerminalActions.ConnectionError(Messages.Error.UNKNOWN_CONNECTION_ERROR_OCCURRED)
            )
          )
        }
      }
      // The checks below run in order and only the first match applies. The DO_TRADE test runs
      // before the timeout tests, so any error in DO_TRADE becomes an unknown terminal error.
      state.transactionStep != null &&
        state.transactionStep != TransactionStep.COMPLETED
      -> {
        // A DEVICE_RESET that arrives while RESET_TERMINAL is the busy command results from the
        // reset itself, so it is only tracked.
        if (action.error == QposConstants.DEVICE_RESET &&
          action.currentlyBusyAction == QposCommandType.RESET_TERMINAL) {
          StateMachineResult(state, listOf(segmentEvent, activityEvent))
        } else if (state.transactionStep == TransactionStep.DO_TRADE) {
          StateMachineResult(
            state,
            listOf(
              segmentEvent,
              activityEvent,
              TransactionActions.TransactionErrorOccurred(
                errorDetails = TerminalError.Unknown(
                  action.error.rem(Messages.Error.UNKNOWN_ERROR_OCCURRED),
                  debuggingInfo = null
                ),
                terminalManufacturer = Manufacturer.GARDAZO
              )
            )
          )
        } else if (state.transactionStep in TransactionStep.processingStep ||
          state.transactionStep in TransactionStep.finishedStep
        ) {
          StateMachineResult(state, listOf(
            segmentEvent, activityEvent
          ))
        } else if (state.transactionStep == TransactionStep.AWAITING_CARD &&
          action.error == QposConstants.CMD_TIMEOUT
        ) {
          val timeout = TimedOut.AwaitingCard(null)
          StateMachineResult(
            state,
            listOf(
              segmentEvent,
              activityEvent,
              TransactionActions.TransactionCancelled(Manufacturer.GARDAZO, timeout.userDescription, cancelledDetails = timeout)
            )
          )
        } else if (action.error == QposConstants.TIMEOUT) {
          StateMachineResult(
            state,
            listOf(
              segmentEvent,
              activityEvent,
              TransactionActions.TransactionErrorOccurred(
                errorDetails = TerminalError.Timeout(
                  when (state.transactionStep) {
                    TransactionStep.SUBMIT_ARPC -> Messages.Error.CARD_REMOVED_ERROR
                    else -> Messages.Error.TERMINAL_TIMEOUT_OCCURRED
                  },
                  debuggingInfo = null
                ),
                terminalManufacturer = Manufacturer.GARDAZO
              ),
              GardazoCommands.ResetQpos()
            )
          )
        } else if (state.transactionStep == TransactionStep.SUBMIT_ARPC) {
          StateMachineResult(
            state,
            listOf(
              segmentEvent,
              activityEvent,
              TransactionActions.TransactionErrorOccurred(
                errorDetails = TerminalError.CardRemoved(
                  debuggingInfo = null
                ),
                terminalManufacturer = Manufacturer.GARDAZO
              )
            )
          )
        } else if (state.transactionStep == TransactionStep.CANCELLING) {
          StateMachineResult(
            state,
            listOf(
              segmentEvent,
              activityEvent,
              TransactionActions.TransactionCancelled(
                Manufacturer.GARDAZO,
                Messages.Error.TRANSACTION_CANCELLED.translated()
              )
            )
          )
        } else if (action.error == QposConstants.APP_SELECT_TIMEOUT &&
          state.transactionStep == TransactionStep.REQUEST_EMV_APPLICATION) {
          val timeout = TimedOut.DuringApplicationSelection(null)
          StateMachineResult(
            state,
            listOf(
              segmentEvent,
              activityEvent,
              TransactionActions.TransactionCancelled(Manufacturer.GARDAZO, timeout.userDescription, cancelledDetails = timeout)
            )
          )
        } else if (action.error == QposConstants.DEVICE_BUSY || action.error == "UNKNOWN") {
          StateMachineResult(
            state,
            listOf(
              segmentEvent,
              activityEvent,
              GardazoCommands.ResetQpos(),
              TransactionActions.TransactionErrorOccurred(
                TerminalError.Busy(action.error),
                Manufacturer.GARDAZO
              )
            )
          )
        } else {
          // queueError is set only when the error came through handleQposServiceError. Other
          // errors become DeviceReset carrying the raw error text. Either way the device is reset
          // after the error is raised.
          val queueError = action.queueError
          StateMachineResult(
            state,
            listOf(
              segmentEvent,
              activityEvent,
              TransactionActions.TransactionErrorOccurred(
                queueError ?: TerminalError.DeviceReset(action.error),
                Manufacturer.GARDAZO
              ),
              GardazoCommands.ResetQpos()
            )
          )
        }
      }
      else -> {
        // No connection or transaction is active. A failed EMV config update is closed through
        // updatedFinished. A failed status check is reported as a released connection. Anything
        // else is ignored.
        if (action.currentlyBusyAction == QposCommandType.UPDATE_EMV_CONFIG) {
          StateMachineResult(state, listOf(GardazoActions.UpdateFinished(false, action.error)))
        } else if (action.currentlyBusyAction == QposCommandType.GET_TERMINAL_STATUS) {
          StateMachineResult(
            state,
            listOf(
              TerminalActions.TerminalDisconnected(
                Manufacturer.GARDAZO,
                TerminalError.ReleasedConnection(action.error)
              )
            )
          )
        } else {
          StateMachineResult(state)
        }
      }
    }
  }

  /**
   * Routes queue-level failures through handleQposError by re-emitting them as QposError. The
   * whole QPOS queue is cleared first, and the typed queue error is attached so the transaction
   * branch can report it as it is.
   */
  private fun handleQposServiceError(
    state: GardazoData,
    command: QposCommandType,
    message: String,
    error: TerminalError.Queue
  ): StateMachineResult<GardazoData> {
    return StateMachineResult(
      state,
      listOf(
        GardazoCommands.ClearAllQposCommands(),
        GardazoActions.QposError(
          message,
          command,
          error
        )
      )
    )
  }

  private fun handleQposServiceBusy(
    state: GardazoData,
    action: GardazoActions.QposServiceBusy
  ): StateMachineResult<GardazoData> {
    return handleQposServiceError(
      state,
      action.attemptedCommand,
      QposConstants.QPOS_SERVICE_BUSY,
      TerminalError.Queue.ServiceBusy(action.attemptedCommand.name)
    )
  }

  private fun handleQposExecutionTimeout(
    state: GardazoData,
    action: GardazoActions.QposExecutionTimeout
  ): StateMachineResult<GardazoData> {
    return handleQposServiceError(
      state,
      action.command,
      QposConstants.QPOS_EXECUTION_TIMEOUT,
      TerminalError.Queue.ExecutionTimeout(action.command.name)
    )
  }

  private fun handleQposStartTimeout(
    state: GardazoData,
    action: GardazoActions.QposStartTimeout
  ): StateMachineResult<GardazoData> {
    return handleQposServiceError(
      state,
      action.command,
      QposConstants.QPOS_START_TIMEOUT,
      TerminalError.Queue.StartTimeout(action.command.name)
    )
  }

  /**
   * While a cancel is pending, any report of communication from the device completes it. The
   * emitted TransactionCancelled then reaches transactionCancelled, which moves CANCELLING to
   * COMPLETED.
   */
  private fun handleQposComm(
    state: GardazoData
  ): StateMachineResult<GardazoData> =
    if (state.transactionStep == TransactionStep.CANCELLING) {
      StateMachineResult(
        state,
        listOf(
          TransactionActions.TransactionCancelled(
            Manufacturer.GARDAZO,
            Messages.Error.TRANSACTION_CANCELLED.translated()
          )
        )
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Any GARDAZO error ends the transaction at COMPLETED and clears the amount. The clean-up
   * command is chosen from the step the error arrived in. App selection is cancelled, the device
   * is reset, or nothing is sent.
   */
  private fun handleGardazoTransactionError(
    state: GardazoData,
    action: TransactionActions.TransactionErrorOccurred
  ): StateMachineResult<GardazoData> =
    if (action.terminalManufacturer == Manufacturer.GARDAZO) {
      // The new state forces COMPLETED, but the clean-up choice below reads state.transactionStep,
      // which is still the step in which the error occurred.
      StateMachineResult(
        state.copy(
          transactionStep = TransactionStep.COMPLETED,
          transactionAmountInCents = null
        ),
        when (state.transactionStep) {
          TransactionStep.REQUEST_EMV_APPLICATION,
          TransactionStep.EMV_APPLICATION_SELECTED -> listOf<Command.FullContentOnLog>(
            GardazoCommands.CancelEmvAppSelection()
          )
          TransactionStep.AWAITING_CARD,
          TransactionStep.SUBMIT_ARPC -> listOf<Command.FullContentOnLog>(
            GardazoCommands.ResetQpos()
          )
          else -> listOf<Command.FullContentOnLog>()
        }
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Compares only the manufacturer, so model and address play no part in routing.
   */
  private fun isGardazoTerminal(terminal: Terminal) = terminal.manufacturer == Manufacturer.GARDAZO

  /**
   * Acts only on queue commands of type QposCommandType. The timed-out command is removed from the
   * QPOS queue, and the timeout re-enters as QposStartTimeout, which handleQposStartTimeout turns
   * into a QposError.
   */
  private fun startTimeout(
    state: GardazoData,
    action: QueueActions.StartTimeout
  ): StateMachineResult<GardazoData> =
    if (action.queueCommand is QposCommandType) {
      StateMachineResult(
        state,
        listOf<Action>(
          GardazoActions.QposStartTimeout(action.queueCommand as QposCommandType),
          GardazoCommands.ClearQposCommand(
            action.actionReference as QueueCommand<IQposSDKService, QposCommandType>
          )
        )
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Same pattern as startTimeout for commands that started but did not finish, leading to a
   * QposError with QPOS_EXECUTION_TIMEOUT.
   */
  private fun executionTimeout(
    state: GardazoData,
    action: QueueActions.ExecutionTimeout
  ): StateMachineResult<GardazoData> =
    if (action.queueCommand is QposCommandType) {
      StateMachineResult(
        state,
        listOf<Action>(
          GardazoActions.QposExecutionTimeout(action.queueCommand as QposCommandType),
          GardazoCommands.ClearQposCommand(
            action.actionReference as QueueCommand<IQposSDKService, QposCommandType>
          )
        )
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * Matches when either the attempted or the current command is a QPOS command, then passes both
   * on in a QposServiceBusy, which becomes a QposError through handleQposServiceError.
   */
  private fun serviceBusy(
    state: GardazoData,
    action: QueueActions.ServiceBusy
  ): StateMachineResult<GardazoData> =
    if (action.attemptedCommand is QposCommandType || action.currentCommand is QposCommandType) {
      StateMachineResult(
        state,
        listOf<Action>(
          GardazoActions.QposServiceBusy(
            action.attemptedCommand as QposCommandType,
            action.currentCommand as QposCommandType
          )
        )
      )
    } else {
      StateMachineResult(state)
    }

  /**
   * The last step of injectKeys: reached when no key check value or serial number differs from the
   * server response.
   */
  private fun successKeyInjection(
    state: GardazoData
  ): StateMachineResult<GardazoData> {
    return StateMachineResult(
      state,
      listOf(TerminalActions.RkiSuccessful())
    )
  }

  // Compares the server's key check values and initial KSNs with those on the terminal to pick the next RKI step.
  private fun injectKeys(
    state: GardazoData,
    action: TerminalCommands.ProcessRkiServerResponse
  ): StateMachineResult<GardazoData> {
    return if (isGardazoTerminal(action.terminal)) {
      when {
        // A key that is absent from the server response is skipped. When keyCheckValues is null,
        // any TMK or IPEK KCV the server supplies counts as different. The master key is checked
        // first, so a changed TMK leads to SetMasterKey even when the IPEKs also differ.
        action.rkiResponseData.valueMap.containsKey("tmkKcv") && state.keyCheckValues?.get("currentTmkKcv") != action.rkiResponseData.valueMap["tmkKcv"] -> {
          StateMachineResult(state, listOf(GardazoActions.SetMasterKey(action.rkiResponseData)))
        }

        action.rkiResponseData.valueMap.containsKey("ipekPinKcv") &&
          state.keyCheckValues?.get("currentPinKcv") != action.rkiResponseData.valueMap["ipekPinKcv"] -> {
          StateMachineResult(state, listOf(GardazoActions.UpdateIPEK(action.rkiResponseData)))
        }

        action.rkiResponseData.valueMap.containsKey("ipekSredKcv") &&
          state.keyCheckValues?.get("currentSredKcv") != action.rkiResponseData.valueMap["ipekSredKcv"] -> {
          StateMachineResult(state, listOf(GardazoActions.UpdateIPEK(action.rkiResponseData)))
        }

        // The SRED initial KSN must match both the track KSN and the EMV KSN; a difference in
        // either one triggers an IPEK update.
        action.rkiResponseData.valueMap.containsKey("sredIksn") &&
          (
            state.keySerialNumbers?.valueMap?.get("trkKsn") != action.rkiResponseData.valueMap["sredIksn"] ||
              state.keySerialNumbers?.valueMap?.get("emvKsn") != action.rkiResponseData.valueMap["sredIksn"]
            ) -> {
          StateMachineResult(state, listOf(GardazoActions.UpdateIPEK(action.rkiResponseData)))
        }

        action.rkiResponseData.valueMap.containsKey("pinIksn") &&
          state.keySerialNumbers?.valueMap?.get("pinKsn") != action.rkiResponseData.valueMap["pinIksn"] -> {
          StateMachineResult(state, listOf(GardazoActions.UpdateIPEK(action.rkiResponseData)))
        }

        else -> {
          StateMachineResult(state, listOf(GardazoActions.KeyInjectionSuccessful()))
        }
      }
    } else {
      StateMachineResult(state, listOf())
    }
  }

  /**
   * Keeps the server data in keyData so a following updateIPEK can merge it with the terminal's
   * values before sending.
   */
  private fun setMasterKey(
    state: GardazoData,
    action: GardazoActions.SetMasterKey
  ): StateMachineResult<GardazoData> {
    return StateMachineResult(
      state.copy(keyData = action.keysData),
      listOf(GardazoCommands.SetMasterKey(action.keysData))
    )
  }

  /**
   * Merges four maps with Kotlin map plus, left to right: key check values, key serial numbers,
   * stored master-key data, then the action's data. A later map overrides earlier entries with the
   * same name, and a null action map adds nothing. keyData is cleared on every outcome, so merged
   * data does not carry over to another attempt.
   */
  private fun updateIPEK(
    state: GardazoData,
    action: GardazoActions.UpdateIPEK
  ): StateMachineResult<GardazoData> {
    // Merged key data is null when the key check values are missing.
    val keys = listOf(
      state.keyCheckValues,
      state.keySerialNumbers?.valueMap,
      state.keyData?.valueMap,
      action.keysData?.valueMap
    ).reduce { acc, next ->
      acc?.plus(next ?: emptyMap())
    }
    val update = keys?.let { SensitiveMap(it) }
    return if (update == null) {
      StateMachineResult(
        state.copy(keyData = null),
        listOf(TerminalActions.RkiFailed("Key injection unsuccessful"))
      )
    } else {
      // Names are checked in list order and the first missing one is reported; the return exits
      // updateIPEK at once. For example, a merged map without "pinIksn" fails with "Key injection
      // unsuccessful pinIksn missing".
      listOf("sredIksn", "ipekSred", "ipekSredKcv", "pinIksn", "ipekPin", "ipekPinKcv").forEach { name ->
        if (update.valueMap[name] == null) {
          return StateMachineResult(
            state.copy(keyData = null),
            listOf(TerminalActions.RkiFailed("Key injection unsuccessful $name missing"))
          )
        }
      }
      StateMachineResult(
        state.copy(keyData = null),
        listOf(GardazoCommands.UpdateIPEK(update))
      )
    }
  }

  /**
   * Passes the collected key data on as the request for the RKI server.
   */
  private fun processRkiFiles(
    state: GardazoData,
    action: GardazoActions.RkiFiles
  ): StateMachineResult<GardazoData> {
    return StateMachineResult(state, listOf(TerminalActions.RkiServerRequest(action.rkiRequestData)))
  }

  /**
   * Only asks the terminal for key check values. The reply arrives as GotKeyCheckValues and is
   * stored by handleGotKeyCheckValues.
   */
  private fun handleGetKeyCheckValues(
    state: GardazoData,
    action: TerminalCommands.GetKeyCheckValues
  ): StateMachineResult<GardazoData> {
    return if (isGardazoTerminal(action.terminal)) {
      StateMachineResult(state, listOf(GardazoCommands.GetKeyCheckValues()))
    } else {
      StateMachineResult(state)
    }
  }

  /**
   * There is no manufacturer check here, so key check values from any terminal replace the stored
   * map that injectKeys compares against.
   */
  private fun handleGotKeyCheckValues(
    state: GardazoData,
    action: TerminalActions.GotKeyCheckValues
  ): StateMachineResult<GardazoData> {
    return StateMachineResult(state.copy(keyCheckValues = action.keys), listOf())
  }

  /**
   * Stores the terminal's key serial numbers. injectKeys reads trkKsn, emvKsn and pinKsn from
   * them, and updateIPEK merges them.
   */
  private fun handleGotKeySerialNumbers(
    state: GardazoData,
    action: GardazoActions.GotKeySerialNumbers
  ): StateMachineResult<GardazoData> {
    return StateMachineResult(
      state.copy(keySerialNumbers = action.keySerialNumbers),
      listOf()
    )
  }

  /**
   * A terminal with no keys contributes an empty map. The wrapped map loops back through
   * processRkiFiles and becomes the RKI server request.
   */
  private fun getRkiFiles(
    state: GardazoData,
    action: TerminalCommands.GetRkiData
  ): StateMachineResult<GardazoData> {
    return if (isGardazoTerminal(action.terminal)) {
      StateMachineResult(
        state,
        listOf(GardazoActions.RkiFiles(SensitiveMap(action.terminal.keys ?: emptyMap())))
      )
    } else {
      StateMachineResult(state)
    }
  }

  /**
   * Drops any master-key data held from a half-finished injection before asking for status checks
   * to restart.
   */
  private fun handleRkiError(
    state: GardazoData
  ): StateMachineResult<GardazoData> {
    return StateMachineResult(
      state.copy(keyData = null),
      listOf(GardazoActions.RestartTerminalStatusChecks())
    )
  }
}

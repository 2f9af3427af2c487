/*
 * Drives OnoSDK from start to finish against mock reader, Bluetooth and API services under
 * Robolectric, and records what the terminal and transaction listeners report into fields the
 * assertions read. Each test calls start to build the SDK, usually connect to search for and
 * attach a reader, then charge or another SDK call. Every step ends with idle, so queued
 * main-looper work runs before the next call or assertion. Tests adjust the mocks (tip answer,
 * signature, PED config, RKI data) after start and before connect, and destroy tears the SDK down
 * after every test.
 */
package com.melvavik.ono.common.miura

import android.os.Looper
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.bluetooth.BluetoothModule
import com.melvavik.ono.common.bluetooth.service.MockBluetoothService
import com.melvavik.ono.common.gardazo.GardazoModuleTest
import com.melvavik.ono.common.miura.models.OnoMiuraText
import com.melvavik.ono.common.miura.service.MockOnoMiuraService
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.modules.ono.service.MockOnoApiService
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.TerminalListener
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TippingCfg
import com.melvavik.ono.common.modules.transaction.TransactionListener
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Transaction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Miura family through OnoSDK, with the first commit's mock reader, Bluetooth and API services.
 */
@RunWith(RobolectricTestRunner::class)
class MiuraModuleTest {
    /**
     * Collects every terminal map the listener reports, and putAll keeps earlier finds when later
     * updates arrive.
     */
    private val found = mutableMapOf<String, Terminal>()
    /**
     * Stays null until terminalConnected fires, and tests read the reported address and serial
     * from it.
     */
    private var connected: Terminal? = null
    private var tip: Int? = null
    private var tipPrompt: OnoMiuraText? = null
    private var signatureAsked: Transaction? = null
    /**
     * These stay null until their callback fires, so assertNull(completed) shows that no
     * completion has been reported yet.
     */
    private var completed: Transaction? = null

    /**
     * Only the callbacks whose results the tests check record anything, and the rest are left
     * empty.
     */
    private val terminalListener = object : TerminalListener {
        override fun foundTerminalsUpdated(foundTerminals: Map<String, Terminal>) { found.putAll(foundTerminals) }
        override fun startingConnectionErrorOccurred(errorMessage: String) {}
        override fun currentTerminalUpdated(terminal: Terminal?) {}
        override fun terminalConnected(terminal: Terminal) { connected = terminal }
        override fun terminalDisconnected(serialNumber: String?) {}
        override fun updateConnectingToAnyAvailableTerminal(connecting: Boolean) {}
        override fun tipEntered(tipAmountInCents: Int) { tip = tipAmountInCents }
        override fun tipEntryFailed(errorMessage: String) {}
        override fun updateFinished(availableUpdate: AvailableUpdate, wasSuccessful: Boolean, errorMessage: String?) {}
        override fun terminalWithAddressNotFound(address: String) {}
        override fun pairingFailed(errorMessage: String) {}
    }

    private val transactionListener = object : TransactionListener {
        override fun transactionUpdated(transaction: Transaction?) {}
        override fun transactionRequiresEMVSelection(transaction: Transaction?, emvApplicationsList: List<String>?) {}
        override fun transactionCompleted(transaction: Transaction) { completed = transaction }
        override fun transactionWaitingForRetryOrReject(transaction: Transaction, message: String) {}
        override fun startTransactionFailed(errorDetails: ErrorDetails) {}
        override fun transactionRequiresSignature(transaction: Transaction) { signatureAsked = transaction }
        override fun cardRemoved() {}
        override fun removeCard() {}
        override fun transactionCancelFailed() {}
        override fun transactionWillReverseOrRefundedPrompt(message: String) {}
    }

    /**
     * Both are lateinit and assigned in start, so a test may touch reader or onoApi only after
     * calling start.
     */
    private lateinit var reader: MockOnoMiuraService
    private lateinit var onoApi: MockOnoApiService

    /**
     * Runs every main-looper task that is due now under Robolectric's paused looper, while delayed
     * tasks stay queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The SDK with the mock services; a reader that is not unit testing answers on timers, which never run here. */
    private fun start(readerAnswersAtOnce: Boolean = true) {
        // Records the tip prompt and then delegates, so the mock still answers it as it normally
        // would.
        reader = object : MockOnoMiuraService(OnoSDK.getDispatch("MockMiuraService"), readerAnswersAtOnce) {
            override fun doYouWantToTipPrompt(promptMessage: OnoMiuraText) {
                tipPrompt = promptMessage
                super.doYouWantToTipPrompt(promptMessage)
            }
        }
        onoApi = MockOnoApiService(OnoSDK.getDispatch("MockOnoApiService"))
        GardazoModuleTest.instantiate(
            onoApi,
            BluetoothModule(MockBluetoothService(OnoSDK.getDispatch("MockBluetoothService"))),
            MiuraModule(reader)
        )
        // Listeners are registered here, before any connect or charge, so their callbacks reach
        // the recording fields.
        OnoSDK.setTerminalListener(terminalListener)
        OnoSDK.setTransactionListener(transactionListener)
        OnoSDK.setCoreAuthenticationToken(SensitiveString("core-token"))
        OnoSDK.setOnoMerchantDetails("merchant-1")
        idle()
    }

    private fun connect() {
        OnoSDK.searchForTerminals()
        idle()
        // The serial passed here is 654321, but the connect test expects the connected terminal to
        // report 012-3456789.
        OnoSDK.connectTerminal("mock:device:address6", Manufacturer.MIURA, connectionType = ConnectionType.BLUETOOTH, serialNumber = "654321")
        idle()
    }

    /**
     * Amounts are in cents, so 1500 is charged in ZAR for client-1, and tipping is off unless a
     * TippingCfg is given.
     */
    private fun charge(amount: Long, tippingCfg: TippingCfg = TippingCfg.DO_NOT_ASK_FOR_TIP) {
        OnoSDK.startTransaction(amount, "client-1", "ZAR", TransactionInitiator("test", null), tippingCfg)
        idle()
    }

    /**
     * Runs after every test so the next start builds OnoSDK from scratch instead of reusing this
     * test's listeners and mocks.
     */
    @After
    fun destroy() = OnoSDK.destroySDK()

    @Test
    fun searchFindsTheMiuraReadersByTheirBluetoothNames() {
        start()
        OnoSDK.searchForTerminals()
        idle()

        // Only terminals reported as Miura count, so exactly these three serials are expected, and
        // the device at address2 must not appear as Miura.
        val miura = found.values.filter { it.manufacturer == Manufacturer.MIURA }
        assertEquals(setOf("456789", "654321", "123456"), miura.map { it.serialNumber }.toSet())
        assertTrue(found.values.none { it.address == "mock:device:address2" && it.manufacturer == Manufacturer.MIURA })
    }

    @Test
    fun connectingRunsTheReadersStatusChecksAndReportsItConnected() {
        start()
        connect()

        assertEquals("mock:device:address6", connected?.address)
        assertEquals("012-3456789", connected?.serialNumber)
    }

    @Test
    fun aTappedCardIsAuthorisedAndTheTransactionApproved() {
        start()
        connect()
        charge(1500)

        // When the reader answers at once, charge alone carries the transaction to APPROVED for
        // the full 1500 cents.
        assertEquals(TransactionState.APPROVED, completed?.state)
        assertEquals(1500L, completed?.amountInCents)
    }

    @Test
    fun aCancelWhileWaitingForTheCardEndsTheTransactionCancelled() {
        // The reader answers only on timers, which never run here, so the transaction stays open
        // until it is cancelled.
        start(readerAnswersAtOnce = false)
        connect()
        charge(1500)
        assertNull(completed)

        // The cancel is reported through transactionCompleted with the transaction ABORTED.
        OnoSDK.cancelTransaction("cancelled on the POS")
        idle()

        assertEquals(TransactionState.ABORTED, completed?.state)
    }

    @Test
    fun aTransactionThatNeedsASignatureWaitsForItAndThenCompletes() {
        start()
        // Set before connect and charge so that the API mock asks for a signature on this
        // transaction.
        onoApi.requireSignature = true
        connect()
        charge(1500)

        // The transaction waits in SIGNATURE_REQUIRED, with no completion, until a signature is
        // sent.
        assertEquals(TransactionState.SIGNATURE_REQUIRED, signatureAsked?.state)
        assertNull(completed)

        // Sends the signature data along with its image/png type and base64 encoding, after which
        // the transaction completes APPROVED.
        OnoSDK.transactionSignature("c2lnbmF0dXJl", "image/png", "base64")
        idle()

        assertEquals(TransactionState.APPROVED, completed?.state)
    }

    @Test
    fun aTipEnteredOnTheReaderIsAddedToTheAmount() {
        start()
        // The mock reader answers the tip question with yes and 300 cents.
        reader.tippingPair = Pair(true, 300)
        // A reader whose configuration is older than the SDK needs refuses tips until it is updated.
        reader.pedConfig = mapOf("emv.cfg" to "ONO-1.0.0")
        connect()
        charge(1500, TippingCfg.AskOnCardMachine(true))

        // the reader shows the amount with a question above the yes and no choice
        assertTrue(tipPrompt.toString(), !tipPrompt?.thirdLineMaxOf21Chars.isNullOrBlank())
        // Worked example: the 1500 charged plus the 300-cent tip gives the 1800 asserted below.
        assertEquals(300, tip)
        assertEquals(TransactionState.APPROVED, completed?.state)
        assertEquals(1800L, completed?.amountInCents)
    }

    @Test
    fun remoteKeyInjectionSendsTheReadersP2peFilesAndInjectsTheKeys() {
        start()
        // The RKI response data the API mock returns is set before connecting.
        onoApi.rkiResponseData = SensitiveMap(mapOf("kbpk" to "keys"))
        connect()
        OnoSDK.initiateRemoteKeyInjection()
        idle()

        // Checks the store's action history instead of the listeners, expecting exactly one
        // ProcessRkiServerRequest whose data map is foo to bar, and at least one RkiSuccessful.
        val history = OnoSDK.store().stateHistory.map { it.action }
        val request = history.filterIsInstance<TerminalCommands.ProcessRkiServerRequest>().single()
        assertEquals(mapOf("foo" to "bar"), request.rkiRequestData.valueMap)
        assertTrue(history.any { it is TerminalCommands.RkiSuccessful })
    }
}

/*
 * Tests the Gardazo module through OnoSDK on mock Bluetooth and reader services. It covers
 * discovery by Bluetooth name, connecting, an approved charge, a cancel while the reader waits for
 * a card, and key injection reaching the reader. A Reader subclass of MockGardazoService can hold
 * back the card and records the keys handed to it. The companion's instantiate and completions
 * helpers are also used by the Datecs, Miura and Android Miura tests, so changing their defaults
 * changes those tests too.
 */
package com.melvavik.ono.common.gardazo

import android.os.Looper
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.OnoSDKModule
import com.melvavik.ono.common.bluetooth.BluetoothModule
import com.melvavik.ono.common.bluetooth.service.MockBluetoothService
import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.gardazo.service.MockGardazoService
import com.melvavik.ono.common.gardazo.store.GardazoActions
import com.melvavik.ono.common.localisation.MockLocalise
import com.melvavik.ono.common.logging.MockLogger
import com.melvavik.ono.common.models.SensitiveMap
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.modules.core.service.MockCoreApiService
import com.melvavik.ono.common.modules.ono.service.MockOnoApiService
import com.melvavik.ono.common.modules.segment.MockSegmentService
import com.melvavik.ono.common.modules.terminal.TerminalListener
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.tlv.TLVDecoderServiceProtocol
import com.melvavik.ono.common.modules.transaction.TransactionListener
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.persist.MockPersistentStorage
import com.melvavik.ono.common.persist.PersistenceService
import com.melvavik.ono.common.timer.ITimerFactory
import com.melvavik.ono.common.timer.MockTimerFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The QPOS family through OnoSDK, on the first commit's mock reader and mock services.
 */
@RunWith(RobolectricTestRunner::class)
class GardazoModuleTest {
    /**
     * Every reported terminal; putAll means a later report with the same key replaces the earlier
     * entry.
     */
    private val found = mutableMapOf<String, Terminal>()
    private var connected: Terminal? = null
    private var completed: Transaction? = null
    /**
     * Built fresh in start, so presentsCard and keysGiven never carry over between tests.
     */
    private lateinit var reader: Reader
    /**
     * A field so a test can set rkiResponseData on the same instance the SDK uses.
     */
    private val onoApi = MockOnoApiService(OnoSDK.getDispatch("MockOnoApiService"))

    /** The mock reader, which can also leave the card out and records the keys it is given. */
    private class Reader(dispatch: (com.melvavik.ono.common.store.Action) -> Unit) : MockGardazoService(dispatch) {
        // When false, the reader never sees the amount and the transaction stays open.
        var presentsCard = true
        var keysGiven: SensitiveMap? = null

        // With presentsCard false the amount is not passed to the parent; only AwaitingCard is
        // dispatched. The transaction then waits until it is cancelled.
        override fun setAmount(amountInCents: Long, currency: OnoCurrency) =
            if (presentsCard) super.setAmount(amountInCents, currency) else dispatch(GardazoActions.AwaitingCard())

        override fun setMasterKey(keysData: SensitiveMap) {
            // Records the keys, then lets the parent handle them as usual.
            keysGiven = keysData
            super.setMasterKey(keysData)
        }
    }

    @Before
    fun start() {
        reader = Reader(OnoSDK.getDispatch("MockGardazoService"))
        // BluetoothModule supplies device discovery and GardazoModule wraps the reader.
        instantiate(
            onoApi,
            BluetoothModule(MockBluetoothService(OnoSDK.getDispatch("MockBluetoothService"))),
            GardazoModule(reader)
        )
        // Only foundTerminalsUpdated and terminalConnected record anything; the other callbacks
        // are no-ops.
        OnoSDK.setTerminalListener(object : TerminalListener {
            override fun foundTerminalsUpdated(foundTerminals: Map<String, Terminal>) { found.putAll(foundTerminals) }
            override fun startingConnectionErrorOccurred(errorMessage: String) {}
            override fun currentTerminalUpdated(terminal: Terminal?) {}
            override fun terminalConnected(terminal: Terminal) { connected = terminal }
            override fun terminalDisconnected(serialNumber: String?) {}
            override fun updateConnectingToAnyAvailableTerminal(connecting: Boolean) {}
            override fun tipEntered(tipAmountInCents: Int) {}
            override fun tipEntryFailed(errorMessage: String) {}
            override fun updateFinished(availableUpdate: AvailableUpdate, wasSuccessful: Boolean, errorMessage: String?) {}
            override fun terminalWithAddressNotFound(address: String) {}
            override fun pairingFailed(errorMessage: String) {}
        })
        OnoSDK.setTransactionListener(completions { completed = it })
        // Core token, then merchant id, then an idle, so every test starts with set-up finished.
        OnoSDK.setCoreAuthenticationToken(SensitiveString("core-token"))
        OnoSDK.setOnoMerchantDetails("merchant-1")
        idle()
    }

    @After
    fun destroy() = OnoSDK.destroySDK()

    @Test
    fun qposReaderFoundByItsBluetoothNameConnects() {
        OnoSDK.searchForTerminals(null)
        idle()
        // Only Gardazo terminals are kept, so terminals from other manufacturers do not affect the
        // check.
        val qpos = found.values.filter { it.manufacturer == Manufacturer.GARDAZO }
        // Of the devices found, exactly the two at these addresses are taken as Gardazo readers.
        assertEquals(setOf("mock:device:address2", "mock:device:address3"), qpos.map { it.address }.toSet())

        OnoSDK.connectTerminal("mock:device:address2", Manufacturer.GARDAZO)
        idle()
        assertEquals("mock:device:address2", connected?.address)
        // This is the firmware version the mock reader reports when connected.
        assertEquals("4.40.3.73", connected?.terminalInfo?.firmwareVersion)
    }

    @Test
    fun chargeRunsToApprovalAndCancelEndsIt() {
        connect()
        OnoSDK.startTransaction(1200, "tx-1", "ZAR", TransactionInitiator("test", null))
        idle()
        assertEquals(TransactionState.APPROVED, completed?.state)

        // Cleared so the next assertion sees only what the second transaction produces.
        completed = null
        reader.presentsCard = false
        OnoSDK.startTransaction(1200, "tx-2", "ZAR", TransactionInitiator("test", null))
        idle()
        // With no card presented, idling leaves the transaction incomplete.
        assertEquals(null, completed)
        OnoSDK.cancelTransaction("cancelled at the till")
        idle()
        // The cancel completes the waiting transaction as tx-2, ABORTED.
        assertEquals("tx-2", completed?.clientTransactionId)
        assertEquals(TransactionState.ABORTED, completed?.state)
    }

    @Test
    fun keyInjectionRequestReachesTheReader() {
        connect()
        // The API's key data for the injection; the test only checks that the tmk entry reaches
        // the reader.
        onoApi.rkiResponseData = SensitiveMap(mapOf("tmk" to "0123456789ABCDEF", "tmkKcv" to "A1B2C3"))
        OnoSDK.initiateRemoteKeyInjection()
        idle()
        // The == true comparison makes a null keysGiven fail the assertion instead of throwing.
        assertTrue(reader.keysGiven?.valueMap?.containsKey("tmk") == true)
    }

    private fun connect() {
        // Connects to the first Gardazo address found in the search test and asserts the
        // connection.
        OnoSDK.connectTerminal("mock:device:address2", Manufacturer.GARDAZO)
        idle()
        assertEquals("mock:device:address2", connected?.address)
    }

    /**
     * Runs every task queued on the main looper, which is where the SDK and mocks post their work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    companion object {
        /** OnoSDK on the first commit's mock services, with these reader modules. */
        fun instantiate(onoApi: MockOnoApiService, vararg modules: OnoSDKModule, timerFactory: ITimerFactory = MockTimerFactory()) = OnoSDK.instantiate(
            environment = Environment.TESTING,
            logger = MockLogger(),
            persistenceService = PersistenceService(MockPersistentStorage(0L), OnoSDK.getDispatch("PersistenceService")),
            onoApiService = onoApi,
            coreApiService = MockCoreApiService(OnoSDK.getDispatch("MockCoreApiService")),
            segmentService = MockSegmentService(),
            timerFactory = timerFactory,
            formatter = MockLocalise(),
            translator = MockLocalise(),
            tlvDecoderService = object : TLVDecoderServiceProtocol() {
                override fun extractHexStringFromTLV(tlv: String, tag: String, asAscii: Boolean?) = ""
                override fun extractBinaryStringListFromTLV(tlv: String, tag: String) = emptyList<String>()
            },
            onoSDKModules = modules.toList(),
        )

        /** A transaction listener that hears only completed transactions. */
        fun completions(completed: (Transaction) -> Unit) = object : TransactionListener {
            override fun transactionUpdated(transaction: Transaction?) {}
            override fun transactionRequiresEMVSelection(transaction: Transaction?, emvApplicationsList: List<String>?) {}
            override fun transactionCompleted(transaction: Transaction) = completed(transaction)
            override fun transactionWaitingForRetryOrReject(transaction: Transaction, message: String) {}
            override fun startTransactionFailed(errorDetails: ErrorDetails) {}
            override fun transactionRequiresSignature(transaction: Transaction) {}
            override fun cardRemoved() {}
            override fun removeCard() {}
            override fun transactionCancelFailed() {}
            override fun transactionWillReverseOrRefundedPrompt(message: String) {}
        }
    }
}

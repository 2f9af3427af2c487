/*
 * Runs the real terminal and transaction state machines in one Store and checks what they emit.
 * Tests dispatch actions in the order a reader would report them, then check three things: the
 * commands emitted, the state read back from the store, and the listener callbacks that fired. The
 * two real drivers turn commands into listener calls, and a third driver records every command so
 * tests can inspect them. Each test gets a new instance, so the store, the command list and the
 * recorded callbacks all start empty. Localise must be set up before the first dispatch.
 */
package com.melvavik.ono.common.modules

import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.localisation.Localise
import com.melvavik.ono.common.localisation.MockLocalise
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.TerminalCommandDriver
import com.melvavik.ono.common.modules.terminal.TerminalCommands
import com.melvavik.ono.common.modules.terminal.TerminalListener
import com.melvavik.ono.common.modules.terminal.TerminalStateMachine
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.AvailableUpdate
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.TransactionCommandDriver
import com.melvavik.ono.common.modules.transaction.TransactionCommands
import com.melvavik.ono.common.modules.transaction.TransactionListener
import com.melvavik.ono.common.modules.transaction.TransactionStateMachine
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.modules.transaction.models.ErrorDetails
import com.melvavik.ono.common.modules.transaction.models.OnoTransactionResult
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.Command
import com.melvavik.ono.common.store.CommandDriver
import com.melvavik.ono.common.store.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TerminalAndTransactionStateMachineTest {

    /**
     * Every command the store hands to drivers, in the order emitted, because the catch-all driver
     * appends each one; sent<T>() filters this list by type.
     */
    private val commands = mutableListOf<Command>()
    /**
     * Text records of the only two callbacks the tests check, connection and signature request,
     * kept in call order so a test can assert the exact sequence.
     */
    private val heard = mutableListOf<String>()
    /**
     * Stays null until transactionCompleted fires, so tests use null to show a transaction has not
     * ended yet.
     */
    private var completed: Transaction? = null
    /**
     * Set only by startTransactionFailed; a test that expects a held start to succeed checks that
     * this is still null.
     */
    private var failedToStart: ErrorDetails? = null

    /**
     * Only terminalConnected records anything; every other callback is a no-op because no test
     * asserts on it.
     */
    private val terminalListener = object : TerminalListener {
        override fun foundTerminalsUpdated(foundTerminals: Map<String, Terminal>) {}
        override fun startingConnectionErrorOccurred(errorMessage: String) {}
        override fun currentTerminalUpdated(terminal: Terminal?) {}
        override fun terminalConnected(terminal: Terminal) { heard += "connected ${terminal.address}" }
        override fun terminalDisconnected(serialNumber: String?) {}
        override fun updateConnectingToAnyAvailableTerminal(connecting: Boolean) {}
        override fun tipEntered(tipAmountInCents: Int) {}
        override fun tipEntryFailed(errorMessage: String) {}
        override fun updateFinished(availableUpdate: AvailableUpdate, wasSuccessful: Boolean, errorMessage: String?) {}
        override fun terminalWithAddressNotFound(address: String) {}
        override fun pairingFailed(errorMessage: String) {}
    }

    /**
     * Only completion, failed start and signature request are recorded; the remaining callbacks
     * are left empty.
     */
    private val transactionListener = object : TransactionListener {
        override fun transactionUpdated(transaction: Transaction?) {}
        override fun transactionRequiresEMVSelection(transaction: Transaction?, emvApplicationsList: List<String>?) {}
        override fun transactionCompleted(transaction: Transaction) { completed = transaction }
        override fun transactionWaitingForRetryOrReject(transaction: Transaction, message: String) {}
        override fun startTransactionFailed(errorDetails: ErrorDetails) { failedToStart = errorDetails }
        override fun transactionRequiresSignature(transaction: Transaction) { heard += "signature ${transaction.state}" }
        override fun cardRemoved() {}
        override fun removeCard() {}
        override fun transactionCancelFailed() {}
        override fun transactionWillReverseOrRefundedPrompt(message: String) {}
    }

    /**
     * Both machines consume every action. The anonymous third driver sees the same commands as the
     * two real drivers, so its list shows exactly what they were asked to do.
     */
    private val store = Store(
        listOf(TerminalStateMachine, TransactionStateMachine),
        listOf(
            TerminalCommandDriver(terminalListener),
            TransactionCommandDriver(transactionListener),
            object : CommandDriver() {
                override fun receiveCommand(command: Command) { commands += command }
            },
        ),
        Environment.TESTING
    )

    /**
     * Localisation is global, so it is set before each test's first dispatch.
     */
    @Before
    fun localise() = Localise.instantiate(MockLocalise(), MockLocalise())

    /**
     * Each action is dispatched in turn with "test" as its source label, and each runs with its
     * follow-ups before the next starts.
     */
    private fun dispatch(vararg actions: Action) = actions.forEach { store.dispatchAction(it, "test") }

    /**
     * The reified type lets filterIsInstance pick one command class from the mixed list at
     * runtime.
     */
    private inline fun <reified T : Command> sent(): List<T> = commands.filterIsInstance<T>()

    /**
     * The !! makes a test fail at once if the store holds no current transaction.
     */
    private fun transaction() = TransactionStateMachine.getTransaction(store.currentState)!!

    /**
     * Dispatches a connect request and then the connected event, so afterwards the terminal is
     * CONNECTED and heard holds "connected AA:BB".
     */
    private fun connectReader() = dispatch(
        TerminalActions.ConnectTerminal("AA:BB", Manufacturer.GARDAZO, connectionType = ConnectionType.BLUETOOTH, serialNumber = "S1"),
        TerminalActions.TerminalConnected(),
    )

    /**
     * Starts a 1500-cent goods sale whose client id, "client-1", matches the id that approval()
     * answers with.
     */
    private fun startTransaction() = dispatch(
        TerminalActions.StartTransaction(1500, TransactionType.GOODS, "client-1", "ZAR", TransactionInitiator("test", null))
    )

    /**
     * signatureRequired decides whether the approved card asks for a signature. The issuer
     * response data is what the chip test expects to see forwarded in SubmitArpc.
     */
    private fun approval(signatureRequired: Boolean = false) = TransactionActions.AuthorizationResponse(
        OnoTransactionResult(
            switchTransactionId = "switch-1",
            clientTransactionId = "client-1",
            chargeResult = "APPROVED",
            paymentInfo = OnoTransactionResult.OnoPaymentInfo(
                OnoTransactionResult.OnoCardInfo(issuerResponseData = SensitiveString("8A023030"), signatureRequired = signatureRequired)
            ),
        )
    )

    @Test
    fun connectRequestBecomesTheConnectCommandAndAConnectedReaderReachesTheListener() {
        // This connect has no serial number; only the address is checked.
        dispatch(TerminalActions.ConnectTerminal("AA:BB", Manufacturer.GARDAZO, connectionType = ConnectionType.BLUETOOTH))

        // single() fails if the request produced zero connect commands or more than one.
        val connect = sent<TerminalCommands.ConnectTerminal>().single()
        assertEquals("AA:BB", connect.terminal.address)
        assertEquals(TerminalState.CONNECTING, connect.terminal.state)
        // The listener has not heard anything yet, because only the reader's confirmation reports
        // a connection.
        assertTrue(heard.isEmpty())

        dispatch(TerminalActions.TerminalConnected())

        assertEquals(listOf("connected AA:BB"), heard)
        assertEquals(TerminalState.CONNECTED, TerminalStateMachine.getCurrentState(store).currentTerminal?.state)
    }

    @Test
    fun aTransactionWithoutATerminalWaitsUntilOneConnects() {
        // With no terminal connected, the start is held and nothing reaches the reader.
        startTransaction()
        assertTrue(sent<TransactionCommands.StartTransaction>().isEmpty())

        // Connecting releases the held start. failedToStart staying null shows the start was held
        // rather than rejected.
        connectReader()
        assertEquals(null, failedToStart)
        assertEquals(1500L, sent<TransactionCommands.StartTransaction>().single().transaction.amountInCents)
    }

    @Test
    fun chipTransactionGoesThroughAuthorisationAndFinalisationToCompletion() {
        connectReader()
        startTransaction()
        // A freshly sent transaction starts in INITIALIZING.
        assertEquals(TransactionState.INITIALIZING, sent<TransactionCommands.StartTransaction>().single().transaction.state)

        dispatch(
            TransactionActions.AwaitingCard(),
            TransactionActions.CardPresented(PresentationMode.CHIP),
            TransactionActions.AuthorizationData(SensitiveString("tlv"), null, null),
        )
        // The TLV from AuthorizationData is forwarded unchanged in the authorise command.
        assertEquals(SensitiveString("tlv"), sent<TransactionCommands.AuthorizeTransaction>().single().transaction.authorizationTLV)

        dispatch(approval())
        // An approval does not finish the sale: the issuer data is sent back to the reader, and
        // the state waits in PROCESSING_ARPC.
        assertEquals(TransactionState.PROCESSING_ARPC, transaction().state)
        assertEquals(SensitiveString("8A023030"), sent<TransactionCommands.SubmitArpc>().single().authorizationARPC)

        // The reader's finalisation TLV leads to a finalise command that carries the switch id
        // from the approval.
        dispatch(TransactionActions.FinalizationTLV(SensitiveString("final"), false))
        val finalize = sent<TransactionCommands.FinalizeTransaction>().single()
        assertEquals("switch-1", finalize.switchTransactionId)
        assertEquals(TransactionState.FINALIZING, transaction().state)
        assertEquals(null, completed)

        // Only the finalisation response completes the sale. It emits exactly one
        // TransactionCompleted command, and the terminal is back at CONNECTED, ready for the next
        // sale.
        dispatch(TransactionActions.FinalizationResponse("switch-1", TransactionState.APPROVED, null))
        assertEquals(TransactionState.APPROVED, completed?.state)
        assertEquals(1, sent<TransactionCommands.TransactionCompleted>().size)
        assertEquals(TerminalState.CONNECTED, TerminalStateMachine.getCurrentState(store).currentTerminal?.state)
    }

    @Test
    fun cancelAbortsOnTheReaderAndEndsTheTransactionCancelled() {
        connectReader()
        startTransaction()
        // The cancel arrives while the reader waits for a card.
        dispatch(TransactionActions.AwaitingCard(), TerminalActions.UserCancellingTransaction("changed my mind"))

        assertEquals(1, sent<TransactionCommands.AbortTransaction>().size)
        // The state stays ABORTING until the reader confirms; only TransactionCancelled ends it as
        // ABORTED.
        assertEquals(TransactionState.ABORTING, transaction().state)

        dispatch(TransactionActions.TransactionCancelled(Manufacturer.GARDAZO))
        assertEquals(TransactionState.ABORTED, completed?.state)
    }

    @Test
    fun waitsForASignatureWhenTheCardAsksForOne() {
        connectReader()
        startTransaction()
        // Here a tap is presented without an AwaitingCard step, and the approval asks for a
        // signature.
        dispatch(
            TransactionActions.CardPresented(PresentationMode.NFC),
            TransactionActions.AuthorizationData(SensitiveString("tlv"), null, null),
            approval(signatureRequired = true),
        )

        // The signature request is heard after the connection, with the transaction in
        // SIGNATURE_REQUIRED, and the sale is not completed while the signature is awaited.
        assertEquals(listOf("connected AA:BB", "signature SIGNATURE_REQUIRED"), heard)
        assertEquals(null, completed)
    }
}

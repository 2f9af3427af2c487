/*
 * Runs whole charges through MainActivity, driven by a Console whose text commands do several
 * jobs. They set up the server, Bluetooth and permissions, call the payment channel's methods,
 * play reader responses, and click or type into views. Everything the console and the app print to
 * System.out is captured in one buffer, and assertions search that text. Most tests follow the
 * same order: logIn, then pair (which saves the terminal a charge will use), then console or until
 * to send a charge and wait for a screen name or a channel answer. close() then restores stdout
 * and resets the SDK's global state.
 */
package com.melvavik.payments.sdk.screens.core

import cloud.soltatix.pos.MainActivity
import cloud.soltatix.start.BluetoothDeviceWithSockets
import cloud.soltatix.start.Console
import cloud.soltatix.testing.waitUntil
import com.melvavik.ono.common.MockOnoSdkWrapper
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.modules.ono.service.MockOnoApiService
import com.melvavik.ono.common.modules.terminal.TerminalStateMachine
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.shared.data.api.auth.EmailAuthRequest
import com.melvavik.shared.data.terminal.ConnectedTerminalInfo
import com.melvavik.shared.domain.auth.AuthWithEmailUseCase
import com.melvavik.shared.domain.core.AuthenticateOnoSDKUseCase
import com.melvavik.shared.domain.terminal.SaveLastConnectedTerminalUseCase
import com.melvavik.shared.domain.terminal.SearchTerminalsUseCase
import com.melvavik.shared.domain.terminal.StartTerminalListenerUseCase
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/** Charges through the yoco channel (PaymentActivity), played at the console. */
@RunWith(RobolectricTestRunner::class)
class PaymentActivityTest {
    /**
     * Holds everything printed during the test: console output and the app's System.out writes
     * alike.
     */
    private val out = ByteArrayOutputStream()
    /**
     * Autoflush is on, so each printed line is in the buffer at once for the next search.
     */
    private val stream = PrintStream(out, true)
    /**
     * Keeps the real stdout before redirecting, so close() can restore it and console() can echo
     * to it.
     */
    private val standardOut = System.out.also { System.setOut(stream) }
    private val console = Console(stream)
    /**
     * The activity is created and started when the test instance is built, before any console
     * command runs.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()

    @After
    fun close() {
        // Stdout is restored first, so output from the rest of teardown goes to the real stream.
        System.setOut(standardOut)
        controller.close()
        OnoSDK.destroySDK()
        stopKoin()
        YocoSDK.onoSDKSetupComplete = false
        YocoSDK.clearParameters()
    }

    /** Plays the commands at the console and returns what it printed. */
    private fun console(vararg commands: String): String {
        // Records where this call's output begins, so only the new text is returned and echoed.
        val from = out.size()
        // The commands are joined into one newline-separated script and played against the current
        // activity.
        console.run(controller.get(), commands.joinToString("\n").reader().buffered())
        return out.toString().substring(from).also { standardOut.print(it) }
    }

    /** Plays the commands, then shows the screen until the console has printed the text. */
    private fun until(text: String, vararg commands: String): String {
        var shown = console(*commands)
        // Checks the commands' own output first. Each later turn waits 200 ms, prints the screen
        // and appends that text, so the returned string holds everything seen up to the match.
        waitUntil(text) { text in shown || text in console("wait 200", "screen").also { shown += it } }
        return shown
    }

    /** Logs in as Ann, with a cloud terminal at the stand-in, the permissions granted and Bluetooth on. */
    private fun logIn() {
        // shared JVM state: an earlier test's stopped server leaves it false
        YocoSDK.isInternetReachable = true
        // The user must exist before the cloud terminal is assigned to them, and init must come
        // before configure. The server account and the configured secret are used again by the
        // direct login below.
        console(
            "server user ann@example.com pw1 Ann",
            "server cloud-terminal ann@example.com CT100 khumo_print",
            "server cloud step 50", "bluetooth on",
            "permission grant ACCESS_COARSE_LOCATION", "permission grant ACCESS_FINE_LOCATION", "permission grant ACCESS_NETWORK_STATE",
            "permission grant BLUETOOTH_SCAN", "permission grant BLUETOOTH_CONNECT",
            """call cloud.soltatix/payments/yoco/methods yoco_init {"locale":"en"}""",
            """call cloud.soltatix/payments/yoco/methods yoco_configure {"json":"{\"secret\":\"s3cret\",\"loggingEnabled\":false}"}""",
        )
        // Authenticates synchronously through the use case, without going through any login
        // screen.
        YocoSDK.koinService.getKoin().get<AuthWithEmailUseCase>().executeNow(EmailAuthRequest("ann@example.com", "pw1", "s3cret"))
    }

    /**
     * Finds a terminal and keeps it as the last connected one, where the pairing flow ends; a console
     * command may make a Bluetooth device found while the search runs.
     */
    private fun pair(terminalType: String?, found: String? = null, which: (Terminal) -> Boolean) {
        val koin = YocoSDK.koinService.getKoin()
        // The SDK is authenticated and the terminal listener started before searching, in the same
        // order that pairing needs.
        koin.get<AuthenticateOnoSDKUseCase>().executeNow(Unit)
        koin.get<StartTerminalListenerUseCase>().executeNow(Unit)
        val search = koin.get<SearchTerminalsUseCase>()
        // observeForever keeps the LiveData active without a lifecycle owner, so its value updates
        // while the loop polls.
        search.result.observeForever { }
        // the cloud search answers once the POS device is registered with the user's token; a new
        // search clears what the last one found, so each is given twice the turns of the one before;
        // a device played at the console is found a while into each search
        var turns = 0
        var searchAt = 0
        var searchTurns = 150
        waitUntil("the terminal") {
            search.result.value?.data.orEmpty().any(which).also {
                // Trace: a search starts at turn 0, the console command plays at turn 50, and at
                // turn 150 searchAt becomes 151 and the limit 300. So the next search starts at
                // 151, the device plays again at 201, and a third search starts at 452.
                if (!it) when (turns++ - searchAt) {
                    0 -> search.execute(Unit)
                    50 -> found?.let { command -> console(command) }
                    searchTurns -> { searchAt = turns; searchTurns *= 2 }
                }
            }
        }
        // The first terminal that matches is the one the loop saw.
        val terminal = search.result.value!!.data!!.first(which)
        // The found terminal is saved as the last connected one, with the given terminal type; the
        // charge later connects to it.
        koin.get<SaveLastConnectedTerminalUseCase>().executeNow(ConnectedTerminalInfo(
            terminal.address, terminal.manufacturer, terminalType, true, terminal.connectionType, terminal.serialNumber))
    }

    private fun pairCloudTerminal() {
        logIn()
        pair(null) { it.connectionType == ConnectionType.CLOUD_INTEGRATION }
    }

    /**
     * Builds the channel call for a charge. The charge JSON is escaped inside the "json" string
     * field; it is a card charge without a tip on the reader unless the arguments say otherwise.
     */
    private fun charge(amountInCents: Long, paymentType: String = "CARD", askForTip: Boolean = false) =
        """call cloud.soltatix/payments/yoco/methods yoco_charge {"json":"{\"uuid\":\"c1\",\"amountInCents\":$amountInCents,""" +
            """\"tipAmountInCents\":null,\"askForTipOnCardMachine\":$askForTip,\"paymentType\":\"$paymentType\",\"currency\":\"ZAR\",""" +
            """\"billId\":null,\"receiptNumber\":\"R1\",\"note\":null,\"userInfo\":null,\"staffMember\":null}"}"""

    @Test
    fun aCloudChargeIsApprovedOrDeclinedAndAnswersTheChannel() {
        pairCloudTerminal()
        // From here the cloud terminal advances only on the "server cloud next" commands below.
        console("server cloud step 0")
        until("TransactionProcessingFragment", charge(1500), "wait 500", "server cloud next")
        val approved = until("TransactionCompleteFragment", "server cloud next", "server cloud next", "server cloud next", "server cloud next", "server cloud next")
        // The channel's answer carries resultCode 1 for this approval; the decline below carries
        // 3.
        assertTrue(approved, approved.contains("""\"resultCode\":1,"""))
        assertTrue(approved, approved.contains("""\"finalAmountInCents\":1500,"""))
        assertTrue(console("click done_button").contains("closes PaymentActivity with result 1"))

        // The decline is set on the server before the next charge of 700 is sent.
        val declined = until("TransactionErrorFragment", "server cloud decline", "server cloud step 50", charge(700))
        assertTrue(declined, declined.contains("""\"resultCode\":3,"""))
    }

    /** Pairs the cloud terminal, charges on it and leaves the complete screen; returns the charge's client transaction id. */
    private fun cloudCharge(amountInCents: Long): String {
        pairCloudTerminal()
        val approved = until("TransactionCompleteFragment", charge(amountInCents))
        console("click done_button")
        // Takes the id from the escaped JSON in the charge's channel answer, so the id matches
        // only hex digits and dashes.
        return Regex("""clientTransactionId\\":\\"([0-9a-f-]+)""").find(approved)!!.groupValues[1]
    }

    @Test
    fun aCloudChargesReceiptIsPrintedOnTheTerminalsPrinterThroughThePrintFlow() {
        val id = cloudCharge(1500)
        // Prints the earlier charge's receipt by its id through the SDK's print flow.
        val printed = until("sdk <- print", "sdk print $id")
        assertTrue(printed, printed.contains("sdk <- print $id completed true"))
        assertTrue(printed, printed.contains("[cloud terminal CT100] Sale ZAR 15.00"))
        assertTrue(console("server show").contains("cloud print $id on CT100: SUCCEEDED"))
    }

    @Test
    fun aCloudChargeIsFoundByItsClientTransactionIdAndRefunded() {
        val id = cloudCharge(1500)
        // The charge is looked up by its client id, and the found result must carry the charged
        // 1500.
        val found = until("sdk <- payment-result", "sdk payment-result $id")
        assertTrue(found, found.contains("""sdk <- payment-result 1 {"clientTransactionId":"$id","amountInCents":1500,"""))
        until("RefundFragment", """call cloud.soltatix/payments/yoco/methods yoco_refund {"json":"{\"uuid\":\"r1\",\"transactionId\":\"$id\",""" +
            """\"amountInCents\":1500,\"staffMember\":{\"name\":\"Ann\",\"staffNumber\":\"7\",\"userAuthentication\":null,""" +
            """\"userUUID\":null},\"userInfo\":null}"}""")
        // The refund screen asks for the user's credentials before the refund is sent.
        val refunded = until("yoco_refund ->", "type input ann@example.com", "type password_input pw1", "click refund_button")
        assertTrue(refunded, refunded.contains("""\"resultCode\":1,"""))
        // The server shows the refund linked to the original charge and its receipt number.
        assertTrue(console("server show").contains("ZAR 15.00 approved_confirmed receipt R1 of $id"))
    }

    @Test
    fun aZeroChargeIsRefusedAndACashChargeEndsOnTheReceipt() {
        pairCloudTerminal()
        // A zero amount is refused in the channel's answer, before any payment screen opens.
        val refused = console(charge(0))
        assertTrue(refused, refused.contains("error YOCO_ERROR: Amount provided needs to be a positive number"))
        until("ReceiptPaymentFragment", charge(800, "CASH"))
    }

    @Test
    fun aDatecsReaderConnectsOverBluetoothLeAndItsChargeIsApproved() {
        logIn()
        // The reader is played as a Bluetooth device 50 turns into each search, and is picked by
        // its manufacturer.
        pair("BLUEPAD_55", "bluetooth-device 00:11:22:33:44:77 PP1234567890") { it.manufacturer == Manufacturer.DATECS }
        // the charge connects the reader, which is asked for its details, then for the charge
        until("[datecs reader] TerminalRequest", charge(1500))
        // Once the reader reports its serial number, the SDK sends the charge request.
        val asked = until("[datecs reader] ChargeRequest", """datecs TerminalResponse {"serialNumber":"1234567890"}""")
        // Checks that the request carries the charged 1500 followed by a 0 field.
        assertTrue(asked, Regex("""ChargeRequest \["[^"]+","710","1500","0",""").containsMatchIn(asked))
        // The reader reports it is awaiting a card, then sends its tap data, and the charge is
        // answered as approved.
        val paid = until("yoco_charge ->", "datecs ProgressResponse AWAITING CARD", """datecs TransactionRequest ["NFC","5A0847617300000000105F2A020710"]""")
        assertTrue(paid, paid.contains("""\"resultCode\":1,"""))
    }

    @Test
    fun theMockQposReaderTakesTheChosenApplicationAndTheSignature() {
        logIn()
        // The mock SDK is set up before its API service is cast and told to ask for a signature.
        MockOnoSdkWrapper.initializeSdk()
        (OnoSDK.onoApiService() as MockOnoApiService).requireSignature = true
        pair("QPOS_MINI") { it.manufacturer == Manufacturer.GARDAZO }
        // the mock QPOS reader offers the card's applications for a chip charge above 35.00
        val choice = until("EmvAppSelectionFragment", charge(3600))
        assertTrue(choice, choice.contains("\"SAVINGS\""))
        val signature = until("TransactionSignatureFragment", "click SAVINGS")
        // Done stays disabled until a signature is drawn.
        assertTrue(signature, signature.contains("done_button MaterialTextView \"Done\" disabled"))
        val signed = until("TransactionCompleteFragment", "draw signature_view", "click done_button")
        assertTrue(signed, signed.contains("""\"resultCode\":1,"""))
        assertTrue(YocoSDK.signature != null)
    }

    @Test
    fun theMockMiuraReaderAddsTheTipEnteredOnIt() {
        logIn()
        MockOnoSdkWrapper.initializeSdk()
        pair("M010") { it.manufacturer == Manufacturer.MIURA }
        // the mock Miura reader takes a tip for an odd amount, of 1.00 to 100.00
        val paid = until("TransactionTipFragment", charge(1503, askForTip = true)).let { if ("yoco_charge ->" in it) it else until("yoco_charge ->") }
        val result = Regex("""tipInCents\\":(\d+),\\"finalAmountInCents\\":(\d+)""").find(paid)!!.groupValues
        assertTrue(paid, result[1].toInt() > 0)
        // The final amount must be the charge plus the tip: for example, a tip of 200 gives 1703.
        assertTrue(paid, result[2].toInt() == 1503 + result[1].toInt())
    }

    @Test
    fun aChargeDeclinedOnTheMockMiuraReaderShowsTheDeclineAndTheNextChargeRuns() {
        logIn()
        MockOnoSdkWrapper.initializeSdk()
        val api = OnoSDK.onoApiService() as MockOnoApiService
        // Authorisations are declined for the first charge only; the flag is reset before the
        // second charge.
        api.declineAuthorization = true
        pair("M010") { it.manufacturer == Manufacturer.MIURA }
        val declined = until("TransactionErrorFragment", charge(1500))
        assertTrue(declined, declined.contains("""\"resultCode\":3,"""))
        // Retry on the error screen closes the activity with the decline's result 3.
        assertTrue(console("click retry_button").contains("closes PaymentActivity with result 3"))
        api.declineAuthorization = false
        until("TransactionCompleteFragment", charge(1500))
    }

    @Test
    fun aTapApprovedOnTheMiuraReaderIsConfirmedAtTheServer() {
        logIn()
        pair("M010", "miura device 00:11:22:33:44:66") { it.manufacturer == Manufacturer.MIURA }
        until("present a card", charge(1500))
        val paid = until("TransactionCompleteFragment", "miura tap 4111111111111111")
        // Takes the escaped id up to the next backslash in the channel answer.
        val id = Regex("""clientTransactionId\\":\\"([^\\]+)""").find(paid)!!.groupValues[1]
        val result = until("sdk <- payment-result", "sdk payment-result $id")
        assertTrue(result, result.contains("sdk <- payment-result 1 {\"clientTransactionId\":\"$id\",\"amountInCents\":1500,"))
    }

    @Test
    @Config(shadows = [BluetoothDeviceWithSockets::class])
    fun theUpdateScreenClosesWithTheChargesResultOnceTheMiuraReaderIsUpdated() {
        logIn()
        // A temporary archive file of 2048 bytes that is deleted on exit; the server offers it as
        // a required update.
        val file = File.createTempFile("update", ".tar").apply { writeBytes(ByteArray(2048)); deleteOnExit() }
        // a configuration archive: the reader's MPI version, which another test reads, stays as it is
        console("miura device 00:11:22:33:44:66", "server update ${file.path} miuraConfig CONF-2 required")
        pair("M010") { it.manufacturer == Manufacturer.MIURA }
        console(charge(1500))
        // Polls in 200 ms steps until the reader reports that its contactless transaction has
        // started.
        waitUntil("the reader's transaction") { console("wait 200"); "contactless transaction" in out.toString() }
        // the required update starts once the charge is done; Done then opens the update screen
        console("miura tap 4111111111111111")
        // Re-reads the store on each call, so each wait sees the current terminal state.
        val terminal = { TerminalStateMachine.getCurrentState(OnoSDK.store()).currentTerminal }
        // The required update starts once the tapped charge is done, and the terminal goes to
        // UPDATING.
        waitUntil("the update") { console("wait 200"); terminal()?.state == TerminalState.UPDATING }
        until("TerminalUpdateFragment", "wait 200", "click done_button")
        // its loader steps to the end once the reader is back, and the screen closes with the charge's result
        waitUntil("the update screen to close") { console("wait 200"); "closes PaymentActivity with result 1" in out.toString() }
        // Payment processing is no longer active once the update screen has closed.
        assertTrue(console("sdk is-processing").contains("processing payment false"))
        // the reader's software is read again after the update
        waitUntil("the software read") { console("wait 200"); "soft reset" in out.toString().substringAfter("Update complete", "") }
        // the Miura SDK's manager is one for the process: the reader is disconnected before another test connects one
        OnoSDK.disconnectTerminal()
        waitUntil("the reader to disconnect") { console("wait 200"); terminal()?.state == TerminalState.DISCONNECTED }
    }
}

package cloud.soltatix.payments.yoco

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import cloud.soltatix.pos.MainActivity
import cloud.soltatix.server.StandInServer
import cloud.soltatix.testing.waitUntil
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.datecs.DatecsModule
import com.melvavik.ono.common.datecs.service.DatecsService
import com.melvavik.ono.common.datecs.service.MockDatecsService
import com.melvavik.ono.common.gardazo.GardazoModuleTest
import com.melvavik.ono.common.modules.ono.service.MockOnoApiService
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.payments.sdk.R
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.data.enums.ReceiptCopyType
import com.melvavik.payments.sdk.data.enums.TransactionType
import com.melvavik.payments.sdk.data.params.MerchantInfo
import com.melvavik.payments.sdk.data.params.PrintParameters
import com.melvavik.payments.sdk.data.params.PrinterConfig
import com.melvavik.payments.sdk.data.result.PaymentResult
import com.melvavik.payments.sdk.data.result.PrintResult
import com.melvavik.shared.data.extensions.SERVER_URL_PROPERTY
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Refunds, look-ups and printing of a charge that the stand-in server holds, as Dart and the person at the device make them. */
@RunWith(RobolectricTestRunner::class)
class RefundAndLookupTest {
    /**
     * Field initialisers run top to bottom, so the server is already running and its URL is in the
     * property before the activity on the next line is built.
     */
    private val server = StandInServer().start().also { System.setProperty(SERVER_URL_PROPERTY, it.url) }
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * Holds every activity that open builds, so that close can shut them before the main activity.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * The charge below carries this user's merchantId, so it belongs to this user.
     */
    private val user = server.addUser("ann@example.com", "pw1", "Ann")
    /** A charge of R15.00 with receipt number R1, as the terminal API keeps it once approved. */
    private val charge = StandInServer.Txn(
        "charge", "c1", user.merchantId, 1500, "zar", mapOf("receiptNumber" to "R1"),
        mapOf("maskedPan" to "476173******0119"), "approved_confirmed", false
    ).also { server.transactions += it }

    /**
     * Runs after all the property initialisers, so the activity's Flutter engine already exists.
     * The plug-in is initialised before it is configured, and neither reply is read.
     */
    init {
        send("yoco_init", mapOf("locale" to "en"))
        send("yoco_configure", mapOf("json" to """{"secret":"s3cret","loggingEnabled":false}"""))
    }

    /**
     * Tears down in reverse: first the screens, then the main activity, then the SDK's parameters,
     * Koin and setup flag, and last the card-reader core. This lets the next test's init start
     * them all again against its own server.
     */
    @After
    fun close() {
        opened.forEach { it.close() }
        controller.close()
        YocoSDK.clearParameters()
        stopKoin()
        YocoSDK.onoSDKSetupComplete = false
        OnoSDK.destroySDK()
        server.stop()
        System.clearProperty(SERVER_URL_PROPERTY)
    }

    /** Calls the yoco channel as Dart does; the reply comes when the plug-in answers. */
    private fun send(method: String, arguments: Map<String, Any>): () -> String? {
        // The callback writes this variable, and the returned lambda reads it.
        var reply: String? = null
        activity.flutterEngine.dartExecutor.dispatchMessageFromDart("cloud.soltatix/payments/yoco/methods",
            StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, arguments))) {
            // The envelope's decoded value is turned into a string, so the tests match JSON
            // fragments inside it.
            reply = StandardMethodCodec.INSTANCE.decodeEnvelope(it!!).toString()
        }
        // Runs the main thread's queued work, so a reply given at once is already stored. A reply
        // that comes later is picked up by polling the returned getter.
        shadowOf(Looper.getMainLooper()).idle()
        // Each call returns the value at that moment, which lets waitUntil poll for the reply.
        return { reply }
    }


    /** Builds the activity that the app started last, as Android would. */
    private fun open(): Activity {
        // Takes the next recorded startActivityForResult intent, so successive calls take the
        // SDK's launches in the order they happened.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        @Suppress("UNCHECKED_CAST")
        val started = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        opened += started
        // Advances the looper clock by 200 ms, so work the screen posted with a delay has run
        // before it is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        return started.get()
    }

    /**
     * Finds the NavHostFragment in container host and returns the id of its current destination.
     */
    private fun Activity.destination(host: Int) =
        ((this as FragmentActivity).supportFragmentManager.findFragmentById(host) as NavHostFragment).navController.currentDestination!!.id

    /**
     * Fills in the user's email and a password (the user's own by default), then taps the given
     * button.
     */
    private fun Activity.logIn(button: Int, password: String = "pw1") {
        findViewById<EditText>(R.id.input).setText("ann@example.com")
        findViewById<EditText>(R.id.password_input).setText(password)
        findViewById<View>(button).performClick()
    }

    @Test
    fun aRefundOfTheChargeCompletesAndOneOverTheChargedAmountFailsWithTheServersMessage() {
        // Each refund opens a new refund screen. The test checks that it starts at the login step,
        // signs in as Ann, and waits for the channel reply.
        fun refund(amountInCents: Long): Pair<String, Activity> {
            val reply = send("yoco_refund", mapOf("json" to """{"uuid":"r1","transactionId":"c1","amountInCents":$amountInCents,""" +
                """"staffMember":{"name":"Ann","staffNumber":"7","userAuthentication":null,"userUUID":null},"userInfo":null}"""))
            val screen = open()
            assertEquals(R.id.refund_login, screen.destination(R.id.refundHost))
            screen.logIn(R.id.refund_button)
            waitUntil { reply() != null }
            return reply()!! to screen
        }

        // 2000 cents is more than the 1500 charged, so the server refuses it with result code 9.
        // refundedInCents stays at 0.
        val (refused, errorScreen) = refund(2000)
        assertTrue(refused, refused.contains(""""resultCode":9"""))
        // ZAR 15.00 is the whole 1500 cents, because nothing has been refunded yet.
        val message = "The refund amount must be more than 0 and no more than ZAR 15.00 left of the transaction"
        assertTrue(refused, refused.contains(message))
        waitUntil { errorScreen.destination(R.id.refundHost) == R.id.error_info }
        assertEquals(message, errorScreen.findViewById<TextView>(R.id.description).text.toString())
        assertEquals(0L, charge.refundedInCents)

        // a partial refund answers with the amount refunded, not the charge's
        val (partly, _) = refund(500)
        // 500 of 1500 cents leaves 1000 refundable.
        assertTrue(partly, partly.contains(""""resultCode":1""") && partly.contains(""""amountInCents":500,"""))
        assertEquals(500L, charge.refundedInCents)

        // 500 + 1000 = 1500 refunds the charge in full, and the screen reaches refund_complete.
        val (refunded, completeScreen) = refund(1000)
        assertTrue(refunded, refunded.contains(""""resultCode":1"""))
        waitUntil { completeScreen.destination(R.id.refundHost) == R.id.refund_complete }
        assertEquals(1500L, charge.refundedInCents)
    }

    /**
     * Pairs the terminal, signs in on the screen that pairing opens, and waits for the SDK to
     * report a login.
     */
    private fun logIn() {
        YocoSDK.pairTerminal(activity)
        open().logIn(R.id.login_button)
        waitUntil { YocoSDK.isLoggedIn() }
    }

    @Test
    fun theChargeIsFoundByReceiptNumberAndByClientTransactionIdAndItsResultAndReceiptShown() {
        logIn()

        // Receipt number R1 is the one stored on the charge, so the lookup finds it with its
        // client id c1 and its 1500 cents.
        val found = send("yoco_integrator_transactions_lookup", mapOf("json" to """{"receiptNumber":"R1"}"""))
        waitUntil { found() != null }
        assertTrue(found()!!, found()!!.contains(""""resultCode":1,"paymentResults":[{"clientTransactionId":"c1","amountInCents":1500"""))
        // No charge has receipt R9, so the result code is 11 and paymentResults is null.
        val unknown = send("yoco_integrator_transactions_lookup", mapOf("json" to """{"receiptNumber":"R9"}"""))
        waitUntil { unknown() != null }
        assertTrue(unknown()!!, unknown()!!.contains(""""resultCode":11,"paymentResults":null"""))

        val answers = mutableListOf<Triple<Int?, PaymentResult?, String?>>()
        YocoSDK.getPaymentResult("c1") { code, result, message -> answers += Triple(code, result, message) }
        waitUntil { answers.isNotEmpty() }
        val result = answers[0].second!!
        assertEquals(1, answers[0].first)
        // transactionId is the server's own id for the charge, not the client id c1.
        assertEquals(listOf("c1", 1500L, charge.transactionId), listOf(result.clientTransactionId, result.amountInCents, result.transactionId))

        // Opens the transaction-complete screen, which shows 1500 cents as R15.00.
        YocoSDK.showPaymentResult(activity, result, null)
        val shown = open()
        waitUntil { shown.destination(R.id.navHost) == R.id.transaction_complete }
        assertEquals("R15.00", shown.findViewById<TextView>(R.id.amount).text.toString())

        // its receipt: sent by email, and fetched as HTML, which opens the receipt screen
        val sent = mutableListOf<Boolean>()
        YocoSDK.sendReceipt("email", "ann@example.com", result) { sent += it.data!!.receiptSent }
        waitUntil { sent.isNotEmpty() }
        // server.kept records each receipt the server sent, with its channel and recipient.
        assertTrue("receipt c1 by email to ann@example.com" in server.kept)
        val fetched = mutableListOf<String?>()
        YocoSDK.fetchHtmlReceipt(activity, charge.transactionId) { html, _ -> fetched += html }
        waitUntil { fetched.isNotEmpty() }
        assertTrue(fetched[0]!!, fetched[0]!!.contains("<p>Sale ZAR 15.00</p>"))
        // The HTML that was fetched also reaches the receipt screen as its receiptData extra.
        assertEquals(fetched[0], open().intent.getStringExtra("receiptData"))
    }

    @Test
    fun thePrintFlowLooksUpTheReceiptAndReportsItPrintedOnTheTerminalsPrinter() {
        logIn()
        // the card-reader core on a Datecs terminal with a printer (the first commit's mock terminal), connected
        OnoSDK.destroySDK()
        // The mock terminal's listener is set to the service that wraps it, so the terminal's
        // events reach the core.
        val terminal = MockDatecsService(OnoSDK.getDispatch("MockDatecsService"))
        GardazoModuleTest.instantiate(MockOnoApiService(OnoSDK.getDispatch("MockOnoApiService")),
            DatecsModule(DatecsService(OnoSDK.getDispatch("DatecsService"), terminal).also { terminal.listener = it }))
        OnoSDK.connectTerminal("ADDRESS", Manufacturer.DATECS)

        val printed = mutableListOf<PrintResult>()
        // Prints the customer copy of c1. The listener records each PrintResult the SDK reports.
        YocoSDK.print(activity, PrintParameters("c1", PrinterConfig(ReceiptCopyType.CUSTOMER), MerchantInfo("m1", "Shop", "0100000000", "1 Main Road"),
            TransactionType.GOODS, null, printResultListener = { printed += it }, metadata = null))
        val screen = open()
        waitUntil { printed.isNotEmpty() }
        assertEquals(listOf("c1", true), listOf(printed[0].printParameters.clientTransactionId, printed[0].completed))
        // After reporting, the print screen finishes by itself with result code 1.
        waitUntil { screen.isFinishing }
        assertEquals(1, shadowOf(screen).resultCode)
    }
}

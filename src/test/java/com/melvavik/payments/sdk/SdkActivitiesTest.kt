/*
 * Starts each SDK flow through the public SDK object and checks which screen its activity opens
 * on, using Robolectric. Each SDK call starts an activity for result from a bare caller activity.
 * open() takes that recorded intent, builds the activity it names, idles the main looper and
 * returns the activity, which the test then inspects for its navigation destination. A new server
 * is started for each test instance and its URL is published under SERVER_URL_PROPERTY before the
 * SDK is initialised. close() then undoes this: it closes the activities, resets the SDK's global
 * state and stops the server.
 */
package com.melvavik.payments.sdk

import android.app.Activity
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import cloud.soltatix.server.StandInServer
import cloud.soltatix.testing.waitUntil
import com.melvavik.ono.common.OnoSDK
import com.melvavik.payments.sdk.data.enums.PaymentType
import com.melvavik.payments.sdk.data.enums.ReceiptCopyType
import com.melvavik.payments.sdk.data.enums.SupportedCurrency
import com.melvavik.payments.sdk.data.enums.TransactionType
import com.melvavik.payments.sdk.data.params.MerchantInfo
import com.melvavik.payments.sdk.data.params.PaymentParameters
import com.melvavik.payments.sdk.data.params.PrintParameters
import com.melvavik.payments.sdk.data.params.PrinterConfig
import com.melvavik.payments.sdk.data.params.RefundParameters
import com.melvavik.payments.sdk.data.YocoStaff
import com.melvavik.payments.sdk.data.result.PaymentResult
import com.melvavik.shared.data.extensions.SERVER_URL_PROPERTY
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
import java.time.Duration

/** Each SDK flow, started through YocoSDK's API, opens its activity on its first screen. */
@RunWith(RobolectricTestRunner::class)
class SdkActivitiesTest {
    /**
     * This field runs before init, so the URL property is already set when the SDK is initialised
     * and configured.
     */
    private val server = StandInServer().start().also { System.setProperty(SERVER_URL_PROPERTY, it.url) }
    /**
     * A plain activity that launches every flow; its shadow records the intents it started.
     */
    private val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val opened = mutableListOf<ActivityController<*>>()

    /**
     * Runs after the field initialisers, that is, once the server is up and the caller exists.
     */
    init {
        YocoSDK.initialise(caller.application, "en")
        YocoSDK.configure(caller.application, "s3cret")
    }

    @After
    fun close() {
        // Every activity built by open() is closed, and the SDK's parameters, Koin context and
        // setup flag are reset, so the next test's init starts from nothing.
        opened.forEach { it.close() }
        YocoSDK.clearParameters()
        stopKoin()
        YocoSDK.onoSDKSetupComplete = false
        // the card-reader core holds this test's app; the next test's starts it again
        OnoSDK.destroySDK()
        server.stop()
        System.clearProperty(SERVER_URL_PROPERTY)
    }

    /** Builds the activity that the last call started, as Android would, and lets its first screens come up. */
    private fun open(): Activity {
        // Takes the most recent startActivityForResult; this throws if the last call started
        // nothing.
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        opened += controller
        // Gives the navigation host 200 ms of main-looper time to show its start destination
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return controller.get()
    }

    /**
     * Reads the current destination of the nav host with the given id; this throws if the activity
     * is not a FragmentActivity or the fragment is not a NavHostFragment.
     */
    private fun Activity.destination(host: Int) =
        ((this as FragmentActivity).supportFragmentManager.findFragmentById(host) as NavHostFragment).navController.currentDestination!!.id

    @Test
    fun eachFlowOpensOnItsFirstScreen() {
        YocoSDK.pairTerminal(caller)
        assertEquals(R.id.pairing_login, open().destination(R.id.terminalNavHost))

        YocoSDK.charge(caller, 1250, PaymentType.CARD, SupportedCurrency.ZAR, printerConfig = PrinterConfig(), params = PaymentParameters())
        assertEquals(R.id.payment_login, open().destination(R.id.navHost))
        // Parameters are cleared between flows so that the next call starts from empty SDK state.
        YocoSDK.clearParameters()

        YocoSDK.refund(caller, "t1", RefundParameters(500, YocoStaff("Ann", "7"), userInfo = null, refundCompleteNotifier = null), PrinterConfig())
        assertEquals(R.id.refund_login, open().destination(R.id.refundHost))
        YocoSDK.clearParameters()

        val merchant = MerchantInfo("m1", "Shop", "0100000000", "1 Main Road")
        YocoSDK.print(caller, PrintParameters("c1", PrinterConfig(ReceiptCopyType.CUSTOMER), merchant, TransactionType.GOODS, null, metadata = null))
        assertEquals(R.id.printing_login, open().destination(R.id.printHost))

        // the last transaction needs a session: without one its activity finishes with 5
        val result = PaymentResult("c1", 1250, 0, 1250, SupportedCurrency.ZAR, PaymentType.CARD, null, null, null, null, "t1")
        YocoSDK.showPaymentResult(caller, result, null)
        val lastTransaction = open()
        assertTrue(lastTransaction.isFinishing)
        assertEquals(5, shadowOf(lastTransaction).resultCode)

        YocoSDK.viewReceipt(caller, "<p>Receipt 42</p>")
        val receipt = open()
        // WebView load data is kept Base64-encoded, so it is decoded before being compared with
        // the HTML that was passed in.
        val loaded = shadowOf(receipt.findViewById<WebView>(R.id.html_text)).lastLoadData
        assertEquals("<p>Receipt 42</p>", String(Base64.decode(loaded.data, Base64.DEFAULT)))
    }

    @Test
    fun loggingInLeadsOnFromTheLoginToTheFlowsNextScreen() {
        // Registers the account on the server so that the login below can succeed.
        server.addUser("ann@example.com", "pw1", "Ann")
        YocoSDK.pairTerminal(caller)
        val pairing = open()
        pairing.findViewById<android.widget.EditText>(R.id.input).setText("ann@example.com")
        pairing.findViewById<android.widget.EditText>(R.id.password_input).setText("pw1")
        pairing.findViewById<android.view.View>(R.id.login_button).performClick()
        // Idles the looper 50 ms per turn until navigation leaves the login screen.
        waitUntil("the flow's next screen", { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }) {
            pairing.destination(R.id.terminalNavHost) != R.id.pairing_login
        }
        assertTrue(YocoSDK.isLoggedIn())
        // After login, the pairing flow goes on to terminal selection.
        assertEquals(R.id.terminal_select, pairing.destination(R.id.terminalNavHost))
    }
}

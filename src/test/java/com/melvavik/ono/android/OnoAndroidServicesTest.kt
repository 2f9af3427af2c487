package com.melvavik.ono.android

import android.content.Context
import android.os.Looper
import android.provider.Settings
import cloud.soltatix.testing.HANG_MILLIS
import org.robolectric.RuntimeEnvironment
import cloud.soltatix.server.StandInServer
import com.google.gson.JsonParser
import com.melvavik.ono.android.logging.data.DbAdapter
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.OnoSdkAndroidWrapper
import com.melvavik.ono.common.enums.OnoSupportedFeature
import com.melvavik.ono.common.logging.LogLevel
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.ServiceBaseUrlProvider
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.modules.ono.OnoStateMachine
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.transaction.TransactionActions
import com.melvavik.ono.common.modules.transaction.TransactionStateMachine
import com.melvavik.ono.common.modules.transaction.enums.PresentationMode
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.store.Action
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The card-reader core started with its real Android services against the stand-in server; the test
 * plays the reader, an integrated terminal (a family this build has no module for), by dispatching
 * what its module would.
 */
@RunWith(RobolectricTestRunner::class)
class OnoAndroidServicesTest {
    /**
     * The server's URL reaches the core only through setServicesBaseUrl in startCore.
     */
    private val server = StandInServer().start()
    private val user = server.addUser("ann@shop.example", "secret", "Ann's Shop")
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // a device has its identifier; Robolectric's has none
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    @After
    fun tearDown() {
        // Destroys the core before the server stops, so no work of the core still runs against a
        // stopped server.
        OnoSDK.destroySDK()
        server.stop()
    }

    @Test
    fun chargeIsAuthorisedSignedAndConfirmedThroughTheTerminalApi() {
        // Makes the server ask for a signature, so the approved charge stops at
        // SIGNATURE_REQUIRED.
        server.signatureRequired = true
        startCore()

        chargeUntilAuthorised("client-1")
        // the reader takes the issuer's answer and gives the finalisation data
        dispatch(TransactionActions.FinalizationTLV(SensitiveString("8A023030"), false))
        // Waits for either the signature step or completion. A charge that completes without
        // asking for a signature then fails the assertion instead of timing out.
        val transaction = await { current()?.takeIf { it.state == TransactionState.SIGNATURE_REQUIRED || it.isCompleted } }
        assertEquals(TransactionState.SIGNATURE_REQUIRED, transaction.state)
        // Exactly one transaction was stored. Its id is the one the core calls
        // switchTransactionId.
        val kept = server.transactions.single()
        assertEquals(kept.transactionId, transaction.switchTransactionId)

        // The signature is sent as base64 JPEG data. The server keeps it as a data URL built from
        // the MIME type, the encoding and the data.
        OnoSDK.transactionSignature("c2lnbmF0dXJl", "image/jpeg", "base64")
        val done = await { current()?.takeIf { it.isCompleted } }

        assertEquals(TransactionState.APPROVED, done.state)
        // The signature reached the server before the confirmation.
        assertEquals(listOf("signed", "confirm"), kept.history.take(2))
        assertEquals("approved_confirmed", kept.chargeResult)
        assertEquals("data:image/jpeg;base64,c2lnbmF0dXJl", kept.signature)
    }

    @Test
    fun chargeLeftUnresolvedIsVoidedByClientIdWhenTheCoreStartsAgain() {
        // Turns on the feature flag that lets a restarted core void a charge it left unfinished.
        user.features["paymentSdkAutoVoidOnRecovery"] = true
        startCore()
        chargeUntilAuthorised("client-2")
        val kept = server.transactions.single()
        // The charge is only "approved", because no finalisation data was ever sent.
        assertEquals("approved", kept.chargeResult)

        // the app stops before the charge is finished, and starts again: in a new process, whose core
        // has another instance id than the one that kept the charge
        OnoSDK.destroySDK()
        val storage = context.getSharedPreferences("", Context.MODE_PRIVATE)
        val stored = storage.getString("current_transaction.value", null)!!
        // Rewrites the stored transaction's instance id, so the core started next takes it for a
        // charge from another process.
        storage.edit().putString("current_transaction.value", stored.replace(OnoSDK.currentInstanceID, "an-earlier-process")).commit()
        startCore()

        // Recovery sends a void, after which the server reports the charge as reversed.
        await { kept.history.takeIf { "void" in it } }
        assertEquals("reversed", kept.chargeResult)
    }

    @Test
    fun anApprovedChargeIsNotVoidedAfterTheCoreIsTold() {
        user.features["paymentSdkAutoVoidOnRecovery"] = true
        startCore()
        // Feature flags are fetched asynchronously in startCore, so the test waits until auto-void
        // is on before charging.
        await { true.takeIf { OnoSDK.isFeatureEnabled(OnoSupportedFeature.AUTO_VOID_ON_RECOVERY) } }
        chargeUntilAuthorised("client-3")
        dispatch(TransactionActions.FinalizationTLV(SensitiveString("8A023030"), false))
        assertEquals(TransactionState.APPROVED, await { current()?.takeIf { it.isCompleted } }.state)

        // the core is told of the approval; the charge's kept data then goes, unless recovery voids it first
        val kept = server.transactions.single()
        val storage = context.getSharedPreferences("", Context.MODE_PRIVATE)
        // Returns once the approval has been reported and either the stored transaction is gone or
        // a void has appeared. The assertion below then fails in the void case.
        await { kept.history.takeIf { "reported approved" in it && (storage.getString("current_transaction.value", null) == null || "void" in it) } }
        assertEquals("approved_confirmed", kept.chargeResult)
    }

    @Test
    fun logsOfALeftBillAreUploadedThroughTheJobQueueAndTheUploadedRowsCleared() {
        startCore()
        // Log rows are stored under this bill identifier.
        Logger.setClientBillIdentifier("bill-1")
        Logger.i("test", "card read")
        Logger.i("test", "MiuraPaymentAccessory connected")
        Logger.i("test", "charge approved")
        val logs = DbAdapter.getInstance()
        // Waits until the last row for bill-1 is in the database.
        await { logs.getLogMessages("bill-1", LogLevel.INFO.value, null, null, 0).takeIf { rows -> rows.any { it.message == "charge approved" } } }

        // Moving on to another bill is what the test expects to start bill-1's upload.
        Logger.setClientBillIdentifier("bill-2")

        val upload = await { server.logUploads.firstOrNull { it.query["sourceUUID"] == "bill-1" } }
        assertTrue(upload.lines.any { "charge approved" in it })
        // Waits until pages 0 and 1 of bill-1's INFO rows are both empty, that is, until the
        // uploaded rows have been removed.
        await {
            true.takeIf { (0..1).all { logs.getLogMessages("bill-1", LogLevel.INFO.value, null, null, it).isEmpty() } }
        }
        // the row that the upload's default pattern left out was not uploaded, so it stays stored
        assertTrue(upload.lines.none { "MiuraPaymentAccessory" in it })
        // Read at TRACE level, bill-1's rows still hold the row that was not uploaded and no
        // longer hold the uploaded one.
        val kept = logs.getLogMessages("bill-1", LogLevel.TRACE.value, null, null, 0).map { it.message }
        assertTrue(kept.toString(), "MiuraPaymentAccessory connected" in kept && "charge approved" !in kept)
    }

    private fun startCore() {
        OnoSdkAndroidWrapper.initializeSdk(context)
        OnoSDK.setServicesBaseUrl(ServiceBaseUrlProvider(server.url, server.url, server.url))
        OnoSDK.setCoreAuthenticationToken(SensitiveString(login()))
        OnoSDK.setOnoMerchantDetails(user.merchantId)
        OnoSDK.fetchFeatureFlags()
        // A merchant token in the state machine is the sign that the start-up calls have finished.
        await { OnoStateMachine.getCurrentState(OnoSDK.store()).merchantToken }
    }

    /** Connects the terminal, starts a chip charge and hands over the card's data, as its module would. */
    private fun chargeUntilAuthorised(clientTransactionId: String) {
        // Connects a Kozen terminal, starts a 2500-cent goods charge and presents a chip card. It
        // then hands over the authorisation data, in the order the reader's module would.
        dispatch(
            TerminalActions.ConnectTerminal("AA:BB", Manufacturer.KOZEN, serialNumber = "KOZEN-1"),
            TerminalActions.TerminalConnected(),
            TerminalActions.StartTransaction(2500, TransactionType.GOODS, clientTransactionId, "ZAR", TransactionInitiator("test", null)),
            TransactionActions.CardPresented(PresentationMode.CHIP),
            TransactionActions.AuthorizationData(SensitiveString("9F02060000000025009F1A020710"), null, SensitiveString("476173******0010")),
        )
        // Returns as soon as the current transaction exists and its state is anything other than
        // AUTHORIZING.
        await { current()?.takeIf { it.state != TransactionState.AUTHORIZING } }
    }

    /**
     * The transaction in the store's current state, or null when there is none.
     */
    private fun current() = TransactionStateMachine.getTransaction(OnoSDK.store().currentState)

    /**
     * Each action goes to the same "test reader" dispatch, in the order given.
     */
    private fun dispatch(vararg actions: Action) = actions.forEach { OnoSDK.getDispatch("test reader")(it) }

    private fun login(): String {
        // Logs in to the server's integration API with the user's email and password and takes
        // data.apiToken from the reply.
        val body = """{"email":"${user.login}","password":"secret"}""".toRequestBody("application/json".toMediaType())
        val response = OkHttpClient().newCall(Request.Builder().url("${server.url}/api/integration/v1/user/login").post(body).build()).execute()
        return JsonParser.parseString(response.body!!.string()).asJsonObject["data"].asJsonObject["apiToken"].asString
    }

    /** Runs the main looper until [value] gives a result, taking its absence as a hang after [HANG_MILLIS]. */
    private fun <T> await(value: () -> T?): T {
        // The deadline is HANG_MILLIS from now, whatever the condition.
        val until = System.currentTimeMillis() + HANG_MILLIS
        while (System.currentTimeMillis() < until) {
            // Runs the work posted to the main thread before each check, since the core's updates
            // arrive there.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            // The pause gives network threads time between checks.
            Thread.sleep(20)
        }
        // The error message includes the current transaction and the server's state, to show where
        // the test hung.
        throw AssertionError("timed out; transaction ${current()}, server ${server.show()}")
    }
}

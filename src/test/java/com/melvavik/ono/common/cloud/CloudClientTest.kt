package com.melvavik.ono.common.cloud

import cloud.soltatix.server.StandInServer
import cloud.soltatix.testing.waitUntil
import com.google.gson.JsonParser
import com.melvavik.cloud.payments.client.api.v1.CardDetails
import com.melvavik.cloud.payments.client.api.v1.PosPayment
import com.melvavik.cloud.payments.client.api.v1.PosTerminalLink
import com.melvavik.cloud.payments.client.api.v1.TaskExecution
import com.melvavik.cloud.payments.client.api.v1.Terminal as CloudTerminal
import com.melvavik.cloud.payments.client.api.v1.TerminalModel as CloudTerminalModel
import com.melvavik.ono.android.cloud.client.GetCloudClientService
import com.melvavik.ono.android.modules.tlv.TLVDecoderService
import com.melvavik.ono.android.timer.AndroidTimerFactory
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.cloud.client.CloudClientModule
import com.melvavik.ono.common.cloud.client.toOnoCvm
import com.melvavik.ono.common.cloud.client.api.CloudClientApiService
import com.melvavik.ono.common.cloud.client.service.CloudClientServiceProtocol
import com.melvavik.ono.common.cloud.client.service.MockCloudClientService
import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.localisation.MockLocalise
import com.melvavik.ono.common.logging.MockLogger
import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.ServiceBaseUrlProvider
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.modules.core.service.MockCoreApiService
import com.melvavik.ono.common.modules.ono.service.MockOnoApiService
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.segment.MockSegmentService
import com.melvavik.ono.common.modules.terminal.TerminalListener
import com.melvavik.ono.common.modules.terminal.enums.ConnectionType
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TippingCfg
import com.melvavik.ono.common.modules.transaction.TransactionListener
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.models.Transaction
import com.melvavik.ono.common.persist.MockPersistentStorage
import com.melvavik.ono.common.persist.PersistenceService
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Cloud payments started through OnoSDK.startTransaction on a linked cloud-integrated terminal. */
@RunWith(RobolectricTestRunner::class)
class CloudClientTest {
    /**
     * Each transactionCompleted callback appends its transaction here, so its size counts the
     * payments that have ended.
     */
    private val completed = mutableListOf<Transaction>()
    /**
     * The transaction from the latest transactionUpdated callback.
     */
    private var updated: Transaction? = null
    private val terminals = mutableListOf<Terminal>()
    private val terminalEvents = mutableListOf<String>()
    /**
     * Only some tests start a server, so tearDown stops it only when one is set.
     */
    private var server: StandInServer? = null
    /**
     * The first argument of every printer callback, whether a printer status or a print result.
     */
    private val printed = mutableListOf<Any?>()

    @After
    fun tearDown() {
        OnoSDK.destroySDK()
        server?.stop()
        // MockCloudClientService keeps its responses on the object itself, so they are reset so
        // that no test sees another test's responses.
        MockCloudClientService.reset()
        MockCloudClientService.fetchLinkResponse = null
    }

    /** OnoSDK with the mock core and terminal API services and the cloud module over [environment]'s service. */
    private fun instantiate(environment: Environment): CloudClientServiceProtocol {
        // Production gives the service that calls the cloud API, and testing gives
        // MockCloudClientService, as the casts in the tests rely on.
        val service = GetCloudClientService.getService(RuntimeEnvironment.getApplication(), environment)
        val module = CloudClientModule(service)
        OnoSDK.instantiate(
            environment, MockLogger(), PersistenceService(MockPersistentStorage(0L), OnoSDK.getDispatch("test")),
            MockOnoApiService(OnoSDK.getDispatch("test")), MockCoreApiService(OnoSDK.getDispatch("test")), MockSegmentService(),
            AndroidTimerFactory(), MockLocalise(), MockLocalise(), TLVDecoderService(), listOf(module),
        )
        OnoSDK.setTransactionListener(listener { name, args ->
            if (name == "transactionUpdated") updated = args[0] as Transaction?
            if (name == "transactionCompleted") completed += args[0] as Transaction
        })
        OnoSDK.setTerminalListener(listener { name, args ->
            terminalEvents += name
            // foundTerminalsUpdated passes a map, and only its Terminal values are kept.
            if (name == "foundTerminalsUpdated") terminals += (args[0] as Map<*, *>).values.filterIsInstance<Terminal>()
        })
        OnoSDK.setPrinterListener(listener { _, args -> printed += args[0] })
        OnoSDK.setOnoMerchantDetails("merchant")
        return service
    }

    /**
     * Implements interface T with a proxy that passes each method's name and arguments to call (an
     * empty array when there are none) and returns null from each method.
     */
    private inline fun <reified T> listener(crossinline call: (String, Array<Any?>) -> Unit): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            call(method.name, args ?: emptyArray()).let { null }
        } as T


    private fun charge(amountInCents: Long): Transaction {
        // Counts completions before starting, so an earlier payment's completion is not taken for
        // this one.
        val count = completed.size
        // System.nanoTime gives each charge its own client transaction id.
        OnoSDK.startTransaction(amountInCents, "client-${System.nanoTime()}", "ZAR", TransactionInitiator("test", null))
        waitUntil("the transaction's end") { completed.size > count }
        return completed.last()
    }

    /** The stand-in server with a user who holds a printing cloud terminal, its token handed to OnoSDK. */
    private fun startServerAndConnect(): StandInServer {
        // Stores the server in the field, so that tearDown stops it.
        val server = StandInServer().start().also { server = it }
        val user = server.addUser("till@shop.test", "secret", "Shop")
        server.cloud.addTerminal(user, "CT-1", CloudTerminalModel.KHUMO_PRINT)
        // Tests that step the payment themselves with next() set this to 0 first.
        server.cloud.stepMillis = 50
        val login = URL(server.url + "/api/integration/v1/user/login").openConnection() as HttpURLConnection
        login.requestMethod = "POST"
        login.doOutput = true
        login.outputStream.write("""{"email":"till@shop.test","password":"secret"}""".toByteArray())
        // The API token is at data.apiToken in the login reply.
        val token = JsonParser.parseString(String(login.inputStream.readBytes())).asJsonObject["data"].asJsonObject["apiToken"].asString

        val service = instantiate(Environment.PRODUCTION) as CloudClientApiService
        OnoSDK.setServicesBaseUrl(ServiceBaseUrlProvider(server.url, server.url, server.url))
        OnoSDK.setCoreAuthenticationToken(SensitiveString(token))
        // Searching only starts once the service has registered the POS device with the server.
        waitUntil("the POS device's registration") { service.posDeviceClient != null }
        OnoSDK.searchForTerminals(null)
        waitUntil("the cloud terminal") { terminals.isNotEmpty() }
        val found = terminals.first()
        // Links the terminal that was found, using its address, manufacturer, serial number and
        // model, over cloud integration.
        OnoSDK.connectTerminal(found.address, found.manufacturer, null, ConnectionType.CLOUD_INTEGRATION, found.serialNumber, found.model)
        waitUntil("the link") { "terminalConnected" in terminalEvents }
        return server
    }

    @Test
    fun cloudPaymentsOnALinkedTerminalAreApprovedAndPrintedDeclinedOrCancelled() {
        val server = startServerAndConnect()

        val approved = charge(1050)
        assertEquals(TransactionState.APPROVED, approved.state)
        assertEquals(listOf(PosPayment.Status.SUCCESSFUL), server.cloud.payments.map { it.status })
        // The server received the 1050 cents as its amount's units.
        assertEquals(1050L, server.cloud.payments[0].request.amount?.units)

        // The printer status arrives through the printer listener before the receipt of the
        // approved charge is printed by its client id. The server records the print as one task
        // that succeeded.
        OnoSDK.checkPrinterStatus()
        waitUntil("the terminal's printer") { OnoPrinterStatus.Ready in printed }
        OnoSDK.printOnoReceipt(OnoPrintRequest.FromTransactionId("print-1", approved.clientTransactionId))
        waitUntil("the printed receipt") { OnoPrintResult.Successful in printed }
        assertEquals(listOf(TaskExecution.Status.SUCCEEDED), server.cloud.tasks.map { it.status })

        // From now on the server declines, so a charge of 700 cents ends DECLINED.
        server.cloud.approve = false
        assertEquals(TransactionState.DECLINED, charge(700).state)

        server.cloud.stepMillis = 0
        val count = completed.size
        OnoSDK.startTransaction(300, "client-cancel", "ZAR", TransactionInitiator("test", null))
        waitUntil("the payment on the terminal") { updated?.progress == TransactionState.INITIALIZING }
        OnoSDK.cancelTransaction("cancelled at the till")
        // Index 2 is this third payment, after the approved and the declined ones.
        waitUntil("the cancel request") { server.cloud.payments[2].cancel == PosPayment.CancelStatus.REQUESTED }
        // Steps the payment once by hand, after which the cancellation ends the transaction as
        // ABORTED.
        server.cloud.next()
        waitUntil("the transaction's end") { completed.size > count }
        assertEquals(TransactionState.ABORTED, completed.last().state)
    }

    @Test
    fun aCloudTerminalAsksForTheTipItselfAndChargesIt() {
        val server = startServerAndConnect()
        server.cloud.stepMillis = 0
        val count = completed.size
        // Asks the terminal itself to take a tip, which the server sees as ask_for_tip in the
        // payment's options.
        OnoSDK.startTransaction(2750, "client-tip", "ZAR", TransactionInitiator("test", null), TippingCfg.ASK_FOR_TIP_ON_CARD_MACHINE)
        waitUntil("the payment on the terminal") { server.cloud.payments.isNotEmpty() }
        assertEquals(true, server.cloud.payments[0].request.options?.ask_for_tip)
        server.cloud.next()
        // Steps the payment and adds a 250-cent tip before stepping resumes at 50 ms.
        server.cloud.tip(250)
        server.cloud.stepMillis = 50
        waitUntil("the transaction's end") { completed.size > count }

        assertEquals(TransactionState.APPROVED, completed.last().state)
        // The tip of 250 cents is added to the charge of 2750 cents, giving 3000.
        assertEquals(3000L, completed.last().amountInCents)
    }

    @Test
    fun eachCardholderVerificationMethodOfTheCloudApiKeepsItsEmvCode() {
        // NO_CVM_PERFORMED (63) has no code of its own in the SDK and counts as no CVM required (31)
        CardDetails.CardholderVerificationMethod.entries.forEach {
            // The expected code is the entry's own value, except 63, which is expected as 31.
            assertEquals(it.name, if (it.value == 63) 31 else it.value, it.toOnoCvm().cvm)
        }
    }

    @Test
    fun theMockCloudServiceChargesInTesting() {
        val link = PosTerminalLink(
            "link-1", PosTerminalLink.Status.CREATED,
            terminal = CloudTerminal("terminalAddress:12:34", CloudTerminal.Status.ACTIVE, CloudTerminalModel.NEO_TOUCH, "serialNumber1234"),
        )
        // Both linking and fetching the link answer at once with this link.
        MockCloudClientService.linkingResponse = MockCloudClientService.MockResponse.InstantResponse(link)
        MockCloudClientService.fetchLinkResponse = MockCloudClientService.MockResponse.InstantResponse(link)
        // The testing environment gives MockCloudClientService, set here to approve charges.
        val service = instantiate(Environment.TESTING) as MockCloudClientService
        service.chargeResponse = MockCloudClientService.ChargeResponse.SUCCEEDED
        val mock = MockCloudClientService.terminal
        // Connects to the mock's own terminal, using its address, manufacturer, serial number and
        // model.
        OnoSDK.connectTerminal(mock.address, mock.manufacturer, null, ConnectionType.CLOUD_INTEGRATION, mock.serialNumber, mock.model)
        waitUntil("the connection") { "terminalConnected" in terminalEvents }

        assertEquals(TransactionState.APPROVED, charge(1000).state)
    }
}

/*
 * Tests the Datecs module through OnoSDK. A MockDatecsService plays the terminal and a
 * DatecsService talks to it, and each is wired to the other before the SDK starts. Every SDK call
 * only posts work to the main looper, so each test idles the looper before asserting on what the
 * printer and transaction listeners captured. Teardown destroys the SDK after every test.
 */
package com.melvavik.ono.common.datecs

import android.os.Looper
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.datecs.service.DatecsService
import com.melvavik.ono.common.datecs.service.MockDatecsService
import com.melvavik.ono.common.gardazo.GardazoModuleTest
import com.melvavik.ono.common.models.OnoMerchantInfo
import com.melvavik.ono.common.models.OnoPrintRequest
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.models.TransactionInitiator
import com.melvavik.ono.common.modules.ono.service.MockOnoApiService
import com.melvavik.ono.common.modules.print.OnoPrinterListener
import com.melvavik.ono.common.modules.print.enums.OnoPrinterStatus
import com.melvavik.ono.common.modules.print.enums.OnoReceiptType
import com.melvavik.ono.common.modules.print.models.OnoPrintResult
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.TerminalStateMachine
import com.melvavik.ono.common.modules.transaction.enums.TransactionState
import com.melvavik.ono.common.modules.transaction.enums.TransactionType
import com.melvavik.ono.common.modules.transaction.models.OnoReceiptInfo
import com.melvavik.ono.common.modules.transaction.models.Transaction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Datecs family through OnoSDK: DatecsService over the first commit's mock terminal, which
 * answers through the service as the Bluetooth link's listener.
 */
@RunWith(RobolectricTestRunner::class)
class DatecsModuleTest {
    /**
     * Last print result reported; status changes are not recorded.
     */
    private var printed: OnoPrintResult? = null
    /**
     * Last completed transaction, set through GardazoModuleTest.completions.
     */
    private var completed: Transaction? = null

    @Before
    fun start() {
        val terminal = MockDatecsService(OnoSDK.getDispatch("MockDatecsService"))
        val service = DatecsService(OnoSDK.getDispatch("DatecsService"), terminal)
        // Sets the service as the terminal's listener, so replies from the mock terminal come back
        // through the service.
        terminal.listener = service
        // Shared set-up from GardazoModuleTest, with its MockTimerFactory default and DatecsModule
        // as the only reader module.
        GardazoModuleTest.instantiate(MockOnoApiService(OnoSDK.getDispatch("MockOnoApiService")), DatecsModule(service))
        OnoSDK.setPrinterListener(object : OnoPrinterListener {
            override fun onPrintFinished(printResult: OnoPrintResult) { printed = printResult }
            override fun onPrinterStatusChanged(printerStatus: OnoPrinterStatus) {}
        })
        OnoSDK.setTransactionListener(GardazoModuleTest.completions { completed = it })
        // Core token, then merchant id, then an idle so set-up work finishes before each test
        // starts.
        OnoSDK.setCoreAuthenticationToken(SensitiveString("core-token"))
        OnoSDK.setOnoMerchantDetails("merchant-1")
        idle()
    }

    @After
    fun destroy() = OnoSDK.destroySDK()

    @Test
    fun chargeOnTheTerminalRunsToApproval() {
        OnoSDK.connectTerminal("ADDRESS", Manufacturer.DATECS)
        idle()
        // The serial number reported after connecting is the one MockDatecsService supplies.
        assertEquals("1234567890", TerminalStateMachine.getCurrentState(OnoSDK.store()).currentTerminal?.serialNumber)

        OnoSDK.startTransaction(1500, "tx-1", "ZAR", TransactionInitiator("test", null))
        idle()
        // Idling once runs the whole charge on the mock terminal, so the listener already holds an
        // APPROVED completion.
        assertEquals(TransactionState.APPROVED, completed?.state)
    }

    @Test
    fun receiptPrintReportsFinished() {
        // FromReceipt carries the merchant and receipt details itself, so no earlier transaction
        // is needed; the last two arguments are left null.
        OnoSDK.printOnoReceipt(
            OnoPrintRequest.FromReceipt(
                "print-1",
                OnoMerchantInfo("Shop", "1 Main Road", "021 000 0000"),
                OnoReceiptInfo(paidInCents = 1500, state = "APPROVED"),
                TransactionType.GOODS,
                OnoReceiptType.CUSTOMER,
                null,
                null
            )
        )
        idle()
        assertEquals(OnoPrintResult.Successful, printed)
    }

    /**
     * Runs every task queued on the main looper, which is where the SDK and mocks post their work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/*
 * Checks that OnoSDK starts on mock services with no reader modules. It then checks that setting a
 * core token and a merchant id leads to a merchant token being fetched. SDK calls post their work
 * to the main looper, so each step is followed by idling that looper before the store is read.
 * Teardown destroys the SDK so the next test can instantiate it again.
 */
package com.melvavik.ono.common

import android.os.Looper
import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.localisation.MockLocalise
import com.melvavik.ono.common.logging.MockLogger
import com.melvavik.ono.common.models.SensitiveString
import com.melvavik.ono.common.modules.core.service.MockCoreApiService
import com.melvavik.ono.common.modules.ono.OnoStateMachine
import com.melvavik.ono.common.modules.ono.service.MockOnoApiService
import com.melvavik.ono.common.modules.segment.MockSegmentService
import com.melvavik.ono.common.modules.terminal.TerminalStateMachine
import com.melvavik.ono.common.modules.tlv.TLVDecoderServiceProtocol
import com.melvavik.ono.common.modules.transaction.TransactionStateMachine
import com.melvavik.ono.common.persist.MockPersistentStorage
import com.melvavik.ono.common.persist.PersistenceService
import com.melvavik.ono.common.timer.MockTimerFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnoSDKTest {

    @After
    fun destroy() = OnoSDK.destroySDK()

    @Test
    fun instantiatesWithTheMockServicesAndFetchesTheTerminalApiTokenForAnIdentifiedMerchant() {
        OnoSDK.instantiate(
            environment = Environment.TESTING,
            logger = MockLogger(),
            persistenceService = PersistenceService(MockPersistentStorage(0L), OnoSDK.getDispatch("PersistenceService")),
            onoApiService = MockOnoApiService(OnoSDK.getDispatch("MockOnoApiService")),
            coreApiService = MockCoreApiService(OnoSDK.getDispatch("MockCoreApiService")),
            segmentService = MockSegmentService(),
            timerFactory = MockTimerFactory(),
            formatter = MockLocalise(),
            translator = MockLocalise(),
            tlvDecoderService = object : TLVDecoderServiceProtocol() {
                // The TLV decoder returns empty results for every tag, since this test runs no
                // transaction that reads card data.
                override fun extractHexStringFromTLV(tlv: String, tag: String, asAscii: Boolean?) = ""
                override fun extractBinaryStringListFromTLV(tlv: String, tag: String) = emptyList<String>()
            },
            onoSDKModules = emptyList(),
        )
        // Runs the work instantiate posted to the main looper, so the assertions below see a
        // settled store.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(OnoSDK.isInitialized())
        // No terminal has been connected, so the terminal slice still equals its initial state.
        assertEquals(TerminalStateMachine.initialState, TerminalStateMachine.getCurrentState(OnoSDK.store()))
        // No transaction has been started, so the store holds none.
        assertNull(TransactionStateMachine.getTransaction(OnoSDK.store().currentState))

        // The core token is set first, then the merchant id; with both in place the merchant token
        // is fetched from MockOnoApiService once the looper is idled.
        OnoSDK.setCoreAuthenticationToken(SensitiveString("core-token"))
        OnoSDK.setOnoMerchantDetails("merchant-1")
        shadowOf(Looper.getMainLooper()).idle()

        val ono = OnoStateMachine.getCurrentState(OnoSDK.store())
        assertEquals("merchant-1", ono.merchantId)
        // Checks only that a token is present, because its value comes from MockOnoApiService.
        assertTrue(ono.merchantToken != null)
    }
}

package com.melvavik.ono.android.gardazo

import android.os.Looper
import com.gardazo.xpos.QPOSService
import com.melvavik.ono.android.timer.AndroidTimerFactory
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.gardazo.GardazoModule
import com.melvavik.ono.common.gardazo.GardazoModuleTest
import com.melvavik.ono.common.gardazo.service.GardazoConstants
import com.melvavik.ono.common.modules.ono.service.MockOnoApiService
import com.melvavik.ono.common.modules.terminal.TerminalStateMachine
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Connecting a QPOS reader through the Android service: the calls reach the reader (the QPOS
 * stand-in) and its answers, sent to the app's listener, connect it.
 */
@RunWith(RobolectricTestRunner::class)
class GetGardazoServiceTest {

    @After
    fun destroy() = OnoSDK.destroySDK()

    @Test
    fun connectingReachesTheReaderAndItsAnswersConnectIt() {
        // The module talks to the reader through the service made for the application context in
        // the production environment; its timers run on Android's main looper.
        GardazoModuleTest.instantiate(
            MockOnoApiService(OnoSDK.getDispatch("MockOnoApiService")),
            GardazoModule(GetGardazoService.getService(RuntimeEnvironment.getApplication(), Environment.PRODUCTION)),
            timerFactory = AndroidTimerFactory()
        )
        OnoSDK.connectTerminal("00:11:22:33:44:55", Manufacturer.GARDAZO)
        idle()
        answer("onRequestQposConnected", listOf(), "resetPosStatus(true)")
        answer("onError", listOf("DEVICE_RESET"), "setBuzzerStatus(1)")
        answer("onSetBuzzerStatusResult", listOf(true), "setShutDownTime(120)")
        answer("onReturnSetSleepTimeResult", listOf(true), "getQposId()")
        answer("onQposIdResult", listOf(mapOf(GardazoConstants.QPOS_ID to "27000210218083012345")), "updateEmvAPPByTlv(getEmv, 9F1C)")
        answer("onReturnGetEMVListResult", listOf("9F1C064E472D333730"), "getQposInfo()")
        // The last answer in the chain; there is no call after it to check, so it is sent and the
        // looper is run.
        QPOSService.send("onQposInfoResult", listOf(mapOf(GardazoConstants.FIRMWARE_VERSION to "4.40.3.73", GardazoConstants.BATTERY_PERCENTAGE to "88%")))
        idle()

        val terminal = TerminalStateMachine.getCurrentState(OnoSDK.store()).currentTerminal
        assertEquals(TerminalState.CONNECTED, terminal?.state)
        // The expected serial is the last seven characters of the QPOS id sent earlier.
        assertEquals("3012345", terminal?.serialNumber)
        assertEquals("4.40.3.73", terminal?.terminalInfo?.firmwareVersion)
        // The connect call comes before the answered chain, so it is looked for anywhere in the
        // call log.
        assertTrue(QPOSService.calls().contains("connectBT(00:11:22:33:44:55)"))
    }

    /** The reader answers the call it got last, and the app makes its next call. */
    private fun answer(callback: String, arguments: List<Any>, nextCall: String) {
        QPOSService.send(callback, arguments)
        idle()
        // Only the last call is checked, so it must be the app's reply to this callback.
        assertEquals(nextCall, QPOSService.calls().last())
    }

    private fun idle() {
        // the listener and the command queue answer after short delays
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }
    }
}

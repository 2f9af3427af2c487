/*
 * Runs a Robolectric test that connects a Miura reader by Bluetooth address through the Android
 * service from GetMiuraService. It then checks the serial number, model and firmware version the
 * reader reports. The connect permission and the bonded device are set on the shadow adapter
 * before the SDK is built. The reader answers on background threads, so the test pumps the main
 * looper until the terminal state reads CONNECTED. Teardown disconnects and waits for DISCONNECTED
 * before destroying the SDK.
 */
package com.melvavik.ono.android.miura

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import cloud.soltatix.testing.waitUntil
import com.melvavik.ono.android.timer.AndroidTimerFactory
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.enums.Environment
import com.melvavik.ono.common.gardazo.GardazoModuleTest
import com.melvavik.ono.common.miura.MiuraModule
import com.melvavik.ono.common.modules.ono.service.MockOnoApiService
import com.melvavik.ono.common.modules.terminal.TerminalStateMachine
import com.melvavik.ono.common.modules.terminal.enums.Manufacturer
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Connecting a Miura reader through the Android service: the session opens over the Bluetooth
 * connector on the Miura SDK stand-in, and the reader's answers connect it.
 */
@RunWith(RobolectricTestRunner::class)
class GetMiuraServiceTest {

    @After
    fun destroy() {
        // the Miura SDK's manager is one for the process: the reader is disconnected, which takes
        // this test's handlers off it, before another test connects a reader
        OnoSDK.disconnectTerminal()
        // Polls at most 50 times. Each round advances the main looper by 100 ms and sleeps 20 ms
        // of real time so background threads can post their state change. That gives up to 5 s of
        // looper time and 1 s of wall time. If DISCONNECTED never arrives, the loop ends and
        // teardown goes on anyway.
        for (i in 1..50) {
            if (TerminalStateMachine.getCurrentState(OnoSDK.store()).currentTerminal?.state == TerminalState.DISCONNECTED) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // Runs only after the wait, so the SDK is not destroyed while the disconnect is still
        // being reported.
        OnoSDK.destroySDK()
    }

    @Test
    fun connectingByAddressOpensTheSessionAndReportsTheReadersDeviceInfo() {
        val app = RuntimeEnvironment.getApplication()
        // Granted before the service is built, so Bluetooth calls made while connecting are
        // permitted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        // The bonded address is the same one passed to connectTerminal below.
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice("00:11:22:33:44:66")))
        // Overrides instantiate's MockTimerFactory default; MiuraModuleTest notes that timers from
        // the mock factory never run.
        GardazoModuleTest.instantiate(
            MockOnoApiService(OnoSDK.getDispatch("MockOnoApiService")),
            MiuraModule(GetMiuraService.getService(app, Environment.PRODUCTION)),
            timerFactory = AndroidTimerFactory()
        )

        // Gives only address and manufacturer; the other connect parameters keep their defaults.
        OnoSDK.connectTerminal("00:11:22:33:44:66", Manufacturer.MIURA)
        // the reader answers on the SDK's background threads
        waitUntil("the connection", { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }) {
            TerminalStateMachine.getCurrentState(OnoSDK.store()).currentTerminal?.state == TerminalState.CONNECTED
        }
        // The expected serial number, model and firmware version are the values the reader reports
        // while connecting.
        val terminal = TerminalStateMachine.getCurrentState(OnoSDK.store()).currentTerminal
        assertEquals("123-456789", terminal?.serialNumber)
        assertEquals(TerminalModel.M010, terminal?.model)
        assertEquals("M000-MPI-1-58", terminal?.terminalInfo?.firmwareVersion)
    }
}

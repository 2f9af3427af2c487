/*
 * Walks the terminal pairing screens with console commands and checks the screen dumps those
 * commands print. Each test begins with start, which adds a user to the server and then runs init
 * and configure on the SDK. login opens the flow and signs in. screens keeps only the lines for
 * fragments, their texts, closed activities and SDK answers, so the assertions can rely on
 * positions in that shorter list.
 */
package cloud.soltatix.payments.yoco

import cloud.soltatix.hardware.runConsole
import com.melvavik.ono.common.OnoSDK
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.shared.data.extensions.SERVER_URL_PROPERTY
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The pairing flow (`sdk pair`) as the person at the device goes through it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PairingTest {
    /**
     * Every test runs these first: the server user, then the SDK's init and configure calls.
     */
    private val start = arrayOf(
        "server user ann@example.com pw1 Ann",
        "call cloud.soltatix/payments/yoco/methods yoco_init {\"locale\":\"en\"}",
        "call cloud.soltatix/payments/yoco/methods yoco_configure {\"json\":\"{\\\"secret\\\":\\\"s3cret\\\",\\\"loggingEnabled\\\":false}\"}",
    )

    @After
    fun close() {
        YocoSDK.clearParameters()
        stopKoin()
        YocoSDK.onoSDKSetupComplete = false
        OnoSDK.destroySDK()
        // The server URL property is also cleared so that it cannot carry into a later test.
        System.clearProperty(SERVER_URL_PROPERTY)
    }

    /**
     * Opens the pairing flow and answers its first prompt with allow. It then fills both login
     * fields, waits 5 seconds for the server and prints the screen.
     */
    private fun login(password: String) = arrayOf("sdk pair", "allow", "type input ann@example.com", "type password_input $password", "click login_button", "wait 5000", "screen")

    /** The screens shown, each as its fragment's name and the texts after it. */
    private fun screens(lines: List<String>) = lines.filter { it.startsWith("fragment ") || it.startsWith("  ") || it.startsWith("closes ") || it.startsWith("sdk:") }

    @Test
    fun pairsACloudTerminalFromLoginToConnected() {
        // A cloud terminal is registered for the user before login, so the search screen has a
        // terminal to list.
        val lines = screens(runConsole(*start, "server cloud-terminal ann@example.com CT123 neo_touch", *login("pw1"),
            "click Continue", "wait 3000", "screen", "click pair_button", "wait 3000", "screen", "click Done",
            "sdk is-logged-in", "sdk logout", "sdk is-logged-in"))
        val selection = lines.indexOf("fragment com.melvavik.payments.sdk.screens.terminal.TerminalSelectionFragment")
        val search = lines.indexOf("fragment com.melvavik.payments.sdk.screens.terminal.TerminalSearchFragment")
        val connected = lines.indexOf("fragment com.melvavik.payments.sdk.screens.terminal.TerminalConnectedFragment")
        // indexOf finds the first line of each screen, and the selection, search and connected
        // screens must appear in that order.
        assertTrue(lines.toString(), selection in 0 until search && search < connected)
        assertTrue(lines.subList(search, connected).contains("  terminal_name MaterialTextView \"Neo Touch CT123\""))
        // After pairing closes with result -1 (RESULT_OK), the SDK reports being logged in, and
        // after logout it no longer is.
        assertEquals(listOf("closes PairingActivity with result -1", "sdk: logged in true", "sdk: logged out", "sdk: logged in false"),
            lines.subList(lines.indexOf("closes PairingActivity with result -1"), lines.size))
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageOnTheLoginScreen() {
        // Pressing login with empty fields shows the input error first. drop(2) removes sdk pair
        // and allow from the login steps because the flow is already open.
        val lines = screens(runConsole(*start, "sdk pair", "allow", "click login_button", "screen", *login("wrong").drop(2).toTypedArray(), "click Cancel"))
        assertTrue(lines.contains("  error MaterialTextView \"Enter a valid email address or mobile number\""))
        assertTrue(lines.contains("  error MaterialTextView \"Incorrect email, mobile number or password\""))
        assertEquals("fragment com.melvavik.payments.sdk.screens.login.LoginFragment", lines.last { it.startsWith("fragment") })
    }

    @Test
    fun bluetoothOffAsksToTurnItOn() {
        // Bluetooth is turned off before anything else, so the flow shows the prompt to turn it
        // on.
        val lines = screens(runConsole("bluetooth off", *start, *login("pw1"), "click Close"))
        assertTrue(lines.toString(), lines.contains("  android:message MaterialTextView \"Turn on Bluetooth to connect to your card machine.\""))
        // Close ends the flow (in the live flavour PairingActivity.finish hands back RESULT_OK)
        assertTrue(lines.last().startsWith("closes PairingActivity"))
    }
}

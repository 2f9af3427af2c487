/*
 * Runs one console session as a Robolectric test. It sets up MainActivity with the USB and
 * Bluetooth socket shadows, and feeds the console from the file named by the console.input system
 * property, or else from standard input. When the input ends, it takes the activity through pause,
 * stop and destroy.
 */
package cloud.soltatix.start

import android.provider.Settings
import cloud.soltatix.pos.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** Starts MainActivity as the launcher would and hands it to the console until the input ends. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbManagerWithConnections::class, BluetoothDeviceWithSockets::class])
class ConsoleSession {
    @Test
    fun run() {
        val console = Console(System.out)
        // A device has an id, which the card-reader SDK's logger reports; Robolectric's host has none
        val application = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "5e1ec7ab1e0c0501")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val input = System.getProperty(INPUT_PROPERTY)?.let { File(it).bufferedReader() } ?: System.`in`.bufferedReader()
        console.run(controller.get(), input)
        // The teardown runs only after the input ends, so its output is printed before bye.
        controller.pause().stop().destroy()
        console.print("bye")
    }

    companion object {
        const val INPUT_PROPERTY = "console.input"
    }
}

/*
 * Checks that the hardware plug-in's channel handlers are installed by the app's own engine setup,
 * and not simply by adding the plug-in to some other FlutterEngine.
 */
package cloud.soltatix.hardware

import cloud.soltatix.pos.MainActivity
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MunchHardwarePluginTest {
    /**
     * A sample of what registration sets up: one method channel for each hardware area, plus one
     * pigeon channel each for biometrics and the toolbox.
     */
    private val channels = listOf(
        ChannelDefinitions.Print.Methods, ChannelDefinitions.Print.EpsonMethods, ChannelDefinitions.Scan.Methods,
        ChannelDefinitions.MultiDisplay.Methods, "dev.flutter.pigeon.munch_hardware.BiometricsApi.init",
        "dev.flutter.pigeon.munch_hardware.ToolboxApi.bluetoothStatus",
    )

    @Test
    fun setsUpOnlyWhenRegisteredFromConfigureFlutterEngine() {
        // This second engine gets the plug-in the ordinary way, and none of the sampled channels
        // may have a handler on it.
        val other = FlutterEngine(RuntimeEnvironment.getApplication())
        other.plugins.add(MunchHardwarePlugin())
        channels.forEach { assertFalse(it, other.dartExecutor.hasMessageHandler(it)) }
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            channels.forEach { assertTrue(it, controller.get().flutterEngine.dartExecutor.hasMessageHandler(it)) }
        }
        // No activity owns this engine, so it is destroyed by hand.
        other.destroy()
    }
}

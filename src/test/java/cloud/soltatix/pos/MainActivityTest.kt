/*
 * Starts MainActivity under Robolectric and checks the Flutter engine it creates, using the
 * engine's Dart executor as Dart would. A channel with no registered handler must not report a
 * handler, and a message sent to it must still be answered, with a null reply. The engine's plugin
 * registry must exist once the activity is set up.
 */
package cloud.soltatix.pos

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsWithAnEngineThatAnswersUnknownChannelsEmpty() {
        // use closes the controller when the block ends, including when an assertion fails.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val executor = controller.get().flutterEngine.dartExecutor
            assertFalse(executor.hasMessageHandler("no/such/channel"))
            // The reply starts out non-null, so the later assertNull passes only if the callback
            // ran and handed back null; a callback that never ran leaves this buffer and fails the
            // test.
            var reply: ByteBuffer? = ByteBuffer.allocate(1)
            executor.dispatchMessageFromDart("no/such/channel", StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall("m", null))) { reply = it }
            assertNull(reply)
            assertNotNull(controller.get().flutterEngine.plugins)
        }
    }
}

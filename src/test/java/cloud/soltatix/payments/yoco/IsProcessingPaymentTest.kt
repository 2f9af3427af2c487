/*
 * Checks through the console that the payment SDK reports a payment as processing only while its
 * charge flow is showing. It must be false before the charge, true once yoco_charge has opened the
 * flow, and false again after Cancel closes it.
 */
package cloud.soltatix.payments.yoco

import cloud.soltatix.hardware.runConsole
import com.melvavik.ono.common.OnoSDK
import com.melvavik.payments.sdk.YocoSDK
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IsProcessingPaymentTest {
    /**
     * The SDK keeps its parameters, setup flag and Koin context as process-wide state. All of it
     * is reset so the next test starts with an uninitialised SDK.
     */
    @After
    fun close() {
        YocoSDK.clearParameters()
        stopKoin()
        YocoSDK.onoSDKSetupComplete = false
        OnoSDK.destroySDK()
    }

    @Test
    fun aPaymentIsProcessingWhileItsFlowIsOnTopOnly() {
        // yoco_configure and yoco_charge take their settings as a JSON string under json, which is
        // why the quotes are escaped twice.
        val lines = runConsole(
            """call cloud.soltatix/payments/yoco/methods yoco_init {"locale":"en"}""",
            """call cloud.soltatix/payments/yoco/methods yoco_configure {"json":"{\"secret\":\"s3cret\",\"loggingEnabled\":false}"}""",
            "sdk is-processing",
            """call cloud.soltatix/payments/yoco/methods yoco_charge {"json":"{\"uuid\":\"c1\",\"amountInCents\":1500,""" +
                """\"tipAmountInCents\":null,\"askForTipOnCardMachine\":false,\"paymentType\":\"CARD\",\"currency\":\"ZAR\",\"billId\":null,""" +
                """\"receiptNumber\":\"R1\",\"note\":null,\"userInfo\":null,\"staffMember\":null}"}""",
            "sdk is-processing",
            "click Cancel",
            "sdk is-processing",
        )
        assertEquals(listOf("false", "true", "false"), lines.filter { it.startsWith("sdk: processing payment") }.map { it.substringAfterLast(' ') })
    }
}

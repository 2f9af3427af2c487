/*
 * Plays payment flows in which the plug-in hands the work to an external payment app. install
 * decides which apps and versions the package manager reports, call sends the Dart method calls,
 * and reply answers the last started activity with a result and extras. The tests check the
 * launched intents and how each answer from an app becomes the map or the error sent back to Dart.
 */
package cloud.soltatix.payments

import cloud.soltatix.hardware.runConsole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentsPluginTest {
    /**
     * These fields are shared by the authenticate and payment calls; each use adds the surrounding
     * braces.
     */
    private val app = """"_gatewayId":"thumbzup","_packageName":"com.example.tz","_intentName":"com.example.tz.Pay","_merchantId":"m1","_applicationKey":"k1","_merchantUserName":"u1""""
    private val auth = """call payments authenticate_thumbzup {$app,"_accessKey":"a1","_secretKey":"s1"}"""
    private val pay = """call payments processPayment_thumbzup {$app,"_authToken":"t1","_amount":1999,"_transactionUuid":"u-1","_transactionId":"T1"}"""

    @Test
    fun thumbzupPaymentApprovedByTheAppGivesThePaymentMap() {
        // The app is installed at version 1.1.167 before the payment is sent, and the reply
        // supplies the app's response bundle.
        val lines = runConsole(
            "install com.example.tz 1.1.167",
            pay,
            """reply ok {"thumbzupApplicationResponse":{"resultCode":"00","isApproved":"true","transactionAmount":1999,"transactionUuid":"x-9","isReceiptDataAvailable":true,"receiptBundle":{"rrn":"42"}}}""",
        )
        // The payment launches the app by its component rather than by action, with launchType
        // SALE and the amount 1999 among its extras.
        assertTrue(lines.any { it.startsWith("app starts activity action=null component=com.example.tz/.Pay") && it.contains(""""launchType":"SALE"""") && it.contains(""""transactionAmount":1999""") })
        // The amount goes out as the number 1999 but comes back to Dart as the string "1999". The
        // receipt bundle comes back as its map text, {rrn=42}.
        assertEquals("""[1] processPayment_thumbzup -> {"transactionUuid":"x-9","transactionAmount":"1999","resultCode":"00","isApproved":"true","receiptData":"{rrn=42}"}""",
            lines.single { it.startsWith("[1]") })
    }

    @Test
    fun theAppsPresenceAndVersionDecideTheLaunch() {
        // The same authentication is tried with no app installed, then with version 1.1.166, then
        // with version 1.1.167.
        val lines = runConsole(
            auth,
            "install com.example.tz 1.1.166",
            auth,
            """reply ok {"thumbzupApplicationResponse":{"resultCode":"00","authenticationKey":"t1"}}""",
            "install com.example.tz 1.1.167",
            auth,
            "reply canceled {}",
        )
        // With nothing installed the call fails at once, and only the two later calls start an
        // activity.
        assertEquals("[1] authenticate_thumbzup error APK_ERROR: Thumbzup Apk is not installed. null", lines.single { it.startsWith("[1]") })
        // Version 1.1.166 launches with AUTH and 1.1.167 with RETAIL_AUTH, so the installed
        // version chooses the launch type.
        assertEquals(listOf("AUTH", "RETAIL_AUTH"), lines.filter { it.startsWith("app starts activity") }.map { it.substringAfter(""""launchType":"""").substringBefore('"') })
        assertEquals("""[2] authenticate_thumbzup -> {"authToken":"t1","resultCode":"00"}""", lines.single { it.startsWith("[2]") })
        // A cancelled answer still gives a success reply, carrying an auth result code and an
        // empty token instead of an error.
        assertEquals("""[3] authenticate_thumbzup -> {"authResultCode":"-1","authToken":""}""", lines.single { it.startsWith("[3]") })
    }

    @Test
    fun phosPaymentAndRepliesThatAreNotThePaymentsOnes() {
        val lines = runConsole(
            "install com.example.phos",
            """call payments processPayment_phos {"_gatewayId":"phos","_packageName":"com.example.phos","_intentName":"com.example.phos.PAY","_amount":12.5}""",
            """reply ok {"RESULT_KEY":true,"TRANSACTION_KEY":"k-7"}""",
            "install com.example.tz 1.1.167",
            pay,
            "reply ok",
            "install za.co.transactionjunction.tjpay.android",
            "call cloud.soltatix/payments/tj/methods tj_init",
            "reply canceled",
        )
        // The phos payment launches by action with no component, and its amount goes as a string
        // extra: 12.5 becomes "12.5".
        assertTrue(lines.contains("""app starts activity action=com.example.phos.PAY component=null extras={"AMOUNT":"12.5"}"""))
        assertEquals("""[1] processPayment_phos -> {"transactionKey":"k-7","isApproved":"true"}""", lines.single { it.startsWith("[1]") })
        // An ok reply that carries no data is reported as RESULT_ERROR.
        assertEquals("[2] processPayment_thumbzup error RESULT_ERROR: No data returned from onActivityResult null", lines.single { it.startsWith("[2]") })
        // A cancelled reply on the tj channel becomes error 2001, with the activity result code 0
        // in the message.
        assertEquals("[3] tj_init error 2001: TJ Pay returned 0 null", lines.single { it.startsWith("[3]") })
        // No console command may report a failure at any point in the run.
        assertTrue(lines.none { it.startsWith("failed") })
    }
}

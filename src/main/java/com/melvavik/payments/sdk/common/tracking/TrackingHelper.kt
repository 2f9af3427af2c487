/*
 * Builds analytics event requests for the payments SDK. getTrackingRequest prefixes the event
 * name, gathers flow, screen, caller-supplied, channel and client transaction properties into one
 * map, and attaches a fixed app/OS/device context block under the request's meta. The append
 * helpers each return one key/value Pair, in the form that additionalProps entries take. State is
 * shared through the object itself: setContext must run before any getTrackingRequest call,
 * because appContext is lateinit, and the context is held only weakly, so the channel property
 * silently drops out once it is collected.
 */
package com.melvavik.payments.sdk.common.tracking

import android.content.Context
import android.os.Build
import androidx.core.os.ConfigurationCompat
import com.melvavik.payments.sdk.YocoSDK
import com.melvavik.payments.sdk.screens.terminal.data.TerminalType
import com.melvavik.shared.data.api.tracking.TrackingEventRequest
import java.lang.ref.WeakReference

object TrackingHelper {
    /**
     * Assigned only by setContext; reading it earlier throws UninitializedPropertyAccessException.
     * Because it is a WeakReference, get() can return null after the context is garbage collected.
     */
    private lateinit var appContext: WeakReference<Context>

    // Metadata
    private const val CATEGORY = "MobilePaymentsSDK"
    /**
     * Prepended to every EventType string, so SCREEN_VIEW is sent as "mobile_sdk_screen_view".
     */
    private const val EVENT_PREFIX = "mobile_sdk_"

    // Request keys
    private const val PROPERTIES = "properties"
    private const val CONTEXT = "context"

    // Property keys
    private const val CHANNEL = "channel"
    private const val FLOW = "flow"
    private const val SCREEN_NAME = "screen_name"
    private const val CARD_MACHINE_TYPE = "card_machine_type"
    private const val FINAL_TRANSACTION_STATE = "final_transaction_state"
    private const val ERROR_TYPE = "error_type"
    private const val ERROR_MESSAGE = "error_message"
    private const val SERIAL_NUMBER = "serial_number"
    private const val BUTTON_NAME = "buttonName"
    private const val CLIENT_TRANSACTION_UUID = "client_transaction_uuid"

    /**
     * Each call replaces the previously held reference; nothing keeps the given context alive.
     */
    fun setContext(context: Context) {
        this.appContext = WeakReference(context)
    }

    /**
     * TRACKING EVENT FLOW
     *
     * 1. Construct the request
     * 2. Get the generic tracking request
     * 3. Grab the shared tracking event metadata
     * 4. Append any unique properties defined by the calling function
     *
     * Notes:
     * - Supported device types also get [CHANNEL]
     */
    fun getTrackingRequest(eventName: EventType, flowType: FlowType, screenName: String?, additionalProps: Map<String, Any>? = null): TrackingEventRequest {
        // The event name becomes "mobile_sdk_" plus the EventType type string, and the category is
        // always "MobilePaymentsSDK".
        val trackingEventRequest = getGenericTrackingRequest(eventName.type)
        val meta = trackingEventRequest.meta

        val properties = mutableMapOf<String, Any>()

        // Uses the enum constant's name rather than its type string, so FlowType.CHARGE records
        // flow as "CHARGE".
        appendFlow(flowType.name).let { properties.put(it.first, it.second) }

        // A null screen name leaves the screen_name key out entirely rather than storing null.
        if (screenName != null) {
            appendScreenName(screenName).let { properties.put(it.first, it.second) }
        }

        // Merged after flow and screen_name, so a caller-supplied "flow" or "screen_name" key
        // overwrites those values.
        if (additionalProps != null) {
            properties.putAll(additionalProps)
        }

        // Skipped when the weak context has been collected; when present, a "channel" entry
        // overwrites any caller-supplied key of the same name.
        appContext.get()?.let {
            maybeAppendChannel(it).let { channelMeta ->
                properties.putAll(channelMeta)
            }
        }

        // Added last, so whenever a client transaction id is set it replaces any caller-supplied
        // client_transaction_uuid.
        appendClientTransactionId()?.let {
            properties.put(it.first, it.second)
        }

        // Both keys are assigned on every call, replacing whatever meta already held under
        // "properties" and "context".
        meta[PROPERTIES] = properties
        meta[CONTEXT] = appendContext()

        return trackingEventRequest
    }

    private fun getGenericTrackingRequest(eventName: String): TrackingEventRequest {
        return TrackingEventRequest("$EVENT_PREFIX$eventName", CATEGORY)
    }

    private fun appendFlow(flowName: String): Pair<String, Any> {
        return FLOW to flowName
    }

    private fun appendScreenName(screenName: String): Pair<String, Any> {
        return SCREEN_NAME to screenName
    }

    /**
     * Returns a Pair in the shape additionalProps entries take, storing the terminal's type value
     * under card_machine_type.
     */
    fun appendCardMachineType(terminalType: TerminalType): Pair<String, Any> {
        return CARD_MACHINE_TYPE to terminalType.type
    }

    fun appendSerialNumber(serialNumber: String): Pair<String, Any> {
        return SERIAL_NUMBER to serialNumber
    }

    fun appendTransactionState(stateDescription: String): Pair<String, Any> {
        return FINAL_TRANSACTION_STATE to stateDescription
    }

    internal fun appendButtonName(buttonName: String): Pair<String, Any> {
        return BUTTON_NAME to buttonName
    }

    /**
     * Only the type string reaches the request, appended to "mobile_sdk_"; the constant name
     * itself is never sent.
     */
    enum class EventType(val type: String) {
        SDK_DISMISS("dismiss"),
        BUTTON_PRESSED("button_pressed"),

        BACK_BUTTON_PRESSED("back_button_pressed"),
        PAYMENT_APPROVED_BUTTON_PRESSED("button_approved_done_button_clicked"),
        SMS_RECEIPT_SEND("sms_receipt_send_button_clicked"),
        EMAIL_RECEIPT_SEND("email_receipt_send_button_clicked"),
        EMAIL_OR_SMS_RECEIPT_SEND("email_or_sms_receipt_send_button_clicked"),
        PRINT_RECEIPT("print_receipt_send_button_clicked"),
        VIEW_RECEIPT("view_receipt_button_clicked"),
        PRINT_ERROR_SHOWN("print_receipt_error_dispayed"),

        SCREEN_VIEW("screen_view"),
        LOGIN_FAILED("login_failed"),
        LOGIN_SUCCESS("login_success"),

        CARD_MACHINE_TYPE_SELECTED("card_machine_type_selected"),
        TERMINAL_CONNECTED("terminal_connected"),
        TERMINAL_UPDATED("terminal_updated"),
        PAIRING_FAILED("pairing_failed"),
        CONNECTING_FAILED("connecting_failed"),

        TRANSACTION_START("transaction_start"),
        TRANSACTION_PRESENT_CARD("transaction_present_card"),
        APPLICATION_SELECTION_SHOWN("application_selection_shown"),
        APPLICATION_SELECTION("application_selection"),
        APPLICATION_SELECTED("application_selected"),
        TRANSACTION_APPROVED("transaction_approved"),
        TRANSACTION_FAILED("transaction_failed"),
        QR_CODE_DISPLAYED("qr_code_displayed"),

        LAST_TRANSACTION_LOOKUP("last_transaction_look_up"),
        INTEGRATOR_TRANSACTION_LOOKUP("integrator_transaction_lookup"),
        LAST_TRANSACTION_RESULT_SHOWN("last_transaction_result_shown"),

        REFUND_REQUESTED("refund_requested"),
        REFUND_FAILED("refund_failed"),
        REFUND_SUCCEEDED("refund_succeeded"),

        PRINT_START("print_start"),
        PRINT_FAILED("print_failed"),
        PRINT_SUCCEEDED("print_succeeded")
    }

    /**
     * getTrackingRequest reads flowType.name, so these type strings do not appear in requests
     * built there.
     */
    enum class FlowType(val type: String) {
        TIP("tip"),
        CHARGE("charge"),
        REFUND("refund"),
        PAIRING("pairing"),
        LAST_TRANSACTION("last_transaction"),
        TRANSACTION_LOOKUP("transaction_lookup"),
        PRINTING("printing")
    }

    /**
     * getTrackingRequest takes the screen as a plain String, so these constants reach it only
     * through their type value, e.g. TERMINAL_SELECT.type gives "terminal_select".
     */
    enum class ScreenName(val type: String){
        LOCATION_PERMISSION("location_permission"),
        ENABLE_BLUETOOTH("enable_bluetooth"),
        ENABLE_LOCATION("enable_location"),
        BLUETOOTH_SETTINGS("bluetooth_settings"),

        LOGIN("login"),
        PAIRING("pairing"),

        TERMINAL_SELECT("terminal_select"),
        TERMINAL_ON("terminal_on"),
        TERMINAL_PAIRING("terminal_pairing"),
        TERMINAL_SEARCHING("terminal_searching"),
        TERMINAL_NO_TERMINALS_FOUND("terminal_no_terminals_found"),
        TERMINAL_UNABLE_TO_CONNECT("unable_to_connect_to_terminal"),
        TERMINAL_SEARCH_RESULTS("terminal_search_results"),
        TERMINAL_CONNECTING("terminal_connecting"),
        TERMINAL_CONNECTED("terminal_connected"),
        TERMINAL_UPDATE("terminal_update"),
        TERMINAL_TROUBLESHOOTING("terminal_troubleshooting"),
        TERMINAL_ERROR_BLUETOOTH("terminal_error_bluetooth_failed"),
        TERMINAL_ERROR_UPDATE("terminal_error_update_failed"),
        TERMINAL_ERROR("terminal_error"),

        TRANSACTION("transaction"),
        TRANSACTION_ADD_TIP("transaction_add_tip"),
        TRANSACTION_TAP_INSERT_SWIPE("transaction_tap_insert_swipe"),
        TRANSACTION_INSERT_SWIPE("transaction_insert_swipe"),
        TRANSACTION_INSERT("transaction_insert"),
        TRANSACTION_SWIPE("transaction_swipe"),
        TRANSACTION_ENTER_PIN("transaction_enter_pin"),
        TRANSACTION_APPLICATION_SELECTION("transaction_application_selection"),
        TRANSACTION_PROCESSING("transaction_processing"),
        TRANSACTION_SIGNATURE("transaction_signature"),
        TRANSACTION_COMPLETE("transaction_complete"),
        TRANSACTION_RECEIPT_SUCCESS("transaction_success_receipt"),
        TRANSACTION_RECEIPT_FAILED("transaction_failed_receipt"),
        TRANSACTION_RECEIPT_PROGRESS("transaction_receipt_progress"),
        TRANSACTION_VIEW_RECEIPT("transaction_view_receipt"),
        TRANSACTION_WARNING("transaction_warning"),
        TRANSACTION_ERROR_WHITELIST("transaction_error_white_list"),
        TRANSACTION_ERROR_TIME_OUT("transaction_error_time_out"),
        TRANSACTION_ERROR_DECLINED("transaction_error_declined"),
        TRANSACTION_ERROR_FAILED("transaction_error_failed"),
        TRANSACTION_ERROR_NETWORK("transaction_error_network"),
        TRANSACTION_ERROR_CANCELLED("transaction_error_cancelled"),
        TRANSACTION_ERROR_BLUETOOTH("transaction_error_bluetooth_failed"),
        TRANSACTION_ERROR_UPDATE("transaction_error_update_failed"),
        TRANSACTION_QR("transaction_qr"),
        TRANSACTION_RETRY_AUTH("transaction_retry_auth"),
        TRANSACTION_UNABLE_TO_CANCEL("transaction_unable_to_cancel"),
        TRANSACTION_ERROR_QUIT_POLLING("transaction_error_quit_polling"),
        TRANSACTION_CANCEL_UNDETERMINED("transaction_cancel_undetermined"),
        TRANSACTION_INTEGRATED_ADD_TIP("transaction_integrated_add_tip"),
        TRANSACTION_INTEGRATED_CUSTOM_TIP("transaction_integrated_custom_tip"),

        REFUND("refund"),
        REFUND_COMPLETE("refund_complete"),
        REFUND_ERROR_FAILED("refund_error_failed"),
        REFUND_ERROR_CONNECTION("refund_error_network"),
        REFUND_RECEIPT_PROGRESS("refund_receipt_progress"),
        REFUND_RECEIPT_FAILED("refund_receipt_failed"),
        REFUND_RECEIPT_SUCCESS("refund_receipt_success"),


        LAST_TRANSACTION("last_transaction"),
        LAST_TRANSACTION_COMPLETE("last_transaction_complete"),
        LAST_TRANSACTION_RECEIPT_PROGRESS("last_transaction_receipt_progress"),
        LAST_TRANSACTION_RECEIPT_SUCCESS("last_transaction_success_receipt"),
        LAST_TRANSACTION_RECEIPT_FAILED("last_transaction_failed_receipt"),

        PRINT("print"),
        PRINT_ERROR("print_error"),

        GENERAL_ERROR("error"),
        VIEW_RECEIPT("view_receipt"),
        RECEIPT_CONTROLS("receipt_controls"),
        ERROR_SNACKBAR("error_snackbar")
    }

    internal fun appendEmail(emailAddress: String): Pair<String, Any> {
        return EMAIL to emailAddress
    }

    internal fun appendMobileNumber(mobileNumber: String): Pair<String, Any> {
        return MOBILE_NUMBER to mobileNumber
    }

    private const val EMAIL = "email"
    private const val MOBILE_NUMBER = "mobile_number"

    // Only known card machine device types get a channel, tagged with the device's country code
    private fun maybeAppendChannel(context: Context): Map<String, Any> {
        // Null resources yield an empty map. The country comes from the first configured locale
        // and is null when there is none, which interpolates as "null". Example: a listed device
        // type with locale en_ZA gives channel "flagship: ZA"; any device type outside the list
        // gives no entry.
        return context.resources?.let {
            val countryCode = ConfigurationCompat.getLocales(it.configuration)[0]?.country
            return if (YocoSDK.getDeviceType() in listOf("Flagship", "P3", "P5", "Smart", "N86", "L200", "P12")) {
                mapOf(CHANNEL to "flagship: $countryCode")
            } else {
                mapOf()
            }
        } ?: mapOf()
    }

    private fun appendClientTransactionId(): Pair<String, Any>? {
        // Read at call time, so each event carries whatever id the SDK holds at that moment; a
        // null id means the key is omitted.
        val clientTransactionId = YocoSDK.clientTransactionId ?: return null
        return CLIENT_TRANSACTION_UUID to clientTransactionId
    }

    private fun appendContext(): Map<String, Any> {
        // Rebuilt on every request under the keys "app", "os" and "device"; only the OS and device
        // values can differ between devices.
        return mapOf("app" to appendApp(), "os" to appendOs(), "device" to appendDevice())
    }

    private fun appendApp(): Map<String, Any> {
        // Fixed literals rather than values read from the installed package, so they change only
        // when this map is edited.
        return mapOf("build" to 8, "name" to "PaymentsUISDK", "namespace" to "com.melvavik.payments.sdk", "version" to "2.4.4")
    }

    private fun appendOs(): Map<String, Any> {
        // Build.VERSION.RELEASE is the user-visible Android version string.
        return mapOf("name" to "Android", "version" to Build.VERSION.RELEASE)
    }

    private fun appendDevice(): Map<String, Any> {
        // Build.DEVICE is the platform's device code name and Build.MODEL the end-user model name.
        return mapOf("type" to Build.DEVICE, "model" to Build.MODEL)
    }

    internal fun appendErrorType(type: EventErrorType): Pair<String, Any> {
        // Stores the EventErrorType constant itself in the Pair, not its type string.
        return ERROR_TYPE to type
    }

    /**
     * The message is stored as given, under the error_message key.
     */
    internal fun appendErrorMessage(message: String): Pair<String, Any> {
        return ERROR_MESSAGE to message
    }

    /**
     * Values enter requests only through appendErrorType, which places the constant rather than
     * this type string in the property map.
     */
    internal enum class EventErrorType(val type: String) {
        VALIDATION("validation"),
        NETWORK("network"),
        SERVER("sever"),
        BLUETOOTH("bluetooth"),
        TERMINAL("terminal"),
        TRANSACTION("transaction")
    }
}

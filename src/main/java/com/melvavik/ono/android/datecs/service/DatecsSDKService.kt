/*
 * Connects the SDK to a Datecs card reader over Bluetooth LE and carries its message protocol.
 * connect opens GATT, and the inner callback runs the handshake: discover services, subscribe to
 * power, power the reader up if it reports "0", subscribe to receive, then send a terminal
 * request. Outgoing commands become null-separated packets for messageQueue, which writes through
 * writeData; busyWriting blocks overlapping writes until onCharacteristicWrite clears it. Received
 * packets complete the connection, are proxied as HTTP requests, or go to listener, while a
 * connect timer retries the whole sequence a limited number of times.
 */
package com.melvavik.ono.android.datecs.service

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context

import com.google.gson.Gson
import com.melvavik.ono.android.api.OnoOkHttpClientFactory
import com.melvavik.ono.android.api.interceptors.HttpLoggingInterceptor
import com.melvavik.ono.common.OnoSDK
import com.melvavik.ono.common.datecs.enums.DatecsMessageType
import com.melvavik.ono.common.datecs.models.DatecsMessagePacket
import com.melvavik.ono.common.datecs.service.DatecsServiceProtocol
import com.melvavik.ono.common.datecs.service.datecs.DatecsMessageQueue
import com.melvavik.ono.common.datecs.service.datecs.IDatecsSDKServiceListener
import com.melvavik.ono.common.logging.Logger
import com.melvavik.ono.common.modules.terminal.TerminalActions
import com.melvavik.ono.common.modules.terminal.enums.TerminalModel
import com.melvavik.ono.common.modules.terminal.enums.TerminalState
import com.melvavik.ono.common.modules.terminal.models.Terminal
import com.melvavik.ono.common.modules.terminal.models.TerminalInfo
import com.melvavik.ono.common.modules.transaction.enums.OnoCurrency
import com.melvavik.ono.common.store.Action
import com.melvavik.ono.common.store.StoreActions
import com.melvavik.ono.common.timer.ITimerJob
import com.melvavik.shared.data.extensions.SERVER_URL_PROPERTY

import java.util.UUID
import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Deprecation warnings are suppressed because the characteristic and descriptor value setters, the
 * single-argument write calls and the two-argument onCharacteristicChanged used below are
 * deprecated on newer Android APIs.
 */
@Suppress("DEPRECATION")
class DatecsSDKService(dispatch: (Action) -> Unit, private val context: Context) : DatecsServiceProtocol(dispatch) {

    companion object {
        // Service UUIDs
        private val DATECS_SERVICE_UUID = UUID.fromString("d839fc3c-84dd-4c36-9126-187b07255111")

        /**
         * The reader notifies incoming packet data on this characteristic once its notifications
         * are enabled.
         */
        private val DATECS_RECEIVE_CHARACTERISTIC = UUID.fromString("1f6b14c9-97fa-4f1e-aaa6-7e152fdd04f4")
        /**
         * Written with the enable-notification value by initialiseReceiveChannel; its write
         * completion arrives in onDescriptorWrite.
         */
        private val DATECS_RECEIVE_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /**
         * Outgoing packet bytes are written here, chunk by chunk, by messageQueue.
         */
        private val DATECS_TRANSMIT_CHARACTERISTIC = UUID.fromString("b378db85-4ec3-4daa-828e-1b99607bd6a0")
        /**
         * Notifies "1" when the reader is powered and "0" when it is not; see
         * onCharacteristicChanged.
         */
        private val DATECS_POWER_CHARACTERISTIC = UUID.fromString("22ffc547-1bef-48e2-aa87-b87e23ac0bbd")
        /**
         * Written with "Neo-" plus the serial number to power the reader up.
         */
        private val DATECS_CONNECT_CHARACTERISTIC = UUID.fromString("f953144b-e33a-4079-b202-e3d7c1f3dbb0")

        // Timer values
        private const val CONNECT_TIMEOUT = 10000L
        /**
         * Delay before a timed-out connection is attempted again.
         */
        private const val WAIT_CONNECT_RETRY = 2000L
        /**
         * Delay after the reader reports power before the receive channel is opened.
         */
        private const val WAIT_POWER_UP = 2000L
        /**
         * Seconds, applied to each call, read, write and connect timeout of the proxied web
         * requests.
         */
        private const val DEFAULT_WEBSERVICE_TIMEOUT = 55L

        // Retries
        private const val RETRY_CONNECTION_COUNT = 2

        /**
         * Sent as the only parameter of the TerminalRequest that opens the session.
         */
        private const val DATECS_BT_API_VERSION = 2
    }

    /**
     * Receives connection results, disconnects and every packet not handled in this class.
     */
    var listener: IDatecsSDKServiceListener? = null
    fun setSDKServiceListener(serviceListener: IDatecsSDKServiceListener) { this.listener = serviceListener }

    /**
     * Logging tag shared by every log line here.
     */
    val TAG: String = OnoSDK.loggingTag("datecs", "DatecsSDKService")

    /**
     * Set by connect, and closed and cleared only when STATE_DISCONNECTED arrives, so writes
     * between those points go to this connection.
     */
    var bluetoothGatt: BluetoothGatt? = null
    /**
     * Null means no reader; composeAndSendMessage then drops the message and resets the queue.
     */
    var terminal: Terminal? = null

    // Power up / connect
    var connectTimer: ITimerJob? = null
    /**
     * Set true when a power-up write is sent and false once services are discovered.
     */
    var isPoweringUp = false
    /**
     * Counts retries since the last success; reset on valid terminal info or when retries run out.
     */
    var connectionAttempt = 0

    // Message queue
    var busyWriting = hashMapOf<UUID, Boolean>()
    /**
     * writeData returns false while a write is in flight on the transmit characteristic;
     * onCharacteristicWrite calls writeQueue to continue after each completed write.
     */
    val messageQueue: DatecsMessageQueue = DatecsMessageQueue { data: ByteArray -> writeData(data, DATECS_TRANSMIT_CHARACTERISTIC) }

    /**
     * Expects fields method, url, headers as alternating name and value lines, and an optional
     * body; e.g. "GET", "/v1/x", "Accept\ntext/plain" gives headersMap {Accept=text/plain} and no
     * body.
     */
    fun handleWebRequest(packet: DatecsMessagePacket) {

        val parts = packet.toStringArray()
        // A short packet is still answered so the reader gets a WebResponse for every WebRequest.
        if (parts.size < 3) {
            Logger.w(TAG, "handleWebRequest: incomplete request packet")
            composeAndSendMessage(
                DatecsMessageType.WebResponse,
                "0",
                "Network Error",
                "",
                "")
            return
        }
        val method = parts[0]
        val url = parts[1]
        Logger.d(TAG, "handleWebRequest: $packet $url")

        // Generate headers from the keyValue packets
        val headers = parts[2].split("\n")
        // Integer division drops an unpaired trailing line: five lines make two pairs.
        val headerCount = headers.size / 2

        val headersMap = mutableMapOf<String, String>()
        for (i in 0 until headerCount) {
            headersMap[headers[i * 2]] = headers[i * 2 + 1]
        }

        val body: String? = if (parts.size > 3) { parts[3] } else null

        // A new client and Retrofit instance are built for every request.
        val logging = HttpLoggingInterceptor()
        val okHttpClient = OnoOkHttpClientFactory.okHttpClientBuilder()
            .callTimeout(DEFAULT_WEBSERVICE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_WEBSERVICE_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_WEBSERVICE_TIMEOUT, TimeUnit.SECONDS)
            .connectTimeout(DEFAULT_WEBSERVICE_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()

        // The base URL comes from the system property when set; the packet's url is resolved
        // against it.
        val retrofit: Retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(System.getProperty(SERVER_URL_PROPERTY) ?: "https://api.gateway.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()

        val service = retrofit.create(DatecsWebService::class.java)

        // Every method other than "POST" is sent as GET.
        val call = when (method) {
                "POST" -> {
                    Logger.d(TAG, "Performing POST")
                    service.performPost(url, headersMap, body)
                }
                else -> {
                    Logger.d(TAG, "Performing GET")
                    service.performGet(url, headersMap)
                }
            }

        call.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {

                // The listed header names are removed; each remaining header contributes only its
                // first value.
                val list = response.headers().names().filterNot { setOf(
                    "set-cookie",
                    "cf-cache-status",
                    "cf-request-id",
                    "expect-ct",
                    "cf-ray",
                    "vary",
                    "Access-Control-Allow-Origin",
                    "server") .contains(it) }

                // Uses the request's format, e.g. "content-type\napplication/json\ndate\nMon".
                val headers = list.joinToString(
                    separator = "\n",
                    transform = {
                        "$it\n${response.headers().values(it)[0]}"
                    }
                )

                // WebResponse fields are status code, reason, headers and body; the body falls
                // back to the error body, then to an empty string.
                composeAndSendMessage(
                    DatecsMessageType.WebResponse,
                    "${response.code()}",
                    response.message(),
                    headers,
                    response.body() ?: response.errorBody()?.string() ?: "")

            }

            // Transport failures give the same code "0" reply as an incomplete request packet.
            override fun onFailure(call: Call<String?>, t: Throwable) {
                Logger.d(TAG, "onFailure: $t")
                composeAndSendMessage(
                    DatecsMessageType.WebResponse,
                    "0",
                    "Network Error",
                    "",
                    "")
            }
        })

    }

    /**
     * Enables notifications locally, then writes the descriptor; the subscription is finished in
     * onDescriptorWrite. A missing service, characteristic or descriptor disconnects and reports
     * failure.
     */
    fun initialiseReceiveChannel(gatt: BluetoothGatt?, uuid: UUID ) {

        val characteristic = gatt?.getService(DATECS_SERVICE_UUID)?.getCharacteristic(uuid) ?: run {
            disconnect()
            listener?.onBluetoothConnectFailed("Partial bond detected")
            return
        }

        gatt.setCharacteristicNotification(characteristic, true)
        characteristic.getDescriptor(DATECS_RECEIVE_DESCRIPTOR)?.apply {
            value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(this)
        } ?: run {
            disconnect()
            listener?.onBluetoothConnectFailed("Partial bond detected")
            return
        }

    }

    /**
     * Only turns off local notification delivery; no descriptor is written, so no
     * onDescriptorWrite follows.
     */
    fun closeReceiveChannel(gatt: BluetoothGatt?, uuid: UUID ) {
        gatt?.getService(DATECS_SERVICE_UUID)?.getCharacteristic(uuid)?.let {
            gatt.setCharacteristicNotification(it, false)
        }
    }

    /**
     * Returns false for empty data or while this characteristic is busy. The busy flag stays set
     * after a started write until onCharacteristicWrite clears it, and is cleared at once if the
     * write could not start.
     */
    fun writeData(byteArray: ByteArray, uuid: UUID ): Boolean {
        if (byteArray.isNotEmpty()) {
            if (busyWriting[uuid] == true) {
                return false
            }
            busyWriting[uuid] = true

            val characteristic: BluetoothGattCharacteristic? = bluetoothGatt?.getService(DATECS_SERVICE_UUID)?.getCharacteristic(uuid)?.also {
                it.value = byteArray
            }

            val written = characteristic?.let {
                bluetoothGatt?.writeCharacteristic(it)
            } == true
            if (!written) busyWriting[uuid] = false

            return written
        } else {
            return false
        }
    }


    /**
     * Drops queued and partial messages and all busy flags, so the next write starts fresh.
     */
    fun resetMessageQueue() {
        Logger.d(TAG, "resetMessageQueue")
        messageQueue.reset()
        busyWriting.clear()
    }

    /**
     * Each non-null parameter is followed by a 0x00 byte; null ones add nothing. ("a", null, "")
     * gives 'a', 0, 0, and no parameters give an empty payload.
     */
    fun composeAndSendMessage(command: DatecsMessageType, vararg strings: String?) {
        Logger.d(TAG, "composeAndSendMessage: $command")
        terminal?.apply {

            // Convert params into a single null seperated byte array
            var paramsArray: ByteArray = byteArrayOf()
            strings.forEach { param ->
                param?.apply {
                    param.toByteArray().let {
                        paramsArray = paramsArray + it + 0x00.toByte() // Add null separator to byte array
                    }
                }
            }

            val datecsMessage = DatecsMessagePacket(command, paramsArray)
            messageQueue.sendMessage(datecsMessage)

        } ?: run {
            Logger.w(TAG, "composeAndSendMessage: terminal disconnected")
            resetMessageQueue()
        }
    }

    /**
     * The packet text is parsed as JSON TerminalInfo. The stored serial is kept unless it is
     * "unknown" in any case, then the reader's serial is used. connectTimer is cancelled on every
     * path, so the timeout never retries after this point.
     */
    fun handleTerminalInfoPacket(packet: DatecsMessagePacket) {
        try {
            terminal?.let { currentTerminal ->
                Logger.d(TAG, packet.toString())
                val terminalInfo: TerminalInfo? = Gson().fromJson(packet.toString(), TerminalInfo::class.java)
                if (terminalInfo != null) {
                    // A successful handshake resets the retry count for later connections.
                    connectionAttempt = 0
                    Logger.d(TAG, "onBluetoothConnected")
                    val savedSerial = if (currentTerminal.serialNumber.lowercase() != "unknown") {
                        currentTerminal.serialNumber
                    } else {
                        terminalInfo.serialNumber ?: run {
                            listener?.onBluetoothConnectFailed("Unable to connect to unknown reader")
                            disconnect()
                            return@let
                        }
                    }
                    Logger.w(TAG, "handleTerminalInfoPacket> Card reader: ${currentTerminal.serialNumber} " +
                            "-> $savedSerial")
                    // The connected terminal is reported with the chosen serial and the BLUE_PAD55
                    // model.
                    listener?.onBluetoothConnected(
                        currentTerminal.copy(serialNumber = savedSerial, model = TerminalModel.BLUE_PAD55),
                            terminalInfo,
                        savedSerial)
                } else {
                    disconnect()
                    listener?.onBluetoothConnectFailed("Missing terminal info response")
                }
            }
        } catch (e: Exception) {
            // A JSON parse error ends the connection attempt instead of leaving it waiting for the
            // timeout.
            Logger.e(TAG, "Unable to parse TerminalInfo from reader: ${e.message}")
            Logger.d(TAG, packet.toString())
            disconnect()
            listener?.onBluetoothConnectFailed("Malformed terminal info response")
        }

        connectTimer?.cancel()
    }

    // GATT callback
    inner class DatecsGattCallback : BluetoothGattCallback() {
        /**
         * Connection uses the stored bluetoothGatt to discover services. On disconnect the GATT is
         * closed and the queue reset, and listener is told only if the terminal was already
         * CONNECTED; earlier drops are left to the connect timer.
         */
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    Logger.i(TAG, "onConnectionStateChange received: STATE_CONNECTED ${terminal?.serialNumber}")
                    bluetoothGatt?.discoverServices()
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    Logger.i(TAG, "onConnectionStateChange received: STATE_DISCONNECTED")
                    bluetoothGatt?.close()
                    bluetoothGatt = null
                    resetMessageQueue()
                    terminal?.apply {
                        if (state == TerminalState.CONNECTED) {
                            // The terminal is cleared before the listener is told, so further
                            // messages are dropped.
                            terminal = null
                            // We were connected, but got disconnected.  Actively disconnect at the sdk level
                            Logger.i(TAG, "onBluetoothDisconnected")
                            listener?.onBluetoothDisconnected()
                        }
                    }
                }
            }
        }

        /**
         * The power characteristic is subscribed first; a failed discovery does nothing, leaving
         * the connect timer to retry.
         */
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.d(TAG, "onServicesDiscovered received: $status")
                isPoweringUp = false
                initialiseReceiveChannel(gatt, DATECS_POWER_CHARACTERISTIC)
            }
        }

        // Handle transmission of message packets
        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            // The busy flag is cleared for every status before the status is handled.
            characteristic?.uuid?.let {
                busyWriting[it] = false
            }
            when(status) {
                BluetoothGatt.GATT_SUCCESS -> {
                    if (characteristic?.uuid == DATECS_TRANSMIT_CHARACTERISTIC) {
                        // A finished transmit write lets the queue send its next chunk.
                        messageQueue.writeQueue()
                    }
                }

                // For status 257 only an error is logged; the data is not resent here.
                257 -> { Logger.e(TAG, "onCharacteristicWrite: failure ${characteristic?.uuid}") }
            }
        }

        // Handle reception of message packets
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
            val channel = characteristic?.uuid
            if (channel == DATECS_RECEIVE_CHARACTERISTIC) {
                characteristic?.let {

                    // The queue collects notification bytes and calls this block with each packet
                    // it completes.
                    messageQueue.queueReadData(it.value) { packet ->
                        when(packet.command) {

                            DatecsMessageType.TerminalResponse -> handleTerminalInfoPacket(packet)
                            DatecsMessageType.WebRequest -> handleWebRequest(packet)

                            else -> {
                                listener?.onBluetoothMessage(packet)
                            }
                        }
                    }
                }
            } else if (channel == DATECS_POWER_CHARACTERISTIC) {
                // The power value is read as text, so only exactly "1" or "0" trigger a step.
                val powerStatus = characteristic?.value?.decodeToString()
                if (powerStatus == "1") {
                    // Powered: after WAIT_POWER_UP the receive channel is opened, and power
                    // notifications stop so this step runs once.
                    OnoSDK.timerFactory().startTimer(WAIT_POWER_UP, {
                        // Open the receive channel
                        initialiseReceiveChannel(gatt, DATECS_RECEIVE_CHARACTERISTIC)
                    })
                    // Close the power channel
                    closeReceiveChannel(gatt, DATECS_POWER_CHARACTERISTIC)
                } else if (powerStatus == "0") {
                    // Power down so power up
                    isPoweringUp = true
                    // Unpowered: the power-up write for serial "ABC123" is "Neo-ABC123"; a later
                    // "1" notification continues the handshake.
                    writeData("Neo-${terminal?.serialNumber}".toByteArray(), DATECS_CONNECT_CHARACTERISTIC)
                }
            }
        }

        // Handle registration for notification descriptor
        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            // Only the receive subscription moves the handshake on; the power subscription just
            // waits for a notification.
            Logger.d(TAG, "onDescriptorWrite: ${descriptor?.characteristic?.uuid}")
            descriptor?.let { d ->
                when(status) {
                    BluetoothGatt.GATT_SUCCESS -> {
                        d.characteristic?.let {
                            when (it.uuid) {
                                // Receive channel ready: stale data is cleared, then
                                // TerminalRequest "2" is sent, whose TerminalResponse reaches
                                // handleTerminalInfoPacket.
                                DATECS_RECEIVE_CHARACTERISTIC -> {
                                    // Clear out any messages that are in transit
                                    resetMessageQueue()
                                    composeAndSendMessage(DatecsMessageType.TerminalRequest, "$DATECS_BT_API_VERSION")
                                }
                            }
                        }
                    }

                    // No step is taken here; the handshake stays waiting for Android pairing,
                    // under the connect timer.
                    BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION -> { Logger.d(TAG, "onDescriptorWrite: GATT_INSUFFICIENT_AUTHENTICATION: awaiting android system pairing") }
                }
            }
        }

    }

    /**
     * Clears stale store state, stores the terminal and opens a direct (non-auto) GATT connection.
     * After CONNECT_TIMEOUT, a terminal not yet CONNECTED is disconnected and retried; with
     * RETRY_CONNECTION_COUNT 2, attempts 0 and 1 retry and attempt 2 reports failure, three tries
     * in all.
     */
    override fun connect(terminal: Terminal) {
        dispatch(StoreActions.ClearStaleState())

        Logger.d(TAG, "connect ${terminal.address}")

        this.terminal = terminal
        val bluetoothManager: BluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothGatt = bluetoothManager.adapter.getRemoteDevice(terminal.address).connectGatt(context, false, DatecsGattCallback())

        connectTimer = OnoSDK.timerFactory().startTimer(CONNECT_TIMEOUT, {
            // Reads the state as updated through terminalUpdated, not the captured argument.
            when (this.terminal?.state != TerminalState.CONNECTED) {
                true -> {
                    Logger.d(TAG, "connect> timeout")
                    disconnect()
                    // Retry up to RETRY_CONNECTION_COUNT times
                    if (connectionAttempt < RETRY_CONNECTION_COUNT) {
                        Logger.d(TAG, "connect> retry")
                        connectionAttempt++
                        connectTimer = OnoSDK.timerFactory().startTimer(WAIT_CONNECT_RETRY, {
                            // Try to connect again
                            Logger.d(TAG, "connect> trying again $connectionAttempt")
                            // Retries reuse the terminal passed to the first call.
                            connect(terminal)
                        })
                    } else {
                        Logger.d(TAG, "connect> onBluetoothConnectFailed")
                        connectionAttempt = 0
                        listener?.onBluetoothConnectFailed("Timeout waiting for terminal to respond")
                    }
                }

                else -> {}
            }

        })
    }

    /**
     * Only asks GATT to disconnect; closing and clearing happen when STATE_DISCONNECTED arrives.
     */
    override fun disconnect() {
        Logger.d(TAG, "disconnect")
        bluetoothGatt?.disconnect()
        resetMessageQueue()
    }

    /**
     * Parameter order is transaction id, currency code, amount, included tip, merchant id and
     * metadata.
     */
    override fun startTransaction(transactionAmount: Long, transactionCurrency: OnoCurrency, clientTransactionId: String, tipAmountInCentsIncludedInAmount: Int, onoMerchantId: String, sdkMeta: String) {
        composeAndSendMessage(DatecsMessageType.ChargeRequest, clientTransactionId, "${transactionCurrency.currencyCode}", "$transactionAmount", "$tipAmountInCentsIncludedInAmount", onoMerchantId, sdkMeta)
    }

    /**
     * Sends the currency code and amount for the reader to ask for a tip.
     */
    override fun requestTipAmount(transactionAmount: Long, transactionCurrency: OnoCurrency) {
        composeAndSendMessage(DatecsMessageType.TipRequest, "${transactionCurrency.currencyCode}", "$transactionAmount")
    }

    /**
     * Lets the store's terminal state reach the connect timer's CONNECTED check.
     */
    override fun terminalUpdated(terminal: Terminal) {
        this@DatecsSDKService.terminal = terminal
    }

    override fun transactionDismissed() {
        composeAndSendMessage(DatecsMessageType.TransactionDismissed)
    }

    /**
     * This reader reports no key check values, so an empty map is dispatched.
     */
    override fun getKeyCheckValues() {
        dispatch(TerminalActions.GotKeyCheckValues(emptyMap()))
    }

    /**
     * Passes the transaction result string to the reader as one parameter.
     */
    override fun transactionResponse(onoTransactionResult: String) {
        composeAndSendMessage(DatecsMessageType.TransactionResponse, onoTransactionResult)
    }

    /**
     * Sends the print request string as one parameter.
     */
    override fun printReceipt(onoPrintRequest: String) {
        composeAndSendMessage(DatecsMessageType.PrintRequest, onoPrintRequest)
    }

    /**
     * Sent with no parameters.
     */
    override fun checkPrinterStatus() {
        composeAndSendMessage(DatecsMessageType.PrinterStatusRequest)
    }

}

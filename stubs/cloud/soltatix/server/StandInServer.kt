// Stand-in for the servers the app calls: the core API, the terminal (Ono) API and (CloudTerminalApi.kt) the
// cloud-terminal API. One small HTTP server in this process, on 127.0.0.1; not the real services.
package cloud.soltatix.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.payneteasy.tlv.BerTag
import com.payneteasy.tlv.BerTlvParser
import com.payneteasy.tlv.HexUtil
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.iq80.snappy.Snappy
import java.io.File
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Answers each endpoint of the core API and the terminal API that the app calls, in the shape its
 * clients read. Sign-in and card billing are not rebuilt: it holds the users the console gives it,
 * hands out tokens at login and checks them as the interceptors send them, keeps every charge,
 * refund, signature, log upload, event and receipt it is sent, and answers look-ups from what it kept.
 * Error bodies carry `message` (read by the core client) and `errorMessage` (read by the terminal one).
 */
class StandInServer {
    class User(val login: String, val password: String, val name: String) {
        val merchantId: String = UUID.randomUUID().toString()
        val businessUUID: String = UUID.randomUUID().toString()
        val readers = mutableMapOf<String, Pair<String, String>>()
        /** The business's feature flags (feature type to enabled), listed by the features endpoint. */
        val features = mutableMapOf<String, Boolean>()
    }

    /** A charge or refund as the terminal API took it, a cloud terminal's payment, or a refund made through the core API. */
    class Txn(
        val type: String,
        val clientTransactionId: String,
        val merchantId: String,
        val amountInCents: Long,
        val currency: String,
        val metadata: Map<String, String>,
        val card: Map<String, String>,
        var chargeResult: String,
        val signatureRequired: Boolean,
        val refundOf: Txn? = null,
        val transactionId: String = UUID.randomUUID().toString(),
        val authorizationId: String = digits(6),
        val rrn: String = digits(12),
    ) {
        val time: String = Instant.now().toString()
        var signature: String? = null
        var refundedInCents = 0L
        val history = mutableListOf<String>()
        val receiptNumber get() = metadata["receiptNumber"]
        val approved get() = chargeResult == "approved" || chargeResult == "approved_confirmed"
        val ids get() = listOf(transactionId, clientTransactionId)
    }

    class LogUpload(val query: Map<String, String>, val lines: List<String>)
    class Update(val file: String, val md5: String, val size: Int, val type: String, val version: String, val installation: String)
    private class Session(val user: User, val secret: String)
    private class Refused(val status: Int, message: String) : Exception(message)
    private class Reply(val status: Int, val contentType: String, val body: ByteArray)
    private class Request(val exchange: HttpExchange, val ids: List<String>, val body: ByteArray) {
        val json: JsonObject by lazy {
            runCatching { JsonParser.parseString(String(body)) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        }
        val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    }
    private class Route(val method: String, pattern: String, val answer: (Request) -> Any) {
        val regex = Regex(pattern)
    }

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    /** Whether charges and terminal refunds are approved, and whether an approval asks for a signature. */
    @Volatile var approve = true
    @Volatile var signatureRequired = false

    /** The cloud-terminal API (Wire protobuf bodies under /api/pos/v1/) and its cloud terminals. */
    val cloud = CloudTerminalApi(this)

    val users = mutableListOf<User>()
    val transactions = mutableListOf<Txn>()
    val logUploads = mutableListOf<LogUpload>()
    val updates = mutableListOf<Update>()
    /** Everything else the app sent: tracking events, approval reports, device links, receipts sent, RKI requests. */
    val kept = mutableListOf<String>()
    private val sessions = mutableMapOf<String, Session>()
    private val merchantTokens = mutableMapOf<String, String>()
    private val files = mutableMapOf<String, ByteArray>()
    private val gson = Gson()

    private val routes = listOf(
        // core API (shared/dataApi and ono/android/api/CoreApiInterface)
        Route("POST", "/api/integration/v1/user/login", ::login),
        Route("POST", "/api/client/v1/readers/autoAllocate", ::allocateReader),
        Route("GET", "/api/client/v1/readers/allocated", ::allocatedReaders),
        Route("POST", "/api/integration/v1/transactions/refund/([^/]+)", ::refund),
        Route("POST", "/api/common/v[12]/tracking/event") { keep(it, "event ${coreUser(it).login}: ${it.json}") },
        Route("POST", "/api/client/v1/transactions/([^/]+)/sendReceipt", ::sendReceipt),
        Route("GET", "/api/integration/v1/transactions/by/receiptNumber/([^/]+)", ::byReceiptNumber),
        Route("GET", "/api/client/v2/transactions/([^/]+)/receiptInfo", ::receiptInfo),
        Route("GET", "/api/common/v1/receipts/([^/]+)", ::receiptHtml),
        Route("GET", "/api/client/v2/features", ::features),
        Route("POST", "/api/client/v2/ono/transactionToken") { ok(mapOf("token" to merchantToken(coreUser(it).merchantId))) },
        Route("POST", "/api/client/v2/(readers/connectedToReader|hardwareDevices)") { keep(it, "${it.ids[0]} ${coreUser(it).login}: ${it.json}") },
        Route("POST", "/api/client/v2/terminal/rkiSuccess") { keep(it, "rkiSuccess ${coreUser(it).login}: ${it.json}") },
        Route("POST", "/api/(?:integration/v1|client/v2)/transactions/([^/]+)/(approved|failure)", ::report),
        Route("POST", "/api/client/v2/logs", ::uploadLog),
        // terminal API (ono/android/api/OnoApiInterface)
        Route("POST", "/v2/auth/loginDevice", ::deviceLogin),
        Route("POST", "/v2/terminals/fetchUpdateInfo", ::updateInfo),
        Route("POST", "/v2/(charges|refunds)", ::charge),
        Route("POST", "/v2/terminals/([^/]+)/rki", ::rki),
        Route("GET", "/v2/charges/by/clientTransactionId/([^/]+)") { chargeResponse(find(it, merchant(it)) { t -> t.clientTransactionId }) },
        Route("GET", "/v2/charges/([^/]+)") { chargeResponse(find(it, merchant(it)) { t -> t.transactionId }) },
        Route("POST", "/v2/charges/by/clientTransactionId/([^/]+)/(reject|void)") { finalise(it, find(it, merchant(it)) { t -> t.clientTransactionId }) },
        Route("POST", "/v2/charges/([^/]+)/(confirm|reject|void)") { finalise(it, find(it, merchant(it)) { t -> t.transactionId }) },
        Route("POST", "/v2/charges/([^/]+)/signature", ::signature),
        // update files offered by fetchUpdateInfo
        Route("GET", "/files/([^/]+)") { Reply(200, "application/octet-stream", files[it.ids[0]] ?: throw Refused(404, "No such file")) },
    )

    fun start(): StandInServer {
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "stand-in server").apply { isDaemon = true } }
        http.start()
        return this
    }

    fun stop() {
        http.stop(0)
        cloud.stop()
    }

    @Synchronized
    fun addUser(login: String, password: String, name: String): User {
        users.removeAll { it.login == login }
        return User(login, password, name).also { users += it }
    }

    /** Gives the user's merchant a reader (as allocated to it), with its make and model. */
    @Synchronized
    fun addReader(user: User, serialNumber: String, manufacturer: String, model: String) {
        user.readers[serialNumber] = manufacturer to model
    }

    /** Offers a terminal update file until a terminal reports its version. */
    @Synchronized
    fun addUpdate(file: File, type: String, version: String, installation: String): Update {
        val bytes = file.readBytes()
        files[file.name] = bytes
        val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        return Update(file.name, md5, bytes.size, type, version, installation).also { updates += it }
    }

    fun user(login: String): User? = users.firstOrNull { it.login == login }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trimEnd('/')
        if (path.startsWith("/api/pos/")) return cloud.handle(exchange)
        val body = exchange.requestBody.readBytes()
        val reply = try {
            synchronized(this) {
                val route = routes.firstOrNull { it.method == exchange.requestMethod && it.regex.matches(path) }
                    ?: throw Refused(404, "No endpoint ${exchange.requestMethod} $path")
                val ids = route.regex.matchEntire(path)!!.groupValues.drop(1).map(::decode)
                when (val answer = route.answer(Request(exchange, ids, body))) {
                    is Reply -> answer
                    else -> Reply(200, "application/json", gson.toJson(answer).toByteArray())
                }
            }
        } catch (e: Refused) {
            val error = mapOf("status" to e.status, "message" to e.message, "errorMessage" to e.message)
            Reply(e.status, "application/json", gson.toJson(error).toByteArray())
        }
        exchange.responseHeaders.set("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, reply.body.size.toLong().takeIf { it > 0 } ?: -1)
        exchange.responseBody.write(reply.body)
    }

    // ---- sign-in and tokens

    private fun login(request: Request): Any {
        val body = request.json
        val login = body.str("email") ?: body.str("mobileNumber")
        val user = users.firstOrNull { it.login.equals(login, ignoreCase = true) && it.password == body.str("password") }
            ?: throw Refused(401, "Incorrect email, mobile number or password")
        val secret = body.str("secret").orEmpty()
        val token = UUID.randomUUID().toString()
        sessions[token] = Session(user, secret)
        val integrator = secret.takeIf { it.isNotBlank() }?.let {
            mapOf("name" to "integrator", "uuid" to UUID.nameUUIDFromBytes(it.toByteArray()).toString())
        }
        return ok(mapOf("apiToken" to token, "onoMerchantID" to user.merchantId, "integrator" to integrator))
    }

    private fun coreUser(request: Request): User = signedIn(request::header) ?: throw Refused(401, "Not signed in")

    /** The user of an X-Auth-Token, or of an SDK-Integration-Token sent with the secret given at its login. */
    fun signedIn(header: (String) -> String?): User? {
        header("X-Auth-Token")?.let { token -> sessions[token]?.let { return it.user } }
        val session = header("SDK-Integration-Token")?.let { sessions[it] }
        return session?.takeIf { it.secret.isNotBlank() && it.secret == header("SDK-Integration-Secret") }?.user
    }

    private fun merchantToken(merchantId: String) = merchantTokens.getOrPut(merchantId) { UUID.randomUUID().toString() }

    /** The merchant whose transaction token the terminal API request carries. */
    private fun merchant(request: Request): String {
        val merchantId = request.header("X-MerchantId")
        if (merchantId == null || merchantTokens[merchantId] == null || merchantTokens[merchantId] != request.header("X-TransactionToken")) {
            throw Refused(401, "Invalid merchant or transaction token")
        }
        return merchantId
    }

    private fun deviceLogin(request: Request): Any {
        val values = strings(request.json)
        val user = users.firstOrNull { user -> user.readers.keys.any { it in values } } ?: throw Refused(401, "Unknown terminal serial")
        val merchant = mapOf(
            "organizationId" to user.businessUUID, "merchantId" to user.merchantId, "name" to user.name,
            "city" to "", "region" to "", "country" to "", "postalCode" to "", "mcc" to 0
        )
        return mapOf("transactionToken" to merchantToken(user.merchantId), "merchant" to merchant)
    }

    // ---- readers, updates, keys

    private fun features(request: Request): Any {
        val user = coreUser(request)
        val prefix = request.query["prefix"].orEmpty()
        return ok(user.features.filterKeys { it.startsWith(prefix, ignoreCase = true) }.map { (type, enabled) ->
            mapOf("businessUUID" to user.businessUUID, "featureType" to type, "enabled" to enabled)
        })
    }

    private fun allocateReader(request: Request): Any {
        val user = coreUser(request)
        val serialNumber = request.json.str("serialNumber") ?: throw Refused(400, "No serial number")
        user.readers.getOrPut(serialNumber) { "UNKNOWN" to "UNKNOWN" }
        kept += "allocated $serialNumber to ${user.login}: ${request.json}"
        return ok(mapOf("terminalAllocated" to true))
    }

    private fun allocatedReaders(request: Request): Any {
        val readers = coreUser(request).readers.map { (serial, make) ->
            mapOf("manufacturer" to make.first, "model" to make.second, "serialNumber" to serial)
        }
        return ok(mapOf("readers" to readers))
    }

    private fun updateInfo(request: Request): Any {
        merchant(request)
        val reported = strings(request.json)
        val offered = updates.filter { it.version !in reported }
        return mapOf("updatesAvailable" to offered.mapIndexed { index, update ->
            mapOf(
                "files" to listOf(mapOf("url" to "$url/files/${update.file}", "md5sum" to update.md5, "size" to update.size, "type" to update.type, "version" to update.version)),
                "installation" to update.installation, "message" to "${update.type} ${update.version}",
                "updateIndex" to index + 1, "totalUpdates" to offered.size
            )
        })
    }

    /** New keys for the terminal, as the reader family's key injection reads them. */
    private fun rki(request: Request): Any {
        merchant(request)
        val manufacturer = request.ids[0]
        kept += "rki request $manufacturer: ${request.json.keySet()}"
        return if (manufacturer == "miura") {
            // Each of these values is random bytes from SecureRandom. None of them is made under a
            // key hierarchy, so only the names and encodings of the fields have the shape of a
            // key-injection reply. The certificate value is not a certificate.
            listOf("hsmCert", "kbpk", "kbpkSig", "sredTr31", "pinTr31").associateWith { Base64.getEncoder().encodeToString(random(64)) } +
                mapOf("sredIksn" to hex(random(10)), "pinIksn" to hex(random(10)))
        } else {
            // Under DUKPT (ANSI X9.24), an initial key (IPEK) is derived from a base key and the
            // initial KSN. Here the TMK, both IPEKs and both initial KSNs are separate random
            // values with no link between them, though each KCV from kcv() does match its own key.
            val (tmk, sred, pin) = List(3) { random(16) }
            mapOf(
                "tmk" to hex(tmk), "tmkKcv" to kcv(tmk), "ipekSred" to hex(sred), "ipekSredKcv" to kcv(sred),
                "ipekPin" to hex(pin), "ipekPinKcv" to kcv(pin), "sredIksn" to hex(random(10)), "pinIksn" to hex(random(10))
            )
        }
    }

    // ---- charges and refunds

    private fun charge(request: Request): Any {
        val merchantId = merchant(request)
        val body = request.json
        val clientTransactionId = body.str("clientTransactionId") ?: throw Refused(400, "No client transaction id")
        val amount = body.get("amountInCents")?.takeIf { it.isJsonPrimitive }?.asLong ?: throw Refused(400, "No amount")
        val cardInfo = body.obj("paymentMethodInfo")?.obj("cardInfo")
        val data = cardInfo?.obj("transactionData")
        val card = listOfNotNull(
            (data?.str("maskedPAN") ?: data?.str("maskedPan"))?.let { "maskedPan" to it },
            data?.str("expiryDate")?.takeIf { it.length == 4 }?.let { "expiry" to it },
            data?.str("cardholderName")?.takeIf { it.isNotBlank() }?.let { "cardholderName" to it },
            cardInfo?.obj("terminal")?.str("serialNumber")?.let { "terminal" to it },
        ).toMap()
        val metadata = body.obj("metadata")?.entrySet()?.filter { it.value.isJsonPrimitive }?.associate { it.key to it.value.asString }.orEmpty()
        // a chip card's approval waits for the reader's result (confirm); a tap's or swipe's is final at once
        val chip = data == null && cardInfo?.str("tlv")?.let { entryMode(it) ?: "05" } == "05"
        val txn = Txn(
            if (request.ids[0] == "charges") "charge" else "refund", clientTransactionId, merchantId, amount, body.str("currency") ?: "zar",
            metadata, card, if (!approve) "declined" else if (chip) "approved" else "approved_confirmed", approve && signatureRequired
        )
        transactions += txn
        return chargeResponse(txn)
    }

    /** The POS entry mode (EMV tag 9F39) in the card's TLV, as hex: "05" chip, "07" contactless. */
    private fun entryMode(tlv: String): String? =
        runCatching { BerTlvParser().parse(HexUtil.parseHex(tlv)).find(BerTag(0x9F, 0x39))?.hexValue }.getOrNull()

    private fun chargeResponse(txn: Txn): Any {
        val pan = txn.card["maskedPan"]
        val card = mapOf(
            "maskedPan" to pan, "binNumber" to pan?.take(6), "cardholderName" to txn.card["cardholderName"],
            "expiryYear" to txn.card["expiry"]?.take(2), "expiryMonth" to txn.card["expiry"]?.drop(2)
        )
        val cardInfo = mapOf(
            "card" to card, "scheme" to scheme(pan), "rrn" to txn.rrn, "authorizationId" to txn.authorizationId.takeIf { txn.approved },
            "signatureRequired" to txn.signatureRequired, "clearingMerchantId" to txn.merchantId, "clearingTerminalId" to txn.card["terminal"],
            // the issuer's answer for the card (ARPC): its response code, "00" or "05", as EMV tag 8A
            "issuerResponseData" to if (txn.approved) "8A023030" else "8A023035"
        )
        return mapOf(
            "transactionId" to txn.transactionId, "clientTransactionId" to txn.clientTransactionId,
            "chargeResult" to txn.chargeResult, "chargeResultMessage" to state(txn),
            "errorMessage" to "Declined by the card issuer".takeIf { txn.chargeResult == "declined" },
            "isoResponseCode" to if (txn.approved) "00" else "05", "displayAmount" to displayAmount(txn),
            "amountInCents" to txn.amountInCents, "currency" to txn.currency, "transactionTime" to txn.time,
            "paymentInfo" to mapOf("cardInfo" to cardInfo)
        )
    }

    private fun finalise(request: Request, txn: Txn): Any {
        val action = request.ids[1]
        txn.history += action
        if (action == "confirm" && txn.chargeResult == "approved") txn.chargeResult = "approved_confirmed"
        if (action != "confirm" && txn.approved) txn.chargeResult = "reversed"
        return mapOf("status" to 200, "message" to "${txn.clientTransactionId} ${txn.chargeResult}")
    }

    private fun signature(request: Request): Any {
        val txn = find(request, merchant(request)) { it.transactionId }
        val values = strings(request.json)
        txn.signature = values.firstOrNull { it.startsWith("data:") }
            ?: request.json.str("signatureBase64")?.let { "data:image/jpeg;base64,$it" }
            ?: throw Refused(400, "No signature")
        txn.history += "signed"
        return mapOf("status" to 200)
    }

    /** The core refund: asks again for the user's password, and refunds no more than is left. */
    private fun refund(request: Request): Any {
        val user = coreUser(request)
        val body = request.json
        if (!user.login.equals(body.str("email"), ignoreCase = true) || user.password != body.str("password")) {
            throw Refused(401, "Incorrect email or password")
        }
        val charge = transactions.firstOrNull { request.ids[0] in it.ids && it.merchantId == user.merchantId && it.type == "charge" }
            ?: throw Refused(404, "Transaction ${request.ids[0]} not found")
        if (!charge.approved) throw Refused(400, "Only an approved transaction can be refunded")
        val left = charge.amountInCents - charge.refundedInCents
        val amount = body.get("amountInCents")?.takeIf { it.isJsonPrimitive }?.asLong ?: left
        if (amount <= 0 || amount > left) {
            throw Refused(400, "The refund amount must be more than 0 and no more than ${money(left, charge.currency)} left of the transaction")
        }
        charge.refundedInCents += amount
        charge.history += "refunded $amount"
        val refund = Txn(
            "refund", UUID.randomUUID().toString(), charge.merchantId, amount, charge.currency, charge.metadata - "tipAmountInCents",
            charge.card, "approved_confirmed", false, charge
        )
        transactions += refund
        return ok(mapOf("originalTransaction" to coreTransaction(charge), "refundTransaction" to coreTransaction(refund)))
    }

    // ---- look-ups and receipts

    private fun find(request: Request, merchantId: String, id: (Txn) -> String): Txn =
        transactions.lastOrNull { id(it) == request.ids[0] && it.merchantId == merchantId }
            ?: throw Refused(404, "Transaction ${request.ids[0]} not found")

    private fun coreTxn(request: Request): Txn {
        val user = coreUser(request)
        return transactions.lastOrNull { request.ids[0] in it.ids && it.merchantId == user.merchantId }
            ?: throw Refused(404, "Transaction ${request.ids[0]} not found")
    }

    private fun coreTransaction(txn: Txn): Map<String, Any?> {
        val user = users.firstOrNull { it.merchantId == txn.merchantId }
        val payworks = mapOf(
            "scheme" to scheme(txn.card["maskedPan"]), "maskedCard" to txn.card["maskedPan"],
            "clearingAuthorizationCode" to txn.authorizationId, "clearingTransactionIdentifier" to txn.rrn,
            "clearingTerminalId" to txn.card["terminal"], "clearingMerchantId" to txn.merchantId, "transactionIdentifier" to txn.transactionId
        )
        return mapOf(
            "amount" to BigDecimal.valueOf(txn.amountInCents, 2),
            "tipAmount" to txn.metadata["tipAmountInCents"]?.toLongOrNull()?.let { BigDecimal.valueOf(it, 2) },
            "clientTransactionUUID" to txn.clientTransactionId, "currency" to txn.currency, "paymentMethod" to "card",
            "uuid" to txn.transactionId, "user" to user?.let { mapOf("businessUUID" to it.businessUUID, "fullName" to it.name) },
            "transactionState" to txn.chargeResult, "paymentType" to txn.type, "payworksTransaction" to payworks
        )
    }

    private fun byReceiptNumber(request: Request): Any {
        val user = coreUser(request)
        val found = transactions.filter { it.merchantId == user.merchantId && it.receiptNumber == request.ids[0] }
        return ok(mapOf("transactions" to found.map(::coreTransaction)))
    }

    private fun receiptInfo(request: Request): Any {
        val txn = coreTxn(request)
        val info = mapOf(
            "amountInCents" to txn.amountInCents, "paidInCents" to txn.amountInCents,
            "tipInCents" to txn.metadata["tipAmountInCents"]?.toIntOrNull(), "type" to "CARD", "state" to state(txn).uppercase(),
            "paymentScheme" to scheme(txn.card["maskedPan"]), "maskedAccountNumber" to txn.card["maskedPan"],
            "expiryYear" to txn.card["expiry"]?.take(2), "expiryMonth" to txn.card["expiry"]?.drop(2),
            "authorizationCode" to txn.authorizationId, "transactionIdentifier" to txn.transactionId,
            "merchantIdentifier" to txn.merchantId, "terminalIdentifier" to txn.card["terminal"],
            "retrievalReferenceNumber" to txn.rrn, "requiresSignature" to txn.signatureRequired,
            "statusText" to state(txn), "transactionTime" to txn.time, "currency" to txn.currency.uppercase()
        )
        return mapOf("data" to mapOf("paymentType" to txn.type, "signature" to txn.signature.orEmpty(), "receiptInfo" to info))
    }

    private fun receiptHtml(request: Request): Any {
        val txn = coreTxn(request)
        val rows = listOfNotNull(
            users.firstOrNull { it.merchantId == txn.merchantId }?.name,
            (if (txn.type == "charge") "Sale" else "Refund") + " " + displayAmount(txn),
            state(txn),
            txn.card["maskedPan"]?.let { "${scheme(it)} $it" },
            "Authorisation ${txn.authorizationId}".takeIf { txn.approved },
            "Refunded ${money(txn.refundedInCents, txn.currency)}".takeIf { txn.refundedInCents > 0 },
            txn.receiptNumber?.let { "Receipt $it" },
            "Reference ${txn.rrn}",
            txn.time,
        )
        val html = rows.joinToString("", "<html><body>", "") { "<p>${escape(it)}</p>" } +
            (txn.signature?.let { "<img src=\"${escape(it)}\"/>" } ?: "") + "</body></html>"
        return if (request.query["printable"] == "true") ok(mapOf("receipt" to html)) else Reply(200, "text/html", html.toByteArray())
    }

    private fun sendReceipt(request: Request): Any {
        val txn = coreTxn(request)
        val destination = request.json.str("destination") ?: throw Refused(400, "No destination")
        kept += "receipt ${txn.clientTransactionId} by ${request.json.str("type")} to $destination"
        return mapOf("status" to 200, "message" to "Receipt sent to $destination")
    }

    // ---- reports, logs

    private fun report(request: Request): Any {
        coreUser(request)
        transactions.lastOrNull { request.ids[0] in it.ids }?.history?.add("reported ${request.ids[1]}")
        return keep(request, "${request.ids[1]} ${request.ids[0]}: ${request.json}")
    }

    private fun uploadLog(request: Request): Any {
        coreUser(request)
        val part = multipartPart(request.body, request.header("Content-Type").orEmpty(), "compressedLog")
            ?: throw Refused(400, "No compressedLog part")
        val text = String(Snappy.uncompress(part, 0, part.size))
        logUploads += LogUpload(request.query, text.lines().filter { it.isNotBlank() })
        return mapOf("status" to 200)
    }

    private fun keep(request: Request, what: String): Any {
        kept += what
        return mapOf("status" to 200)
    }

    @Synchronized
    fun show(): List<String> =
        users.map { "user ${it.login} (${it.name}) merchant ${it.merchantId} readers ${it.readers.keys} features ${it.features}" } +
            transactions.map {
                "${it.type} ${it.clientTransactionId} id ${it.transactionId} ${displayAmount(it)} ${it.chargeResult}" +
                    (it.receiptNumber?.let { n -> " receipt $n" } ?: "") + (it.refundOf?.let { o -> " of ${o.clientTransactionId}" } ?: "") +
                    (if (it.history.isEmpty()) "" else " ${it.history}")
            } +
            logUploads.map { "log ${it.query["sourceUUID"]}: ${it.lines.size} lines" } +
            updates.map { "update ${it.type} ${it.version} ${it.file}" } + cloud.show() + kept

    // ---- helpers

    private fun ok(data: Any?) = mapOf("status" to 200, "data" to data)

    private fun state(txn: Txn) = when (txn.chargeResult) {
        "approved", "approved_confirmed" -> "Approved"
        else -> txn.chargeResult.replaceFirstChar { it.uppercase() }
    }

    private fun displayAmount(txn: Txn) = money(txn.amountInCents, txn.currency)

    private fun money(cents: Long, currency: String) = "${currency.uppercase()} ${BigDecimal.valueOf(cents, 2)}"

    private fun scheme(maskedPan: String?) = when (maskedPan?.firstOrNull()) {
        '4' -> "VISA"
        '5', '2' -> "MASTERCARD"
        '3' -> "AMEX"
        null -> null
        else -> "CARD"
    }

    /** Every string value in a JSON tree. */
    private fun strings(element: JsonElement?): List<String> = when {
        element == null || element.isJsonNull -> emptyList()
        element.isJsonObject -> element.asJsonObject.entrySet().flatMap { strings(it.value) }
        element.isJsonArray -> element.asJsonArray.flatMap { strings(it) }
        else -> listOf(element.asString)
    }

    /** One part of a multipart/form-data body, by its name. */
    private fun multipartPart(body: ByteArray, contentType: String, name: String): ByteArray? {
        val boundary = ("--" + contentType.substringAfter("boundary=", "").trim('"')).toByteArray()
        var start = indexOf(body, boundary, 0)
        while (start >= 0) {
            val headersStart = start + boundary.size + 2
            val next = indexOf(body, boundary, headersStart)
            val headersEnd = indexOf(body, "\r\n\r\n".toByteArray(), headersStart)
            if (next < 0 || headersEnd < 0) return null
            if (String(body, headersStart, headersEnd - headersStart).contains("name=\"$name\"")) {
                return body.copyOfRange(headersEnd + 4, next - 2)
            }
            start = next
        }
        return null
    }

    private fun indexOf(bytes: ByteArray, what: ByteArray, from: Int): Int =
        (from..bytes.size - what.size).firstOrNull { i -> what.indices.all { bytes[i + it] == what[it] } } ?: -1

    companion object {
        private val random = SecureRandom()

        private fun random(size: Int) = ByteArray(size).also { random.nextBytes(it) }

        private fun digits(count: Int) = (1..count).joinToString("") { random.nextInt(10).toString() }

        private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }

        /** Key check value: the first three bytes of zeros enciphered with the (double-length 3DES) key. */
        private fun kcv(key: ByteArray): String {
            val cipher = Cipher.getInstance("DESede/ECB/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key + key.copyOf(8), "DESede"))
            return hex(cipher.doFinal(ByteArray(8))).take(6)
        }

        private fun decode(text: String): String = URLDecoder.decode(text, "UTF-8")

        private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

        private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

        private fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject
    }
}

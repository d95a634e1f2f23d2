// Stand-in for the app's API server (AppApiUrl.BASE_URL): the HTTP server, its state and the seed loading.
package com.pelranix.esaypayall.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** One endpoint: form fields and (lower-cased) headers in, JSON text out. */
typealias Handler = (p: Params, h: Map<String, String>) -> String

/** An area file: `object Wallet : Area { override val routes = mapOf<String, Handler>("/appapi/x" to { p, h -> ... }) }`. */
interface Area {
    val routes: Map<String, Handler>
}

class Params(val map: Map<String, String>) {
    operator fun get(name: String): String = map[name]?.trim() ?: ""
    fun get(name: String, default: String): String = this[name].ifEmpty { default }
    /** The first non-empty field among [names]. */
    fun any(vararg names: String): String = names.map { this[it] }.firstOrNull { it.isNotEmpty() } ?: ""
}

class Account {
    var cus_id = ""
    var cus_name = ""
    var cus_mobile = ""
    var cus_email = ""
    var cus_type = "retailer"
    var customer_signup_as = "b_2_b"
    var shop_name = ""
    var address = ""
    var parent_id = ""
    var password = ""
    var pin = ""
    var status = "active"
    var login_status = "loggedin"
    var aadhaar_number = ""
    var pan_number = ""
    var aadhar_kyc_status = "invalid"
    var pan_kyc_status = "invalid"
    var aeps_kyc_status = ""
    var newaepskyc_status = ""
    var paysprint_aeps_kyc_registration_bank2 = ""
    var paysprint_aeps_kyc_authentication_bank2 = ""
    var paysprint_aeps_kyc_registration_bank3 = ""
    var paysprint_aeps_kyc_authentication_bank3 = ""
    var upi_collection = "0"
    var wallet = 0.0
    var aeps_balance = 0.0
    var google_authentication_status = "0"
    var google_secret = ""
    var fcm_token = ""
    var services: MutableMap<String, String> = linkedMapOf()
}

/** A money movement or service request; [details] holds the area-specific fields. */
class Txn {
    var id = ""
    var cus_id = ""
    var type = ""
    var amount = 0.0
    var status = ""
    var datetime = ""
    var opening = 0.0
    var closing = 0.0
    var details: MutableMap<String, String> = linkedMapOf()
}

class Session(val cusId: String, val deviceId: String, var verified: Boolean)

class State {
    var settings: MutableMap<String, String> = linkedMapOf()
    /** Global switches, in the server's order (the dashboard reads some by position). */
    var service_status: MutableMap<String, String> = linkedMapOf()
    var new_account_services: MutableMap<String, String> = linkedMapOf()
    var accounts: MutableList<Account> = mutableListOf()
    var banners: MutableList<MutableMap<String, String>> = mutableListOf()
    var banners2: MutableList<MutableMap<String, String>> = mutableListOf()
    var login_notifications: MutableList<MutableMap<String, String>> = mutableListOf()
    var notifications: MutableList<MutableMap<String, String>> = mutableListOf()
    var sponsor_categories: MutableList<MutableMap<String, String>> = mutableListOf()
    var operators: MutableList<MutableMap<String, String>> = mutableListOf()
    var circles: MutableList<MutableMap<String, String>> = mutableListOf()
    var banks: MutableList<MutableMap<String, String>> = mutableListOf()
    var states: MutableList<MutableMap<String, String>> = mutableListOf()
    var transactions: MutableList<Txn> = mutableListOf()
    /** Named lists for applications, orders, visits, ... kept by the area files. */
    var records: MutableMap<String, MutableList<MutableMap<String, String>>> = linkedMapOf()

    @Transient var sessions: MutableMap<String, Session> = linkedMapOf()
    /** Issued captchas: id -> word. */
    @Transient var captchas: MutableMap<String, String> = linkedMapOf()
    /** One-time codes by purpose, e.g. "aadhaar:<ref_id>", "forgot:<mobile>". */
    @Transient var otps: MutableMap<String, String> = linkedMapOf()
    /** Messages the server "sent" by SMS: to, text. */
    @Transient var sms: MutableList<Pair<String, String>> = mutableListOf()
    @Transient var nextId = 1000

    fun account(idOrMobile: String): Account? =
        if (idOrMobile.isEmpty()) null
        else accounts.firstOrNull { it.cus_id == idOrMobile } ?: accounts.firstOrNull { it.cus_mobile == idOrMobile }

    fun records(name: String) = records.getOrPut(name) { mutableListOf() }

    fun newId(): String = (++nextId).toString()
}

object Backend {
    val EXPIRED = "Session expired, please login again."

    /** Register each area file here. */
    val areas: List<Area> = listOf(Auth, Dashboard, Dmt, Aeps, Nav, Recharge, Wallet, Payout, Pan, Gst, Kyc, Documents, Pensions, Reports)

    /** /appapi/ paths answered without a live session. */
    val openRoutes = mutableSetOf("/appapi/updatefcmtoken", "/appapi/userlogout")

    val routes: Map<String, Handler> by lazy { areas.flatMap { it.routes.entries }.associate { it.key to it.value } }

    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    val random = SecureRandom()
    var state = State()
    var imageUrl = "http://127.0.0.1/"
    private var baseUrl: String? = null
    private var server: HttpServer? = null
    private var port = 0

    /** Stops serving (connections are refused) until start() serves again on the same port. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized
    fun start(): String {
        if (server != null) baseUrl?.let { return it }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        this.server = server
        server.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend").apply { isDaemon = true } }
        server.createContext("/") { ex -> serve(ex) }
        // The dispatcher thread inherits daemon status from the thread that starts it.
        val starter = Thread { server.start() }.apply { isDaemon = true }
        starter.start()
        starter.join()
        port = server.address.port
        imageUrl = "http://127.0.0.1:$port/"
        val base = "http://127.0.0.1:$port/index.php"
        System.setProperty("esaypayall.base_url", base)
        System.setProperty("esaypayall.image_url", imageUrl)
        if (state.accounts.isEmpty()) reset()
        baseUrl = base
        return base
    }

    @Synchronized
    fun reset() {
        val candidates = listOfNotNull("stubs/backend/seed.json", System.getProperty("esaypayall.seed"))
        val file = candidates.map { File(it) }.firstOrNull { it.isFile }
            ?: error("seed.json not found (tried $candidates from ${File("").absolutePath})")
        state = gson.fromJson(file.readText(), State::class.java)
        state.nextId = (state.accounts.mapNotNull { it.cus_id.toIntOrNull() } + 1000).maxOrNull()!!
    }

    /** Opens a session for a seeded account, as a login would; returns its token. */
    @Synchronized
    fun session(mobile: String): String {
        val acc = state.account(mobile) ?: error("no account $mobile")
        return openSession(acc, "", true)
    }

    fun openSession(acc: Account, deviceId: String, verified: Boolean): String {
        state.sessions.values.removeAll { it.cusId == acc.cus_id }
        val token = hex(16)
        state.sessions[token] = Session(acc.cus_id, deviceId, verified)
        return token
    }

    private fun serve(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            if (!path.startsWith("/index.php")) return image(ex, path)
            val route = path.removePrefix("/index.php")
            val params = LinkedHashMap<String, String>()
            ex.requestURI.rawQuery?.let { parseForm(it, params) }
            parseForm(String(ex.requestBody.readBytes(), Charsets.UTF_8), params)
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
            val handler = routes[route]
            val (code, body) = synchronized(this) {
                when {
                    handler == null -> 404 to fail("Unknown endpoint")
                    else -> 200 to (sessionError(route, headers) ?: handler(Params(params), headers))
                }
            }
            reply(ex, code, "application/json; charset=utf-8", body.toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            e.printStackTrace()
            reply(ex, 500, "application/json; charset=utf-8", fail(e.toString()).toByteArray(Charsets.UTF_8))
        }
    }

    private fun sessionError(route: String, headers: Map<String, String>): String? {
        if (!route.lowercase().startsWith("/appapi/") || route in openRoutes) return null
        val session = state.sessions[headers["token"] ?: ""] ?: return fail(EXPIRED)
        if (!session.verified && route != "/appapi/googleAuthenticator") return fail("Please verify the Google Authenticator code")
        return null
    }

    fun sessionOf(headers: Map<String, String>): Session? = state.sessions[headers["token"] ?: ""]

    private fun parseForm(text: String, into: MutableMap<String, String>) {
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val kv = pair.split('=', limit = 2)
            into[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
    }

    private fun reply(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** The image host: captchas are drawn from their word, any other picture is a plain colour block. */
    private fun image(ex: HttpExchange, path: String) {
        Nav.file(path)?.let { return reply(ex, 200, it.first, it.second) }
        val captchaId = Regex("/captcha/(\\w+)\\.png").matchEntire(path)?.groupValues?.get(1)
        val img = when {
            captchaId != null -> synchronized(this) { state.captchas[captchaId] }?.let { Auth.captchaImage(it) }
            path.startsWith("/qr/") -> synchronized(this) { Wallet.qrImage(path.removePrefix("/qr/").removeSuffix(".png")) }
            Regex(".*\\.(png|jpg|jpeg|gif)", RegexOption.IGNORE_CASE).matches(path) -> {
                val i = BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB)
                val rgb = path.hashCode() and 0x7f7f7f or 0x404040
                for (x in 0 until 320) for (y in 0 until 160) i.setRGB(x, y, rgb)
                i
            }
            else -> null
        }
        if (img == null) return reply(ex, 404, "text/plain", "Not found".toByteArray())
        val out = ByteArrayOutputStream()
        ImageIO.write(img, "png", out)
        reply(ex, 200, "image/png", out.toByteArray())
    }

    // ---- helpers for the area files ----

    /** {"status":"true","message":..,"result":..} plus [extra] fields; values may be maps, lists or strings. */
    fun ok(result: Any? = null, message: String = "Success", vararg extra: Pair<String, Any?>): String {
        val m = linkedMapOf<String, Any?>("status" to "true", "message" to message)
        if (result != null) m["result"] = result
        m.putAll(extra)
        return gson.toJson(m)
    }

    /** {"status":"false","message":m,"result":m} plus [extra] fields. */
    fun fail(message: String, vararg extra: Pair<String, Any?>): String {
        val m = linkedMapOf<String, Any?>("status" to "false", "message" to message, "result" to message)
        m.putAll(extra)
        return gson.toJson(m)
    }

    fun money(v: Double): String = String.format("%.2f", v)

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    fun absolute(path: String): String = if (path.isEmpty() || path.startsWith("http")) path else imageUrl + path

    fun digits(n: Int): String = (1..n).map { random.nextInt(10) }.joinToString("")

    fun hex(bytes: Int): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    fun sha256(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The stored PIN and password as handed to the app at login (UserModel.cus_pin / cus_pass). */
    fun pinToken(acc: Account) = sha256("pin:" + acc.cus_id + ":" + acc.pin)
    fun passToken(acc: Account) = sha256("pass:" + acc.cus_id + ":" + acc.password)

    /** For requests that carry the app's stored UserModel.cus_pin / cus_pass. */
    fun credentialsMatch(acc: Account, pin: String, pass: String) = pin == pinToken(acc) && pass == passToken(acc)

    fun sendSms(to: String, text: String) {
        // Messages are kept in memory and printed to standard output; no gateway is called, so
        // every OTP and welcome text in these files can be read back from state.sms.
        state.sms.add(to to text)
        println("[backend] SMS to $to: $text")
    }

    /** Moves [amount] out of (negative: into) the wallet and records it; null when the balance is short. */
    fun debitWallet(acc: Account, amount: Double, type: String, status: String, details: Map<String, String>): Txn? {
        if (amount > 0 && acc.wallet + 1e-9 < amount) return null
        val t = Txn()
        t.id = "TXN" + state.newId()
        t.cus_id = acc.cus_id
        t.type = type
        t.amount = Math.abs(amount)
        t.status = status
        t.datetime = now()
        t.opening = acc.wallet
        acc.wallet = Math.round((acc.wallet - amount) * 100) / 100.0
        t.closing = acc.wallet
        t.details.putAll(details)
        state.transactions.add(t)
        return t
    }
}

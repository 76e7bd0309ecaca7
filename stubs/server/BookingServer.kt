// Stands in for the booking API (booking.ridehub.example, gateway.ridehub.example), which is not reachable here:
// the app's OkHttp client sends those hosts to this server when the system property premiumapp3.server is set.
// Answers are worked out from each request and the small data set in bookingserver-data.json.
package com.ralvirex.bookingserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

/** The booking API stand-in: one HTTP server on 127.0.0.1 answering every endpoint the app's feeds call. */
class BookingServer(source: InputStream = BookingServer::class.java.getResourceAsStream("/bookingserver-data.json")!!) {
    constructor(dataFile: File) : this(dataFile.inputStream())

    /** A request as received: path without the "/TaxiProApi.svc/" prefix (e.g. "v2/Login", "passengerprofile/image") and its JSON body. */
    class Recorded(val path: String, val body: JsonObject?)

    private class Reply(val content: Any?, val status: String = "Success", val message: String? = null, val errorCode: Int? = null)

    private val gson = Gson()
    private val data: JsonObject = source.reader().use { JsonParser.parseReader(it).asJsonObject }
    private val users = data.getAsJsonArray("users").map { it.asJsonObject }
    private val vendor = data.getAsJsonObject("vendor")
    private val tariff = data.getAsJsonObject("tariff")
    private val random = SecureRandom()
    private val recorded = CopyOnWriteArrayList<Recorded>()
    private val failures = ConcurrentHashMap<String, Int>()
    private val sessions = ConcurrentHashMap<String, JsonObject>()
    private val otpCodes = ConcurrentHashMap<String, String>()
    private val devices = ConcurrentHashMap<String, MutableSet<String>>()
    private val images = ConcurrentHashMap<String, ByteArray>()
    private val bookings = ConcurrentHashMap<String, MutableList<Map<String, Any?>>>()
    private val nextBookingId = AtomicLong(data["firstBookingId"].asLong)
    private val edits = AtomicLong()
    private var server: HttpServer? = null

    val requests: List<Recorded> get() = recorded.toList()

    /** The code SendOTPCode last sent to [telephone] (E.164), as the SMS would have carried it. */
    fun lastOtpCode(telephone: String): String? = otpCodes[telephone]

    /** The next [times] requests to [path] (as in [Recorded.path]) get HTTP 500. */
    fun failNext(path: String, times: Int = 1) {
        failures[apiPath(path)] = times
    }

    /**
     * Test hook: changes a preference as an edit on the server would: it is sent first in the list (a new one takes
     * [type]; the value is not checked), and lastModified moves on so the app downloads it again.
     */
    fun setPreference(name: String, value: Any, type: String? = null) {
        val old = data.getAsJsonArray("preferences").map { it.asJsonObject }
        val kind = type ?: old.first { it.str("name") == name }.str("type")
        val preferences = JsonArray().apply { add(gson.toJsonTree(mapOf("name" to name, "value" to value, "type" to kind))) }
        old.filter { it.str("name") != name }.forEach(preferences::add)
        data.add("preferences", preferences)
        data.addProperty("lastModified", isoFormat.format(Date(System.currentTimeMillis() + edits.incrementAndGet() * 1000)))
    }

    /** Test hook: the lowest app version CheckForceUpdate lets through, as set on the server. */
    fun setMinimumAppVersion(version: String) {
        data.addProperty("minimumAppVersion", version)
    }

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, "text/plain", e.toString().toByteArray())
            } finally {
                exchange.close()
            }
        }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    //####################################  HTTP  ####################################

    private fun apiPath(path: String) = path.removePrefix("/").removePrefix("TaxiProApi.svc/")

    private fun handle(exchange: HttpExchange) {
        // The path as sent: an encoded "/" (%2F) stays part of its segment, so it names no endpoint.
        val path = apiPath(exchange.requestURI.rawPath)
        val bytes = exchange.requestBody.readBytes()
        val body = runCatching { JsonParser.parseString(bytes.decodeToString()).asJsonObject }.getOrNull()
        recorded += Recorded(path, body)
        val failuresLeft = failures[path] ?: 0
        if (failuresLeft > 0) {
            failures[path] = failuresLeft - 1
            return send(exchange, 500, "text/plain", "Failure asked for by failNext".toByteArray())
        }
        val user = exchange.requestHeaders.getFirst("token")?.let { sessions[it] }
        if (path == "passengerprofile/image") return image(exchange, bytes, user)
        val reply = answer(path, body ?: JsonObject(), user) ?: return send(exchange, 404, "text/plain", "No endpoint $path".toByteArray())
        val name = if (path.startsWith("Route/")) "Route" else path.substringAfterLast('/')
        sendJson(exchange, mapOf("${name}Result" to envelope(reply)))
    }

    private fun envelope(reply: Reply) =
        mapOf("Status" to reply.status, "Message" to reply.message, "ErrorCode" to reply.errorCode, "Content" to reply.content)

    private fun sendJson(exchange: HttpExchange, json: Any) = send(exchange, 200, "application/json", gson.toJson(json).toByteArray())

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    /** Upload (POST, PNG body) or download (GET) of the signed-in passenger's picture. */
    private fun image(exchange: HttpExchange, bytes: ByteArray, user: JsonObject?) {
        val userId = user?.str("userId")
        if (exchange.requestMethod == "GET") {
            val image = userId?.let { images[it] }
            return if (image != null) send(exchange, 200, "image/png", image)
            else send(exchange, if (userId == null) 401 else 404, "text/plain", ByteArray(0))
        }
        val isPng = bytes.size > 8 && bytes.copyOf(8).contentEquals(PNG_SIGNATURE)
        val reply = when {
            userId == null -> error("Please sign in again")
            !isPng -> error("The picture is not a PNG image")
            else -> Reply(null).also { images[userId] = bytes }
        }
        sendJson(exchange, mapOf("imageResult" to envelope(reply)))
    }

    //####################################  endpoints  ####################################

    private fun answer(path: String, b: JsonObject, user: JsonObject?): Reply? = when (path) {
        "GetAppPreferences" -> {
            val lastModified = data.str("lastModified")
            val preferences = if (b.str("lastModified") == lastModified) JsonArray() else data["preferences"]
            Reply(mapOf("lastModified" to lastModified, "appDisabled" to data["appDisabled"].asBoolean, "preferences" to preferences))
        }
        "GetBlobPreference" -> data.getAsJsonObject("blobs").obj(b.str("name"))?.let { blob ->
            val base64 = blob.str("base64") ?: Base64.getEncoder().encodeToString(blob.str("text")!!.toByteArray())
            Reply(mapOf("name" to b.str("name"), "value" to base64))
        } ?: error("No blob preference named ${b.str("name")}")
        "GetMyProfile" -> profile(b, user)
        "Login" -> users.find { it.str("username") == b.str("username") && it.str("legacyPassword") == b.str("password") }
            ?.let { signIn(it) } ?: error("The user name or password is not correct.")
        "v2/Login" -> users.find { it.str("email").equals(b.str("email"), true) && it.str("password") == b.str("password") }
            ?.let { signIn(it) } ?: error("The email or password is not correct.")
        "OAuthLogin" -> users.find { b.str("oauthToken") != null && it.obj("oauth")?.str(b.str("oauthType")) == b.str("oauthToken") }
            ?.let { signIn(it) } ?: error("This ${b.str("oauthType")} account is not linked to a passenger.")
        "ConfirmTelephone" -> userByTelephone(b)?.let { Reply(mapOf("telephone" to it.str("telephone"))) }
            ?: error("No account uses this telephone number. Please sign up first.")
        "SendOTPCode" -> userByTelephone(b)?.let {
            val code = (1..6).map { random.nextInt(10) }.joinToString("")
            otpCodes[it.str("telephone")!!] = code
            Reply(mapOf("codeLength" to code.length))
        } ?: error("No account uses this telephone number.")
        "ConfirmOTPCode" -> userByTelephone(b)?.takeIf { b.str("code") != null && otpCodes[it.str("telephone")] == b.str("code") }?.let {
            otpCodes.remove(it.str("telephone"))
            signIn(it)
        } ?: error("The code is not correct.")
        "RegisterDeviceForNotifications" -> signedIn(user) {
            devices.getOrPut(it.str("userId")!!) { ConcurrentHashMap.newKeySet() }.add(b.str("deviceToken").orEmpty())
            Reply(true)
        }
        "UnRegisterDeviceForNotifications" -> signedIn(user) {
            if (devices[it.str("userId")]?.remove(b.str("deviceToken")) == true) Reply(true) else error("This device is not registered.")
        }
        "GetAppVehicleSpecifications" -> Reply(data.getAsJsonObject("capAccounts").get(b.str("capAccountId")) ?: JsonArray())
        "GetBookingVendor" -> offerError(b)
            ?: Reply(mapOf("vendorId" to vendor.str("id"), "vendorName" to vendor.str("name"), "isVendorLocal" to true))
        "SearchBestOfferPapp5" -> offerError(b) ?: quote(b, user)
        "AppConfirmOffer" -> signedIn(user) { offerError(b) ?: confirm(b, it) }
        "GetTravelPrograms" -> signedIn(user) { Reply(it["travelPrograms"]) }
        "ValidateTravelProgramQA" -> signedIn(user) {
            val program = it.getAsJsonArray("travelPrograms").map { p -> p.asJsonObject }.find { p -> p.str("id") == b.str("travelProgramId") }
            val question = program?.getAsJsonArray("questions")?.find { q -> q.asJsonObject.str("id") == b.str("questionId") }
            val accepted = it.obj("acceptedAnswers")?.getAsJsonArray(b.str("questionId"))?.map { a -> a.asString }.orEmpty()
            if (question == null) error("No such travel program question.")
            else Reply(accepted.any { a -> a.equals(b.str("answer")?.trim(), true) })
        }
        "GetPassengerCreditCard" -> signedIn(user) {
            paymentMethod(it, b)?.let { m -> Reply(mapOf("hasCreditCard" to (m.get("hasLinkedCard")?.asBoolean == true))) }
                ?: error("No such payment method.")
        }
        "Route/ExampleTaxisPremiumAppV3_0001_1/10001" -> {
            val km = routeKm(b.getAsJsonArray("waypoints").map { it.asJsonObject })
            Reply(mapOf("durationMins" to minutes(km), "distanceMetres" to (km * 1000).roundToLong().toDouble()))
        }
        "GetMyWallet" -> signedIn(user) { Reply(it["wallet"]) }
        "GetAppBookingListForUser" -> signedIn(user) { Reply(bookings[it.str("userId")].orEmpty()) }
        "AppGetAddressesByQuery" -> {
            val query = b.str("query").orEmpty().trim()
            val found = data.getAsJsonArray("addresses").map { it.asJsonObject }.filter { a ->
                query.isNotEmpty() && listOf("addressFirstLine", "addressSecondLine", "postcode").any { a.str(it)?.contains(query, true) == true }
            }
            val near = if (b.has("latitude") && b.has("longitude")) b else null
            Reply(if (near == null) found else found.sortedBy { km(near, it) })
        }
        else -> null
    }

    private fun error(message: String, errorCode: Int? = null) = Reply(null, "Error", message, errorCode)

    private fun signedIn(user: JsonObject?, block: (JsonObject) -> Reply) = if (user == null) error("Please sign in again.") else block(user)

    private fun signIn(user: JsonObject): Reply {
        val token = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        sessions[token] = user
        return Reply(mapOf("token" to token, "userId" to user.str("userId")))
    }

    private fun userByTelephone(b: JsonObject) = users.find { it.str("telephone") == b.str("telephone") }

    private fun paymentMethod(user: JsonObject, b: JsonObject) =
        user.getAsJsonArray("wallet").map { it.asJsonObject }.find { it.str("paymentMethodId") == b.str("paymentMethodId") }

    /** Without a (valid) token: Error, but Content.forceUpdate still answers CheckForceUpdate. */
    private fun profile(b: JsonObject, user: JsonObject?): Reply {
        val version = { v: String? -> v.orEmpty().split('.').map { it.toIntOrNull() ?: 0 } }
        val mine = version(b.str("appVersion"))
        val minimum = version(data.str("minimumAppVersion"))
        val forceUpdate = mine.zip(minimum).firstOrNull { (a, m) -> a != m }?.let { (a, m) -> a < m } ?: (mine.size < minimum.size)
        if (user == null) return Reply(mapOf("forceUpdate" to forceUpdate), "Error", "Please sign in again.")
        val telephone = user.str("telephone")?.let { PhoneNumberUtil.getInstance().parse(it, null).nationalNumber.toString() }
        return Reply(mapOf("userId" to user.str("userId"), "firstName" to user.str("firstName"), "lastName" to user.str("lastName"),
            "email" to user.str("email"), "telephone" to telephone, "countryId" to user.str("countryId"), "forceUpdate" to forceUpdate))
    }

    //####################################  offers  ####################################

    private fun stages(b: JsonObject) = listOf("pickupAddress", "via1Address", "via2Address", "destinationAddress").mapNotNull { b.obj(it) }

    /** Pickup outside the vendor's area: code 2; an unknown promotion code: code 40. */
    private fun offerError(b: JsonObject): Reply? {
        val pickup = b.obj("pickupAddress")
        val area = vendor.getAsJsonObject("area")
        val covered = pickup != null && pickup.num("latitude") in area.num("south")..area.num("north") &&
            pickup.num("longitude") in area.num("west")..area.num("east")
        return when {
            !covered -> error("Pickup is outside the area we cover.", 2)
            b.str("promoCode") != null && data.getAsJsonObject("promoCodes").get(b.str("promoCode")!!.uppercase()) == null ->
                error("Unknown promotion code ${b.str("promoCode")}.", 40)
            else -> null
        }
    }

    /**
     * Price = base + per km over the stages (promotion: percent off; a reward asked for covers it all when the balance does);
     * ETA from the depot to the pickup. A pre-booking paid by card or an external wallet is charged at the end of the journey.
     */
    private fun quote(b: JsonObject, user: JsonObject?): Reply {
        val vehicleFactor = tariff.getAsJsonObject("vehicleFactors").get(b.str("vehicleSpecificationId"))?.asDouble ?: 1.0
        val price = round2((tariff.num("base") + tariff.num("perKm") * routeKm(stages(b))) * vehicleFactor)
        val discount = b.str("promoCode")?.let { data.getAsJsonObject("promoCodes").get(it.uppercase())?.asDouble } ?: 0.0
        val loyalty = user?.get("loyaltyBalance")?.asDouble
        val rewardApplied = b["useReward"]?.asBoolean == true && loyalty != null && loyalty >= price
        val displayPrice = when {
            rewardApplied -> mapOf("price" to 0.0, "originalPrice" to price)
            discount > 0 -> mapOf("price" to round2(price * (100 - discount) / 100), "originalPrice" to price)
            else -> mapOf("price" to price)
        }
        val payAtEnd = b["asap"]?.asBoolean == false && b.str("paymentType") in setOf("CARD", "GOOGLE_PAY", "PAYPAL", "APPLE_PAY")
        return Reply(mapOf("displayPrice" to displayPrice, "currency" to tariff.str("currency"), "isFixedPrice" to true,
            "isPayAtEnd" to payAtEnd, "hasLoyalty" to rewardApplied, "loyaltyBalance" to loyalty, "vendorMessage" to vendor.str("message"),
            "displayETA" to minutes(km(vendor.getAsJsonObject("depot"), b.obj("pickupAddress")!!))))
    }

    /** Books the quote: the wallet's payment method must exist and a card charged now needs its CV2. */
    private fun confirm(b: JsonObject, user: JsonObject): Reply {
        val method = paymentMethod(user, b) ?: return error("No such payment method.")
        @Suppress("UNCHECKED_CAST") val quote = quote(b, user).content as Map<String, Any?>
        val cv2Length = if (quote["isPayAtEnd"] == true) 0 else method["cV2Length"].asInt
        if (cv2Length > 0 && b.str("cv2")?.let { it.length == cv2Length && it.all(Char::isDigit) } != true) {
            return error("The card security code is not correct.", 60)
        }
        val id = nextBookingId.getAndIncrement()
        val asap = b["asap"]?.asBoolean != false
        val now = isoFormat.format(Date())
        val address = { key: String ->
            b.obj(key)?.let { mapOf("addressFirstLine" to it.str("address"), "latitude" to it.num("latitude"), "longitude" to it.num("longitude")) }
        }
        val payment = mapOf("paymentType" to method.str("paymentType"), "offerPaymentExpectation" to mapOf("isPayAtEnd" to quote["isPayAtEnd"]))
        val booking = mapOf("BookingId" to id, "BookingReference" to "RH$id", "Status" to "Confirmed", "BookingType" to if (asap) 1 else 4,
            "PickUpASAP" to asap, "utcPickUpDate" to (b.str("pickupDate") ?: now), "utcBookingDate" to now,
            "FromAddress" to address("pickupAddress"), "Via1Address" to address("via1Address"), "Via2Address" to address("via2Address"),
            "ToAddress" to address("destinationAddress"), "DisplayPrice" to quote["displayPrice"], "Currency" to quote["currency"],
            "PaymentType" to PAYMENT_TYPES.indexOf(method.str("paymentType")), "PaymentMethod" to payment,
            "CabExchangeVendorId" to vendor.str("id"), "VendorName" to vendor.str("name"), "HasPromo" to (b.str("promoCode") != null))
        bookings.getOrPut(user.str("userId")!!) { CopyOnWriteArrayList() }.add(booking)
        return Reply(mapOf("bookingId" to id, "bookingReference" to "RH$id", "status" to "Confirmed",
            "displayPrice" to quote["displayPrice"], "currency" to quote["currency"]))
    }

    private fun routeKm(points: List<JsonObject>) = points.zipWithNext { a, b -> km(a, b) }.sum()

    private fun minutes(km: Double) = ceil(km / tariff.num("speedKmh") * 60).toLong().coerceAtLeast(1)

    /** Haversine distance in km between two objects with latitude and longitude. */
    private fun km(a: JsonObject, b: JsonObject): Double {
        val (lat1, lat2) = Math.toRadians(a.num("latitude")) to Math.toRadians(b.num("latitude"))
        val dLon = Math.toRadians(b.num("longitude") - a.num("longitude"))
        val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLon / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(h))
    }

    private fun round2(value: Double) = Math.round(value * 100) / 100.0

    private fun JsonObject.str(key: String?): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.num(key: String) = get(key).asDouble
    private fun JsonObject.obj(key: String?): JsonObject? = get(key)?.takeIf(JsonElement::isJsonObject)?.asJsonObject

    companion object {
        private val PNG_SIGNATURE = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)
        private val PAYMENT_TYPES = listOf("INVALID", "CASH", "CARD", "ACCOUNT", "TRAVEL_ACCOUNT", "GOOGLE_PAY", "PAYPAL", "APPLE_PAY")
        private val isoFormat get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }
}

/** Runs the stand-in on the port given as the first argument (0 or none: a free one) until the process is stopped. */
fun main(args: Array<String>) {
    val port = BookingServer().start(args.firstOrNull()?.toInt() ?: 0)
    println("Booking API stand-in on http://127.0.0.1:$port")
    Thread.currentThread().join()
}

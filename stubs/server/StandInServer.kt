// Stand-in for the app's server, which can't be had here. It answers the two calls of the app's
// Retrofit services from what they send: a panchangam worked out roughly from the date (a mean moon
// and sun, not a real panchangam), and the widget flags of each device. It also serves the app's
// placeholder moon and paksha images. It listens on a loopback port; 0 takes a free one.
package server

import com.dortetix.vaidikavignanam.Festival
import com.dortetix.vaidikavignanam.FullPanchangaData
import com.dortetix.vaidikavignanam.LongPanchangaData
import com.dortetix.vaidikavignanam.PanchangaDate
import com.dortetix.vaidikavignanam.PanchangamData
import com.dortetix.vaidikavignanam.PanchangamResponse
import com.dortetix.vaidikavignanam.PanchangamResults
import com.dortetix.vaidikavignanam.ShortPanchangaData
import com.dortetix.vaidikavignanam.UserApiResponse
import com.dortetix.vaidikavignanam.UserDataBody
import com.dortetix.vaidikavignanam.WidgetsData
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.floor

class StandInServer(private val imageDir: File, port: Int = 0) {
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val gson = Gson()

    /** Each device's widget flags ("ActiveWidget1" to "ActiveWidget7"), as its updates sent them. */
    val devices = ConcurrentHashMap<String, MutableMap<String, Boolean>>()

    val baseUrl get() = "http://localhost:${http.address.port}/"

    init {
        http.createContext("/panchangam-widgets-new") { exchange ->
            val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val date = query["date"]
            val language = query["language"]
            val city = query["city"]
            if (date.isNullOrBlank() || language.isNullOrBlank() || city.isNullOrBlank()) {
                send(exchange, 200, mapOf("success" to false, "message" to "date, language and city are required"))
            } else {
                send(exchange, 200, panchangam(LocalDate.parse(date), language, city))
            }
        }
        http.createContext("/user/update-widget-data") { exchange ->
            val body = gson.fromJson(exchange.requestBody.reader(), UserDataBody::class.java)
            val deviceId: String? = body?.WidgetDeviceId
            if (deviceId.isNullOrBlank()) {
                send(exchange, 400, UserApiResponse("WidgetDeviceId is required"))
            } else {
                val flags = listOf(body.ActiveWidget1, body.ActiveWidget2, body.ActiveWidget3, body.ActiveWidget4,
                    body.ActiveWidget5, body.ActiveWidget6, body.ActiveWidget7)
                val device = devices.getOrPut(deviceId) { ConcurrentHashMap() }
                flags.forEachIndexed { i, flag -> if (flag != null) device["ActiveWidget${i + 1}"] = flag }
                send(exchange, 200, UserApiResponse("Widget data of $deviceId updated"))
            }
        }
        http.createContext("/images/") { exchange ->
            val file = File(imageDir, exchange.requestURI.path.substringAfterLast("/"))
            if (file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun send(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun panchangam(date: LocalDate, language: String, city: String): PanchangamResponse {
        val day = Day(date)
        val cityName = "City $city"
        val nakshatra = NAKSHATRAS[floor(day.moonLongitude / (360.0 / 27)).toInt()]
        val widgetsData = WidgetsData(
            "moon${day.tithi}", "${baseUrl}images/moon${day.tithi}.png", "Panchangam ($language)",
            // Sunrise and sunset are not worked out by this stand-in.
            FullPanchangaData(day.vara, day.masa, day.tithiName, nakshatra, "", ""),
            LongPanchangaData("${day.masa} masa, ${day.tithiName}", "${day.vara}, $nakshatra"),
            ShortPanchangaData(day.masa, day.tithiName, day.vara, nakshatra),
            "Sankalpam ($language)", "${day.masa} masa, ${day.tithiName}",
            "${day.masa} masa, ${day.paksha} paksha, ${day.tithiName} tithi, ${day.vara}, $nakshatra nakshatra, in $cityName"
        )
        // The day before, the day itself and the next Ekadashi, so that every festival label shows.
        var ekadashi = date.plusDays(1)
        while (Day(ekadashi).tithi % 15 != 11) ekadashi = ekadashi.plusDays(1)
        val festivals = listOf(date.minusDays(1), date, ekadashi).map { festivalDate ->
            val name = Day(festivalDate).tithiName
            Festival(festivalDate.toString(), festivalDate.toString(), name, name, "$name in $cityName", "$name vrata",
                "", "", "vrata", 0)
        }
        val results = PanchangamResults(
            date.toString(), date.format(DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.ENGLISH)), cityName,
            PanchangaDate("${(day.tithi - 1) % 15 + 1}", day.paksha,
                "${baseUrl}images/${if (day.tithi <= 15) "sukla" else "gaura"}.png", day.masa, day.vara),
            widgetsData, festivals
        )
        return PanchangamResponse(true, PanchangamData(200, "OK", true, date.toString(), results))
    }

    /** A day's tithi, paksha, vara and masa from a mean moon and sun at noon. */
    private class Day(date: LocalDate) {
        private val days = date.toEpochDay() + 0.5 - NEW_MOON_EPOCH_DAY
        private val moonAge = days.mod(SYNODIC_MONTH)
        private val sunLongitude = (date.dayOfYear - 104) * 360.0 / 365.25 // 0 at Mesha sankranti

        /** 1 to 30: 1 to 15 in the bright half, 16 to 30 in the dark half. */
        val tithi = floor(moonAge / SYNODIC_MONTH * 30).toInt() + 1
        val paksha = if (tithi <= 15) "Sukla" else "Krishna"
        val tithiName = "$paksha " + if (tithi == 30) "Amavasya" else TITHIS[(tithi - 1) % 15]
        val vara = VARAS[date.dayOfWeek.value % 7]
        val moonLongitude = (sunLongitude + moonAge * 360.0 / SYNODIC_MONTH).mod(360.0)

        // A lunar month is named after the sign that the sun is in at the new moon that opens it.
        val masa = MASAS[(floor((sunLongitude - moonAge * 360.0 / 365.25).mod(360.0) / 30).toInt() + 1) % 12]
    }

    private companion object {
        const val SYNODIC_MONTH = 29.530588853
        val NEW_MOON_EPOCH_DAY = LocalDate.of(2000, 1, 6).toEpochDay() + 18.23 / 24
        val TITHIS = listOf("Pratipada", "Dwitiya", "Tritiya", "Chaturthi", "Panchami", "Shashthi", "Saptami",
            "Ashtami", "Navami", "Dashami", "Ekadashi", "Dwadashi", "Trayodashi", "Chaturdashi", "Purnima")
        val VARAS = listOf("Ravivara", "Somavara", "Mangalavara", "Budhavara", "Guruvara", "Shukravara", "Shanivara")
        val MASAS = listOf("Chaitra", "Vaishakha", "Jyeshtha", "Ashadha", "Shravana", "Bhadrapada", "Ashvina",
            "Kartika", "Margashirsha", "Pausha", "Magha", "Phalguna")
        val NAKSHATRAS = listOf("Ashwini", "Bharani", "Krittika", "Rohini", "Mrigashira", "Ardra", "Punarvasu",
            "Pushya", "Ashlesha", "Magha", "Purva Phalguni", "Uttara Phalguni", "Hasta", "Chitra", "Swati", "Vishakha",
            "Anuradha", "Jyeshtha", "Mula", "Purva Ashadha", "Uttara Ashadha", "Shravana", "Dhanishta", "Shatabhisha",
            "Purva Bhadrapada", "Uttara Bhadrapada", "Revati")
    }
}

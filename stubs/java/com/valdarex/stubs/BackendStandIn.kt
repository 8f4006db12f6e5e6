// Stand-in for the Valdarex app's backend server, which can't be had: a small working replacement written from
// ApiClient's calls. It serves the same routes on http://127.0.0.1:8787/ in-process (the JDK's HttpServer on daemon
// threads) and works on its own data file, backend-data.json (Tel Aviv restaurants with offers and menus per provider,
// known addresses, saved orders): each request is filtered, scored, matched or compared there. Sessions and
// preferences are kept in memory. Only for the tests and the README's start command.
package com.valdarex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.valdarex.app.data.AndroidAuthRequest
import com.valdarex.app.data.AndroidAuthResponse
import com.valdarex.app.data.AndroidAuthUser
import com.valdarex.app.data.AutocompleteResponseDto
import com.valdarex.app.data.AutocompleteSuggestionDto
import com.valdarex.app.data.DishMatchDetailDto
import com.valdarex.app.data.DishMatchRequest
import com.valdarex.app.data.DishMatchResponse
import com.valdarex.app.data.DishMatchResultDto
import com.valdarex.app.data.MenuCompareResponse
import com.valdarex.app.data.MenuCompareRowDto
import com.valdarex.app.data.MenuItemDetailDto
import com.valdarex.app.data.OrdersResponse
import com.valdarex.app.data.PreferencesResponse
import com.valdarex.app.data.ProviderInfoDto
import com.valdarex.app.data.ProviderOfferDto
import com.valdarex.app.data.RecommendationResultDto
import com.valdarex.app.data.RecommendationsRequest
import com.valdarex.app.data.RecommendationsResponse
import com.valdarex.app.data.SavedOrderDto
import com.valdarex.app.data.UserPreferencesDto
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Each /api/ request is routed by method and path to a handler that decodes the JSON body, works
 * on the lazily loaded backend-data.json, and encodes the reply. An HttpError becomes its own
 * status code, and kotlinx.serialization's IllegalArgumentException becomes a 400; both are sent
 * as plain text. signIn fills the in-memory token-to-user map that user() reads from the
 * Authorization header, and preferences are stored per user id from that map. start() must run
 * before any request, and it binds the loopback port only once; a later call, or a port that is
 * already bound, counts as running.
 */
object BackendStandIn {
    private const val PORT = 8787
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
    private val data: Data by lazy {
        json.decodeFromString(Data.serializer(), BackendStandIn::class.java.getResource("/backend-data.json")!!.readText())
    }
    private val sessions = ConcurrentHashMap<String, AndroidAuthUser>()
    private val preferences = ConcurrentHashMap<String, UserPreferencesDto>()
    private var started = false

    /** Starts the server once; a port already bound (by another Robolectric sandbox in this JVM) counts as running. */
    @Synchronized
    fun start() {
        if (started) return
        val server = try {
            HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0)
        } catch (_: BindException) {
            started = true
            return
        }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        server.createContext("/api/", ::handle)
        // The dispatcher thread inherits daemon status from the thread that starts the server.
        Thread { server.start() }.apply { isDaemon = true; start(); join() }
        started = true
    }

    private class HttpError(val code: Int, message: String) : RuntimeException(message)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/")
        val method = exchange.requestMethod
        val (code, body) = try {
            200 to when {
                method == "POST" && path == "recommendations" ->
                    encode(RecommendationsResponse.serializer(), recommendations(read(exchange, RecommendationsRequest.serializer())))
                method == "POST" && path == "dish-match" ->
                    encode(DishMatchResponse.serializer(), dishMatch(read(exchange, DishMatchRequest.serializer())))
                method == "GET" && path == "places/autocomplete" ->
                    encode(AutocompleteResponseDto.serializer(), autocomplete(query(exchange)["input"].orEmpty()))
                method == "GET" && path.startsWith("restaurants/") && path.endsWith("/menu-compare") ->
                    encode(MenuCompareResponse.serializer(), menuCompare(path.removePrefix("restaurants/").removeSuffix("/menu-compare")))
                method == "POST" && path == "auth/android" ->
                    encode(AndroidAuthResponse.serializer(), signIn(read(exchange, AndroidAuthRequest.serializer())))
                method == "GET" && path == "preferences" ->
                    encode(PreferencesResponse.serializer(), PreferencesResponse(preferences[user(exchange).id]))
                method == "PUT" && path == "preferences" -> {
                    val id = user(exchange).id
                    preferences[id] = read(exchange, UserPreferencesDto.serializer())
                    encode(PreferencesResponse.serializer(), PreferencesResponse(preferences[id]))
                }
                method == "GET" && path == "orders" -> encode(OrdersResponse.serializer(), OrdersResponse(orders(user(exchange))))
                else -> throw HttpError(404, "No route for $method /api/$path")
            }
        } catch (e: HttpError) {
            e.code to e.message.orEmpty()
        } catch (e: IllegalArgumentException) { // kotlinx.serialization's errors for a malformed body
            400 to "Bad request: ${e.message}"
        }
        val bytes = body.toByteArray()
        val type = if (code == 200) "application/json" else "text/plain"
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun <T> read(exchange: HttpExchange, serializer: KSerializer<T>): T =
        json.decodeFromString(serializer, exchange.requestBody.readBytes().decodeToString())

    private fun <T> encode(serializer: KSerializer<T>, value: T): String = json.encodeToString(serializer, value)

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun user(exchange: HttpExchange): AndroidAuthUser =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { sessions[it] }
            ?: throw HttpError(401, "Sign in required")

    // --- recommendations ---------------------------------------------------------------------------------------------

    private fun recommendations(request: RecommendationsRequest): RecommendationsResponse {
        val filters = request.filters
        val words = words(request.prompt)
        val here = request.location?.city?.let { typed -> data.addresses.firstOrNull { typed.contains(it.street, ignoreCase = true) } }
        val results = data.restaurants.mapNotNull { r ->
            val offers = r.providers.values
            val haystack = words(r.name) + r.cuisines.flatMap { words(it) + data.cuisineWords[it].orEmpty() } +
                offers.flatMap { o -> o.menu.flatMap { words(it.title) } }
            val strength = if (words.isEmpty()) 1.0 else words.count { matches(it, haystack) }.toDouble() / words.size
            val fits = strength > 0 &&
                (filters.cuisines.isEmpty() || filters.cuisines.any { c -> r.cuisines.any { it.equals(c, ignoreCase = true) } }) &&
                filters.dietaryLimits.all { d -> r.dietary.any { it.equals(d, ignoreCase = true) } } &&
                (filters.budgetMaxCents == null || offers.any { (it.priceCents ?: Int.MAX_VALUE) <= filters.budgetMaxCents!! }) &&
                (filters.maxDeliveryMinutes == null || offers.any { (it.etaMin ?: Int.MAX_VALUE) <= filters.maxDeliveryMinutes!! }) &&
                when (filters.deliveryMode.uppercase()) {
                    "DELIVERY" -> r.delivery
                    "PICKUP" -> r.pickup
                    else -> r.delivery || r.pickup
                }
            if (!fits) return@mapNotNull null
            RecommendationResultDto(
                id = r.id,
                restaurantName = r.name,
                address = "${r.address}, ${r.city}",
                googleRating = r.rating,
                distanceKm = here?.let { (km(it.lat, it.lng, r.lat, r.lng) * 10).roundToInt() / 10.0 },
                score = (r.rating / 5 * 70 + strength * 30).roundToInt().coerceIn(0, 100),
                cuisineTags = r.cuisines,
                dietaryTags = r.dietary,
                offers = r.providers.map { (provider, o) ->
                    ProviderOfferDto(
                        provider = provider, title = r.name, priceCents = o.priceCents, deliveryFeeCents = o.deliveryFeeCents,
                        etaMin = o.etaMin, orderUrl = o.orderUrl, dietaryTags = r.dietary, cuisineTags = r.cuisines,
                    )
                },
                openNow = openNow(r, ZonedDateTime.now(ZoneId.of("Asia/Jerusalem"))),
                weekdayDescriptions = weekdays(r, request.language),
            )
        }.sortedByDescending { it.score }
        if (!request.pickForMe) return RecommendationsResponse(results)
        // One pick: the best open one, or the best one when nothing is open.
        return RecommendationsResponse(listOfNotNull(results.firstOrNull { it.openNow == true } ?: results.firstOrNull()))
    }

    private fun words(text: String): List<String> = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length >= 2 }

    // "burgers" matches "burger" and "pizz" matches "pizza"; a two-letter word only matches itself.
    private fun matches(word: String, haystack: List<String>): Boolean =
        haystack.any { it == word || (word.length >= 3 && it.contains(word)) || (it.length >= 3 && word.contains(it)) }

    private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val rad = Math.PI / 180
        val a = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).pow(2)
        return 2 * 6371 * asin(sqrt(a))
    }

    // Hours are "HH:MM-HH:MM" per weekday; a closing time at or before the opening time runs past midnight.
    private fun minutes(hhmm: String) = hhmm.substringBefore(':').toInt() * 60 + hhmm.substringAfter(':').toInt()

    private fun openNow(r: Restaurant, now: ZonedDateTime): Boolean {
        val minute = now.hour * 60 + now.minute
        val today = r.hours[now.dayOfWeek.name]?.split('-')?.map(::minutes)
        val yesterday = r.hours[now.dayOfWeek.minus(1).name]?.split('-')?.map(::minutes)
        val openToday = today != null && minute >= today[0] && (today[1] <= today[0] || minute < today[1])
        return openToday || (yesterday != null && yesterday[1] <= yesterday[0] && minute < yesterday[1])
    }

    private val dayNamesHe = listOf("יום שני", "יום שלישי", "יום רביעי", "יום חמישי", "יום שישי", "שבת", "יום ראשון")

    private fun weekdays(r: Restaurant, language: String): List<String> = DayOfWeek.values().map { day ->
        val name = if (language == "he") dayNamesHe[day.ordinal] else day.name.lowercase().replaceFirstChar { it.uppercase() }
        val hours = r.hours[day.name]?.replace("-", "–") ?: if (language == "he") "סגור" else "Closed"
        "$name: $hours"
    }

    // --- autocomplete ------------------------------------------------------------------------------------------------

    private fun autocomplete(input: String): AutocompleteResponseDto {
        if (input.isBlank()) return AutocompleteResponseDto()
        return AutocompleteResponseDto(
            data.addresses.filter { "${it.street}, ${it.city}".contains(input.trim(), ignoreCase = true) }
                .map { AutocompleteSuggestionDto("${it.street}, ${it.city}", it.id, it.street, it.city) },
        )
    }

    // --- dish match and menu comparison ------------------------------------------------------------------------------

    private fun restaurant(name: String) = data.restaurants.firstOrNull { it.name.equals(name.trim(), ignoreCase = true) }

    private fun providerInfo(r: Restaurant?, provider: String): ProviderInfoDto {
        val p = r?.providers?.get(provider)
        val search = data.searchUrls[provider]?.let { it + URLEncoder.encode(r?.name.orEmpty(), "UTF-8") }
        return ProviderInfoDto(if (p == null) "not_found" else "ok", p?.orderUrl, search, p?.menu?.size ?: 0)
    }

    private fun dishMatch(request: DishMatchRequest): DishMatchResponse {
        val r = restaurant(request.restaurantName)
        val query = words(request.dishQuery)
        val providers = request.offers.map { it.provider.uppercase() }.distinct()
        // Per provider, the menu item whose title best matches the query: a title word equal to a query word counts
        // twice, a partial match once.
        val best = providers.mapNotNull { provider ->
            r?.providers?.get(provider)?.menu.orEmpty()
                .map { item -> words(item.title).let { title -> item to query.count { matches(it, title) } + query.count { it in title } } }
                .filter { it.second > 0 }
                .maxByOrNull { it.second }
                ?.let { (item, hits) -> Triple(provider, item, hits) }
        }
        val match = if (best.isEmpty()) null else DishMatchResultDto(
            dishTitle = best.maxBy { it.third }.second.title,
            cheapestProvider = best.minBy { it.second.priceCents }.first,
            details = best.associate { (provider, item) -> provider to DishMatchDetailDto(item.title, item.priceCents) },
        )
        return DishMatchResponse(match, providers.associateWith { providerInfo(r, it) })
    }

    // Titles match across providers when they hold the same words in any order and case.
    private fun normalise(title: String) = words(title).sorted().joinToString(" ")

    private fun menuCompare(id: String): MenuCompareResponse {
        val r = data.restaurants.firstOrNull { it.id == id } ?: throw HttpError(404, "Unknown restaurant $id")
        val groups = r.providers.flatMap { (provider, o) -> o.menu.map { provider to it } }.groupBy { normalise(it.second.title) }
        val shared = groups.filterValues { g -> g.map { it.first }.distinct().size >= 2 }
        val rows = shared.values.map { g ->
            MenuCompareRowDto(
                anchorTitle = g.first().second.title,
                prices = g.associate { (provider, item) -> provider to item.priceCents / 100 }, // whole shekels, as the app shows them
                details = g.associate { it },
                cheapestProvider = g.minBy { it.second.priceCents }.first,
            )
        }
        val unmatched = r.providers.mapValues { (_, o) -> o.menu.filter { normalise(it.title) !in shared } }
        return MenuCompareResponse(rows, unmatched, r.providers.keys.associateWith { providerInfo(r, it) })
    }

    // --- sign-in and orders ------------------------------------------------------------------------------------------

    private fun signIn(request: AndroidAuthRequest): AndroidAuthResponse {
        val parts = request.idToken.split('.')
        val claims = parts.takeIf { it.size == 3 }?.let {
            runCatching { json.parseToJsonElement(Base64.getUrlDecoder().decode(it[1]).decodeToString()).jsonObject }.getOrNull()
        } ?: throw HttpError(401, "Malformed ID token")
        fun claim(key: String) = claims[key]?.jsonPrimitive?.contentOrNull
        // Only the issuer and the email_verified claim are checked here. Google's ID-token
        // verification also checks the signature, audience and expiry, and those checks are
        // absent, so the unsigned tokens built by GoogleSignInStandIn are accepted.
        if (claim("iss") !in setOf("https://accounts.google.com", "accounts.google.com")) throw HttpError(401, "Wrong token issuer")
        if (claims["email_verified"]?.jsonPrimitive?.booleanOrNull != true) throw HttpError(401, "Email not verified")
        val user = AndroidAuthUser(claim("sub") ?: throw HttpError(401, "Malformed ID token"), claim("email"), claim("name"), claim("picture"))
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return AndroidAuthResponse(token, Instant.now().plus(30, ChronoUnit.DAYS).toString(), user)
    }

    private fun orders(user: AndroidAuthUser): List<SavedOrderDto> =
        data.orders.entries.firstOrNull { it.key.equals(user.email, ignoreCase = true) }?.value.orEmpty()

    // --- the data file -----------------------------------------------------------------------------------------------

    @Serializable
    private class Data(
        val searchUrls: Map<String, String> = emptyMap(),
        val cuisineWords: Map<String, List<String>> = emptyMap(),
        val restaurants: List<Restaurant>,
        val addresses: List<Address>,
        val orders: Map<String, List<SavedOrderDto>> = emptyMap(),
    )

    @Serializable
    private class Restaurant(
        val id: String,
        val name: String,
        val address: String,
        val city: String,
        val lat: Double,
        val lng: Double,
        val cuisines: List<String>,
        val dietary: List<String>,
        val rating: Double,
        val delivery: Boolean,
        val pickup: Boolean,
        val hours: Map<String, String>,
        val providers: Map<String, Provider>,
    )

    @Serializable
    private class Provider(
        val priceCents: Int? = null,
        val deliveryFeeCents: Int? = null,
        val etaMin: Int? = null,
        val orderUrl: String? = null,
        val menu: List<MenuItemDetailDto> = emptyList(),
    )

    @Serializable
    private class Address(val id: String, val street: String, val city: String, val lat: Double, val lng: Double)
}

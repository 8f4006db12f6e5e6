/*
 * Tests ResultsViewModel alone, with an ApiClient pointed at a local HttpServer on an ephemeral
 * port. Each test instance starts its own server, and @After stops it. Any /api/ path ending in
 * dish-match gets a fixed Margherita match, or 500 when the body mentions Broken. Every other path
 * gets the results JSON the test sets. dishRequests counts dish-match calls, failed ones included,
 * and await polls a condition while draining the main looper.
 */
package com.valdarex.app.ui.results

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.valdarex.app.ValdarexApp
import com.valdarex.app.data.ApiClient
import com.valdarex.app.data.ProviderOfferDto
import com.valdarex.app.data.RecommendationResultDto
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Rules of ResultsViewModel against a scripted backend: ranking and when a dish match is asked for. */
@RunWith(RobolectricTestRunner::class)
class ResultsViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<ValdarexApp>()
    private val dishRequests = AtomicInteger()
    /**
     * Raw JSON array placed in each non-dish-match response; tests set it before searching.
     */
    private var results = "[]"
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/api/") { ex ->
            val request = ex.requestBody.readBytes().decodeToString()
            val (code, body) = if (!ex.requestURI.path.endsWith("dish-match")) {
                200 to """{"results":$results}"""
            } else {
                dishRequests.incrementAndGet()
                if ("Broken" in request) 500 to "down" else 200 to """{"match":{"dishTitle":"Margherita"}}"""
            }
            ex.sendResponseHeaders(code, body.toByteArray().size.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
    }

    private fun model(prompt: String) =
        ResultsViewModel(ApiClient(app.sessionStore, "http://127.0.0.1:${server.address.port}/"), app.sessionStore, prompt, "")

    /**
     * Checks every 10 ms, runs due main-looper tasks between checks, and throws
     * IllegalStateException after 10 s.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Before
    fun resetStore() = runBlocking {
        app.sessionStore.setLanguage("en")
        app.sessionStore.setDietary(emptySet())
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun ranksPricedDeliveryFirstThenOpenThenScoreThenDistance() {
        // Builds one result's JSON. A null open or km is written as JSON null, and each result
        // defaults to a single priced Wolt offer.
        fun r(id: String, score: Int = 50, open: Boolean? = true, km: Double? = null,
              offers: String = """[{"provider":"WOLT","priceCents":4500}]""") =
            """{"id":"$id","restaurantName":"$id","score":$score,"openNow":$open,"distanceKm":$km,"offers":$offers}"""
        results = listOf(
            r("showroom", 100, offers = """[{"provider":"PICKUP_ONLY","priceCents":900,"orderUrl":"u"}]"""),
            r("linkOnly", 99, offers = """[{"provider":"wolt","orderUrl":"u"}]"""),
            r("closed", 90, open = false), r("far", km = 2.0), r("noDistance"), r("near", km = 1.0),
            r("unknownHours", 60, open = null), r("best", 80),
        ).joinToString(",", "[", "]")
        val vm = model("pizza place")
        vm.search()
        await { vm.state.value is ResultsUiState.Loaded }
        // Worked order: best (80) and unknownHours (60) lead, because unknown hours are not
        // counted as closed. near, far and noDistance tie at 50 and go by distance, with no
        // distance last. closed follows despite its score of 90. linkOnly has only a link, and
        // showroom a price on a non-delivery provider, so both come last despite the top scores.
        assertEquals(
            listOf("best", "unknownHours", "near", "far", "noDistance", "closed", "linkOnly", "showroom"),
            (vm.state.value as ResultsUiState.Loaded).results.map { it.id },
        )
    }

    @Test
    fun dishMatchNeedsDishPromptAndTwoLinksAndRetriesAfterFailure() {
        // Both offers carry order links on delivery providers, one with its provider name in lower
        // case.
        val links = listOf(ProviderOfferDto("WOLT", orderUrl = "https://w"), ProviderOfferDto("tenbis", orderUrl = "https://t"))
        val place = RecommendationResultDto("r1", "Pizza Romano", offers = links)
        // A chip label, a chip key and a single character are not dishes.
        listOf("Pizza", "burger", "x").forEach { prompt ->
            model(prompt).apply { maybeMatchDish(place) }.also { assertTrue(it.dishMatches.value.isEmpty()) }
        }
        val vm = model("margherita")
        // One order link plus a link on a non-delivery provider and an offer without a link: not matched.
        vm.maybeMatchDish(place.copy(offers = listOf(links[0], ProviderOfferDto("OTHER", orderUrl = "https://o"), ProviderOfferDto("MISHLOHA"))))
        assertTrue(vm.dishMatches.value.isEmpty())
        // A second call while the first is in flight sends nothing.
        vm.maybeMatchDish(place)
        vm.maybeMatchDish(place)
        // The key appears at once with no value while the request runs; the await below waits for
        // the value.
        assertTrue(vm.dishMatches.value.containsKey("r1"))
        await { vm.dishMatches.value["r1"] != null }
        assertEquals("Margherita", vm.dishMatches.value["r1"]!!.dishTitle)
        assertEquals(1, dishRequests.get())
        // A failed match is dropped, so the next call asks again.
        val broken = place.copy(id = "r2", restaurantName = "Broken")
        vm.maybeMatchDish(broken)
        await { "r2" !in vm.dishMatches.value }
        vm.maybeMatchDish(broken)
        // One call for r1 plus two for r2, the failed one included, makes three.
        await { dishRequests.get() == 3 }
    }
}

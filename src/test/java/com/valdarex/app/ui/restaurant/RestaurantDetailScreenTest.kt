package com.valdarex.app.ui.restaurant

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.sun.net.httpserver.HttpServer
import com.valdarex.app.MainActivity
import com.valdarex.app.ValdarexApp
import com.valdarex.app.data.ApiClient
import com.valdarex.app.ui.auth.search
import com.valdarex.app.ui.auth.startState
import com.valdarex.stubs.BackendStandIn
import java.net.InetSocketAddress
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 5 job 6: a result card opens the restaurant, with its Missing and Error states. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RestaurantDetailScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as ValdarexApp

    @Before
    fun setUp() {
        BackendStandIn.start()
        startState()
    }

    /**
     * Polls the semantics tree for up to 10 s. Unlike the results-screen test, it never advances
     * the main looper's clock.
     */
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Searches "pizza" from home and taps the Pizza Romano card. */
    private fun openPizzaRomano(beforeTap: () -> Unit = {}) {
        rule.search("pizza", "Pizza Romano")
        beforeTap()
        // Matching the name and the italian tag together picks the card itself, not some other
        // node that shows only the name.
        rule.onNode(hasText("Pizza Romano") and hasText("italian")).performClick()
    }

    /**
     * The new client shares the app's session store, so only the base URL differs.
     */
    private fun useBackend(url: String) = ValdarexApp::class.java.getDeclaredField("api")
        .apply { isAccessible = true }.set(app, ApiClient(app.sessionStore, url))

    /**
     * Scrolls the single scrollable container until a node matching matcher is composed. The test
     * fails when no such node exists.
     */
    private fun scrollTo(text: String, matcher: SemanticsMatcher = hasText(text)) =
        rule.onNode(hasScrollAction()).performScrollToNode(matcher)

    @Test
    fun cardOpensHeaderProvidersSelectorComparisonAndUnmatchedItems() {
        openPizzaRomano()
        waitFor("Opening hours")
        rule.onNodeWithText("Dizengoff 120, Tel Aviv").assertExists()
        rule.waitUntil { rule.onAllNodes(hasText("Open now") or hasText("Closed")).fetchSemanticsNodes().isNotEmpty() }
        scrollTo("Prices as listed by each provider; they may change.")
        rule.onNode(hasText("Mishloha") and hasText("Cheapest")).assertExists()
        // Rows of dishes sold by two or more providers, whatever their titles' word order.
        scrollTo("Margherita Pizza")
        scrollTo("Garlic Bread")
        // The first provider is selected: its dishes that no other provider sells follow.
        scrollTo("Only on Wolt")
        scrollTo("Tiramisu")
        scrollTo("Mishloha", hasText("Mishloha") and isSelectable())
        rule.onNode(hasText("Mishloha") and isSelectable()).performClick()
        scrollTo("Only on Mishloha")
        scrollTo("Caesar Salad")
    }

    @Test
    fun uncachedIdShowsMissingMessage() {
        // The results are already on screen when the cache is emptied, so only the detail screen's
        // lookup of the tapped id finds nothing.
        openPizzaRomano(beforeTap = { app.resultCache.clear() })
        waitFor("Restaurant not found", substring = true)
    }

    @Test
    fun rowsWithTheSameTitleAndPricesBothShow() {
        val row = """{"anchorTitle":"Cola","prices":{"WOLT":10,"TENBIS":10}}"""
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Every path gets the same body: two rows identical in title and prices. Both must
            // render for the count below to be 2.
            createContext("/") { ex -> """{"rows":[$row,$row]}""".toByteArray().let { ex.sendResponseHeaders(200, it.size.toLong()); ex.responseBody.use { out -> out.write(it) } } }
            start()
        }
        openPizzaRomano(beforeTap = { useBackend("http://127.0.0.1:${server.address.port}/") })
        waitFor("Opening hours")
        scrollTo("Cola")
        rule.onAllNodesWithText("Cola").assertCountEquals(2)
        server.stop(0)
    }

    @Test
    fun failingBackendShowsError() {
        openPizzaRomano(beforeTap = { useBackend("http://127.0.0.1:8787/missing/") })
        waitFor("HTTP 404", substring = true)
    }
}

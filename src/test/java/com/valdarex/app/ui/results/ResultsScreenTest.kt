package com.valdarex.app.ui.results

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.activity.compose.setContent
import com.valdarex.app.MainActivity
import com.valdarex.app.ValdarexApp
import com.valdarex.app.data.ApiClient
import com.valdarex.app.data.ProviderOfferDto
import com.valdarex.app.ui.auth.search
import com.valdarex.app.ui.auth.startState
import com.valdarex.app.ui.components.ProviderRow
import com.valdarex.app.ui.theme.ValdarexTheme
import com.valdarex.stubs.BackendStandIn
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Issue 5 jobs 1-5, each from home through the results screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ResultsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as ValdarexApp

    @Before
    fun setUp() {
        BackendStandIn.start()
        startState()
    }

    // The main looper's clock only moves when told to: let it run on, so the 300 ms search debounce ends.
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Requiring a selectable node separates a chip from other texts with the same label, such as a
     * card's tag or a provider name.
     */
    private fun chip(label: String) = rule.onNode(hasText(label) and isSelectable())

    @Test
    fun resultCardShowsMetaTagsAndProvidersWithCheapestMarked() {
        rule.search("pizza", "Pizza Romano")
        // Photo fallback letter, meta row (distance from the address, average ETA, rating) and tags.
        listOf("P", "0.3 km", "38 min", "4.5", "🥗 Vegetarian", "italian").forEach { rule.onNodeWithText(it).assertExists() }
        // Mishloha at ₪49 is below Wolt's ₪52, and only one node may carry Cheapest.
        rule.onNode(hasText("Mishloha") and hasText("Cheapest") and hasText("₪49")).assertExists()
        rule.onNode(hasText("Wolt") and hasText("₪52")).assertExists()
        rule.onAllNodesWithText("Cheapest").assertCountEquals(1)
    }

    @Test
    fun noResultsAndFailingBackendShowTheirMessages() {
        rule.search("zzzz", "No results — try a different search.")
        rule.onNodeWithContentDescription("Back").performClick()
        // Replaces the app's private api client by reflection. Nothing is served under /missing/,
        // so the next search fails with 404.
        ValdarexApp::class.java.getDeclaredField("api").apply { isAccessible = true }
            .set(app, ApiClient(app.sessionStore, "http://127.0.0.1:8787/missing/"))
        rule.search("pizza", "HTTP 404")
    }

    @Test
    fun cuisineChipReSearchesWithBackendTagAndActiveChipClears() {
        rule.search("pizza", "Pizza Romano")
        chip("Pizza").assertIsSelected()
        chip("Burgers").performClick()
        // Only the backend tag "burgers" (not the key "burger") finds Burger Haus.
        waitFor("Burger Haus")
        chip("Burgers").assertIsSelected()
        chip("Burgers").performClick()
        waitFor("Pick for me")
        chip("Burgers").assertIsNotSelected()
    }

    @Test
    fun filterSheetTogglesDietaryStoresSlidersAndApplies() {
        rule.search("pizza", "Pizza Romano")
        rule.onNodeWithContentDescription("Filters").performClick()
        chip("Vegan").performClick()
        waitFor("No results — try a different search.")
        chip("Vegan").assertIsSelected()
        // The chip stores the upper-case key, not the label.
        assertEquals(setOf("VEGAN"), runBlocking { app.sessionStore.dietary.first() })
        chip("Vegan").performClick()
        waitFor("Pizza Romano")
        // Both sliders expose a progress range: the first is the budget, the second the delivery
        // time.
        val sliders = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
        // Hold the budget thumb at the low end until stored, then release: the re-search finds nothing under ₪30.
        sliders[0].performTouchInput { down(center); moveTo(centerLeft) }
        rule.waitUntil(10_000) { runBlocking { app.sessionStore.budgetMaxCents.first() } == 3000 }
        sliders[0].performTouchInput { up() }
        waitFor("No results — try a different search.")
        sliders[1].performTouchInput { down(center); moveTo(centerRight) }
        // The right end of the delivery slider stores 120 minutes.
        rule.waitUntil(10_000) { runBlocking { app.sessionStore.maxDeliveryMinutes.first() } == 120 }
        sliders[1].performTouchInput { up() }
        rule.onNodeWithText("Apply").performClick()
        // Waits for the sheet to close, which removes the Apply text.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Apply").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun providerChipOpensOrderUrlOrProviderSearch() {
        rule.search("burger", "Burger Haus")
        rule.onNode(hasText("Wolt") and hasClickAction()).performClick()
        // nextStartedActivity returns the oldest intent the app started and removes it, so the
        // next call sees the 10bis intent.
        val order = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, order.action)
        assertEquals("https://wolt.com/he/isr/tel-aviv/restaurant/burger-haus", order.dataString)
        // 10bis has no order URL for Burger Haus, so its search page opens.
        rule.onNode(hasText("10bis") and hasClickAction()).performClick()
        // startsWith leaves room for parameters after the encoded name, in which the space appears
        // as +.
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.startsWith("https://www.10bis.co.il/next/restaurants/search?search=Burger+Haus"))
    }

    @Test
    fun promptWithPercentAndPlusReachesResultsAsTyped() {
        rule.search("pizza 100%+", "Pizza Romano")
        rule.onNodeWithText("pizza 100%+", substring = true).assertExists()
    }

    @Test
    fun dishPromptShowsDishMatchBlock() {
        rule.search("margherita", "Pizza Romano")
        waitFor("Dish match")
        rule.onNodeWithText("Margherita Pizza").assertExists()
    }

    @Test
    fun cheapestIsTheLowestPositivePriceWithTiesToTheFirstProvider() {
        // WOLT's price of 0 is not positive, so it is skipped. 10bis and Mishloha tie at 3000, and
        // the tie goes to TENBIS, which is listed first.
        val offers = listOf(ProviderOfferDto("WOLT", priceCents = 0), ProviderOfferDto("TENBIS", priceCents = 3000), ProviderOfferDto("MISHLOHA", priceCents = 3000))
        // Replaces the whole activity content, so only this row is on screen.
        rule.activity.setContent { ValdarexTheme { ProviderRow(offers, false, { _, _ -> }) } }
        rule.onNode(hasText("10bis") and hasText("Cheapest")).assertExists()
        rule.onAllNodesWithText("Cheapest").assertCountEquals(1)
    }
}

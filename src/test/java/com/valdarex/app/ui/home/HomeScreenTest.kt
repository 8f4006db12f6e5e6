/*
 * Tests the home screen inside MainActivity. It covers the search card, address suggestions,
 * current location, searching, Pick for me, quick-pick chips, the language toggle and the top-bar
 * menu. RothschildGeocoder shadows Geocoder, so any position resolves to one address. init stores
 * English, no session, a last address and sushi as a chosen cuisine before the activity starts.
 * The private helpers poll the semantics tree or the session store for up to ten seconds, because
 * results and DataStore writes arrive asynchronously.
 */
package com.valdarex.app.ui.home

import android.Manifest
import android.graphics.Color as AndroidColor
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ApplicationProvider
import com.valdarex.app.MainActivity
import com.valdarex.app.ValdarexApp
import com.valdarex.stubs.BackendStandIn
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/** The device's geocoder: every position is at Rothschild 1. */
@Implements(Geocoder::class)
class RothschildGeocoder {
    /**
     * Returns one address whatever the coordinates or maxResults, so the location test can expect
     * a fixed text.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.US).apply { setAddressLine(0, "Rothschild 1, Tel Aviv") })
}

/**
 * Native graphics mode lets drawToBitmap produce real pixels for the quick-pick colour check, and
 * the qualifier fixes a phone-sized screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = [RothschildGeocoder::class])
class HomeScreenTest {
    private val app = ApplicationProvider.getApplicationContext<ValdarexApp>()

    init {
        // Stored state is set before MainActivity starts, as the rule launches it first.
        BackendStandIn.start()
        runBlocking {
            app.sessionStore.setLanguage("en")
            app.sessionStore.clearAuth()
            app.sessionStore.setLastAddress("Dizengoff 100, Tel Aviv")
            // The stored sushi cuisine is the chip the quick-pick test expects to be drawn as
            // selected.
            app.sessionStore.setCuisines(setOf("sushi"))
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * hasText also matches a field's label, so each matcher keeps finding its field after the
     * value changes.
     */
    private val addressField = hasSetTextAction() and hasText("Delivery address")
    private val searchField = hasSetTextAction() and hasText("Search")

    /**
     * With present = false, it waits for the matching nodes to disappear.
     */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present }

    private fun waitForText(text: String) = waitFor(hasText(text, substring = true))

    /**
     * Polls the stored last address, because saving happens asynchronously after the field
     * changes.
     */
    private fun waitForStored(address: String) =
        rule.waitUntil(10_000) { runBlocking { app.sessionStore.lastAddress.first() } == address }

    /**
     * Excludes the address field itself, which can hold the same text as a suggestion.
     */
    private fun suggestion(text: String) = hasText(text) and hasClickAction() and !hasSetTextAction()

    @Test
    fun showsHeroSearchCardQuickPicksAndStoredAddress() {
        // The field is first filled from the stored address.
        waitFor(addressField and hasText("Dizengoff 100, Tel Aviv"))
        listOf("Every delivery, side by side", "Search across the three", "Pick for me", "Quick searches", "Pizza", "Burgers")
            .forEach { rule.onNodeWithText(it, useUnmergedTree = true).assertExists() }
        // Setting a profile while home is shown makes it switch to a greeting.
        runBlocking { app.sessionStore.setUserProfile("Noa", "noa@example.com", null) }
        waitForText("Hi, Noa")
    }

    @Test
    fun suggestionTapFillsFieldAndBlankQueryClearsList() {
        rule.onNode(addressField).performTextReplacement("Dizengoff")
        // Typing a partial street name lists the autocomplete matches.
        waitFor(suggestion("Dizengoff 50, Tel Aviv"))
        rule.onNode(suggestion("Dizengoff 50, Tel Aviv")).performClick()
        // After the tap the list clears, which the other suggestion disappearing shows.
        waitFor(suggestion("Dizengoff 100, Tel Aviv"), present = false)
        rule.onNode(addressField).assert(hasText("Dizengoff 50, Tel Aviv"))
        // The chosen suggestion is also saved as the last address.
        waitForStored("Dizengoff 50, Tel Aviv")

        rule.onNode(addressField).performTextReplacement("Allenby")
        waitFor(suggestion("Allenby 50, Tel Aviv"))
        // Clearing the field removes the shown suggestions.
        rule.onNode(addressField).performTextReplacement("")
        waitFor(suggestion("Allenby 50, Tel Aviv"), present = false)
    }

    @Test
    fun currentLocationWithPermissionFillsAndSavesAddress() {
        // Once fine-location permission is granted and a GPS fix is simulated, the button resolves
        // the position through the geocoder above.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val position = Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.0617; longitude = 34.7703 }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(position)
        rule.onNodeWithContentDescription("Use current location").performClick()
        waitFor(addressField and hasText("Rothschild 1, Tel Aviv"))
        waitForStored("Rothschild 1, Tel Aviv")
    }

    @Test
    fun currentLocationWithoutPermissionRequestsIt() {
        rule.onNodeWithContentDescription("Use current location").performClick()
        rule.waitForIdle()
        // Without permission, tapping asks for fine location and leaves the stored address in the
        // field.
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        rule.onNode(addressField).assert(hasText("Dizengoff 100, Tel Aviv"))
    }

    @Test
    fun searchOpensResultsWithPromptAndAddressAndStoresNonBlankAddress() {
        waitFor(addressField and hasText("Dizengoff 100, Tel Aviv"))
        rule.onNode(searchField).performTextReplacement("pizza")
        rule.onNode(addressField).performTextReplacement("Allenby 50, Tel Aviv")
        rule.onNodeWithText("Search across the three").performClick()
        waitForText("Pizza Romano")
        // The distance shows only when the address reached the results screen.
        waitForText(" km")
        // A non-blank address typed before searching becomes the stored last address.
        waitForStored("Allenby 50, Tel Aviv")

        // System back returns to home, where Quick searches shows again.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText("Quick searches")
        // A blank address still runs the search but leaves the stored address at Allenby 50.
        rule.onNode(addressField).performTextReplacement("")
        rule.onNodeWithText("Search across the three").performClick()
        waitForText("Pizza Romano")
        rule.waitForIdle()
        assertEquals("Allenby 50, Tel Aviv", runBlocking { app.sessionStore.lastAddress.first() })
    }

    @Test
    fun pickForMeToastsAndOpensResultsAndNoPickChangesNothing() {
        rule.onNode(searchField).performTextReplacement("xyzzy")
        rule.onNodeWithText("Pick for me").performClick()
        // There is no condition to wait on when nothing should happen, so the test sleeps in real
        // time to let the backend answer first.
        Thread.sleep(2_000)
        rule.waitForIdle()
        // A prompt that yields no pick shows no toast and leaves the search text as typed.
        assertNull(ShadowToast.getTextOfLatestToast())
        rule.onNode(searchField).assert(hasText("xyzzy"))

        rule.onNode(searchField).performTextReplacement("sushi")
        rule.onNodeWithText("Pick for me").performClick()
        waitFor(hasText("Sushi Nami") and !hasSetTextAction())
        // A pick both opens results with the restaurant and toasts its name after the fixed
        // prefix.
        assertEquals("You—Pick: Sushi Nami", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun quickPickSetsPromptInLanguageAndSelectedCuisineIsHighlighted() {
        // Samples the window bitmap for the clickable chip with the given label, at the chip's
        // horizontal centre and an eighth of its height below its top.
        val pixel = { label: String ->
            val circle = rule.onNode(hasContentDescription(label) and hasClickAction()).fetchSemanticsNode().boundsInWindow
            rule.activity.window.decorView.drawToBitmap().getPixel(circle.center.x.toInt(), (circle.top + circle.height / 8).toInt())
        }
        val sushi = pixel("Sushi")
        // Sushi, the stored cuisine, is drawn differently from unselected Pizza, with more red
        // than blue at that point.
        assertNotEquals(pixel("Pizza"), sushi)
        assertTrue(AndroidColor.red(sushi) > AndroidColor.blue(sushi))

        rule.onNode(hasContentDescription("Pizza") and hasClickAction()).performClick()
        // A quick pick puts its label into the search field.
        rule.onNode(searchField).assert(hasText("Pizza"))
        // Switching language through the store relabels home, and a Hebrew chip then fills the
        // prompt with its Hebrew label.
        runBlocking { app.sessionStore.setLanguage("he") }
        waitForText("חיפושים מהירים")
        rule.onNode(hasContentDescription("סושי") and hasClickAction()).performClick()
        rule.onNode(hasSetTextAction() and hasText("חיפוש")).assert(hasText("סושי"))
    }

    @Test
    fun topBarTogglesLanguageAndOpensSignInOrdersSettingsAbout() {
        // Each toggle's description names the language it switches to.
        rule.onNodeWithContentDescription("עברית").performClick()
        waitForText("כל משלוחי האוכל במקום אחד")
        rule.onNodeWithContentDescription("English").performClick()
        waitForText("Every delivery, side by side")

        // Sends system back, then waits until home's Quick searches text is shown again.
        val back = { rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }; waitForText("Quick searches") }
        rule.onNodeWithContentDescription("Sign in with Google").performClick()
        waitForText("Sign in to sync your preferences")
        back()
        // Pairs each menu item with text showing its screen opened; while signed out, My
        // deliveries asks the user to sign in.
        listOf("My deliveries" to "Sign in to see your deliveries", "Settings" to "Favorite cuisines", "About" to "Version 1.0")
            .forEach { (item, shown) ->
                rule.onNodeWithContentDescription("More").performClick()
                rule.onNodeWithText(item, useUnmergedTree = true).performClick()
                waitForText(shown)
                back()
            }
    }
}

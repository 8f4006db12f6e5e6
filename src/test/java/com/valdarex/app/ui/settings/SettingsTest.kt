package com.valdarex.app.ui.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.valdarex.app.MainActivity
import com.valdarex.app.ui.auth.back
import com.valdarex.app.ui.auth.continueWithGoogle
import com.valdarex.app.ui.auth.edit
import com.valdarex.app.ui.auth.openFromMenu
import com.valdarex.app.ui.auth.startState
import com.valdarex.app.ui.auth.store
import com.valdarex.app.ui.auth.waitForText
import com.valdarex.stubs.BackendStandIn
import com.valdarex.stubs.google.GoogleSignInStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GoogleSignInStandIn::class], qualifiers = "w411dp-h891dp")
class SettingsTest {
    init { BackendStandIn.start() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Picks the index-th node with a SetProgress action, in composition order. The labels checked
     * below show that 0 is the budget, 1 the delivery time and 2 the spicy level.
     */
    private fun slide(index: Int, value: Float) =
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[index]
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(value) }

    /** Waits without moving the looper's clock, so no debounce fires meanwhile. */
    private fun shownNow(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun settingsAreStoredShownAgainSyncedWithTheAccountAndFollowedByTheApp() {
        startState(account = GoogleSignInStandIn.Account("g-settings", "dana@example.com", "Dana"))
        rule.openFromMenu("Settings")
        rule.onNodeWithText("Sushi").performClick()
        rule.onNodeWithText("Vegan").performClick()
        rule.onNodeWithText("Pickup").performScrollTo().performClick()
        // Sets the budget to ₪80, the delivery limit to 30 minutes and the spicy level to 4.
        slide(0, 80f); slide(1, 30f); slide(2, 4f)
        // Stored in order, so the last change showing means all are stored.
        shownNow("Spicy level: 4")
        rule.back()
        rule.openFromMenu("Settings")
        rule.onNodeWithText("Sushi").assertIsSelected()
        rule.onNodeWithText("Vegan").assertIsSelected()
        rule.onNodeWithText("Pickup").assertIsSelected()
        rule.onNodeWithText("Max budget: ₪80").assertExists()
        rule.onNodeWithText("Max delivery: 30 min").assertExists()
        rule.onNodeWithText("Spicy level: 4").assertExists()
        rule.back()

        // Signed in, a burst of changes is uploaded once it settles, and the account's copy is
        // pulled back over a changed local one when the screen opens.
        rule.onNodeWithContentDescription("Sign in with Google").performClick()
        rule.continueWithGoogle()
        rule.back()
        rule.openFromMenu("Settings")
        slide(2, 1f); slide(2, 5f)
        shownNow("Spicy level: 5")
        rule.waitForText("✓ Saved")
        rule.back()
        // Only the local store changes here. Reopening must show the account's 5, not this 0.
        rule.edit { store.setSpicyLevel(0) }
        rule.openFromMenu("Settings")
        rule.waitForText("Spicy level: 5")

        // The whole app follows the language.
        rule.onNodeWithText("עברית").performClick()
        rule.waitForText("העדפות")
        rule.onNodeWithContentDescription("חזור").performClick()
        rule.onNodeWithContentDescription("עוד").assertExists()
    }

    @Test
    fun uploadFailureShowsTheBackendError() {
        // A session the backend no longer knows.
        startState(token = "expired-session")
        rule.openFromMenu("Settings")
        rule.onNodeWithText("Sushi").performClick()
        rule.waitForText("HTTP 401: Sign in required")
    }
}

package com.valdarex.app.ui.orders

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
class OrderHistoryTest {
    /**
     * Runs in the constructor, ahead of the rule's activity launch. start returns at once when the
     * server is already up or port 8787 is taken.
     */
    init { BackendStandIn.start() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun signedOutOffersSignInAndThenListsTheSavedOrders() {
        startState()
        rule.openFromMenu("My deliveries")
        // The screen reads the stored session before it knows the user is signed out.
        rule.waitForText("Sign in to see your deliveries")
        rule.onNodeWithText("Sign in").performClick()
        rule.continueWithGoogle()
        // Sign-in was pushed on top of the order history, so back returns there.
        rule.back()
        rule.waitForText("Sushi Nami")
        listOf("Salmon Roll", "Wolt", "₪42", "2025-05-18", "Pizza Romano", "Mishloha", "Green Bowl", "10bis", "₪58")
            .forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun emptyListAndFailureEachShowTheirMessage() {
        // An account with no saved orders.
        startState(account = GoogleSignInStandIn.Account("g-new", "new@example.com", "Avi"))
        rule.onNodeWithContentDescription("Sign in with Google").performClick()
        rule.continueWithGoogle()
        rule.back()
        rule.openFromMenu("My deliveries")
        rule.waitForText("No deliveries yet")
        // The session expires at the backend: the reload fails.
        rule.edit { store.setSessionToken("expired-session") }
        rule.waitForText("HTTP 401: Sign in required")
    }
}

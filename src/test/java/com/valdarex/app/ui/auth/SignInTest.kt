/*
 * Drives Google sign-in, sign-out and their failure paths through MainActivity.
 * GoogleSignInStandIn shadows Google's sign-in, and BackendStandIn checks the tokens. Each test
 * first calls startState to set the stored session and the device's Google account. It then uses
 * the shared steps from UserFlows and reads the session store directly to confirm what was saved
 * or cleared.
 */
package com.valdarex.app.ui.auth

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valdarex.app.MainActivity
import com.valdarex.stubs.BackendStandIn
import com.valdarex.stubs.google.GoogleSignInStandIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The shadow lets a test choose the device's Google account, and the qualifier fixes a phone-sized
 * screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GoogleSignInStandIn::class], qualifiers = "w411dp-h891dp")
class SignInTest {
    init { BackendStandIn.start() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun signInFromHomeStoresSessionAndProfileAndHomeGreets() {
        startState()
        rule.onNodeWithContentDescription("Sign in with Google").performClick()
        rule.onNodeWithText("Continue with Google").performClick()
        // Busy until the backend answers: the button shows the spinner instead of its label.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        rule.waitForText("Signed in as Noa Levi")
        runBlocking {
            // A successful sign-in stores both a non-blank session token and the profile's email.
            assertFalse(store.currentToken().isNullOrBlank())
            assertEquals("noa@example.com", store.userEmail.first())
        }
        rule.back()
        // Home then greets the signed-in user by name.
        rule.onNodeWithText("Hi, Noa Levi").assertIsDisplayed()
    }

    @Test
    fun signOutClearsSessionAndProfileButKeepsPreferences() {
        startState()
        rule.onNodeWithContentDescription("Sign in with Google").performClick()
        rule.continueWithGoogle()
        // Preferences are changed through edit, so the main looper keeps turning while DataStore
        // writes.
        rule.edit { store.setSpicyLevel(4); store.toggleCuisine("sushi") }
        rule.onNodeWithText("Sign out").performClick()
        rule.waitForText("Continue with Google")
        runBlocking {
            // Sign-out clears the token, name and email, while language, spicy level and cuisines
            // keep their values.
            assertNull(store.currentToken()); assertNull(store.userName.first()); assertNull(store.userEmail.first())
            assertEquals("en", store.currentLanguage())
            assertEquals(4, store.spicyLevel.first())
            assertEquals(setOf("sushi"), store.cuisines.first())
        }
    }

    @Test
    fun refusedSignInShowsItsErrorAndStaysSignedOut() {
        // No Google account on the device: Google's step fails.
        startState(account = null)
        rule.onNodeWithContentDescription("Sign in with Google").performClick()
        rule.onNodeWithText("Continue with Google").performClick()
        rule.waitForText("No credentials available")
        // The backend refuses an account whose email Google has not verified.
        GoogleSignInStandIn.account = NOA.copy(emailVerified = false)
        rule.onNodeWithText("Continue with Google").performClick()
        rule.waitForText("HTTP 401: Email not verified")
        // Neither failure leaves a token stored.
        runBlocking { assertNull(store.currentToken()) }
    }

    @Test
    fun blankTokenCountsAsSignedOutAndSettingsStayLocal() {
        // A token of a single space is stored, yet every screen below treats the user as signed
        // out.
        startState(token = " ")
        rule.onNodeWithContentDescription("Sign in with Google").performClick()
        rule.settle()
        rule.onNodeWithText("Continue with Google").assertExists()
        rule.back()
        rule.openFromMenu("My deliveries")
        rule.waitForText("Sign in to see your deliveries")
        rule.back()
        rule.openFromMenu("Settings")
        rule.onNodeWithText("Sushi").performClick()
        // settle lets looper time run past the settings' 600 ms debounce, so any upload would
        // already have run.
        rule.settle()
        // No upload was tried, so no status line (a tried one would fail with HTTP 401).
        rule.onNodeWithText("HTTP", substring = true).assertDoesNotExist()
        runBlocking { assertEquals(setOf("sushi"), store.cuisines.first()) }
    }
}

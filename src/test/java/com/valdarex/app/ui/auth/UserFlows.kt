package com.valdarex.app.ui.auth

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.valdarex.app.MainActivity
import com.valdarex.app.ValdarexApp
import com.valdarex.stubs.google.GoogleSignInStandIn
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper

// Shared steps of the screen tests: the stored state a test starts from, and what a user taps.
typealias MainRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val NOA = GoogleSignInStandIn.Account("g-noa", "noa@example.com", "Noa Levi")
val store get() = ApplicationProvider.getApplicationContext<ValdarexApp>().sessionStore

/** English, signed out (or holding [token]), default preferences; the "device" has Google account [account]. */
fun startState(token: String? = null, account: GoogleSignInStandIn.Account? = NOA) = runBlocking {
    GoogleSignInStandIn.account = account
    store.clearAuth()
    if (token != null) store.setSessionToken(token)
    store.setLanguage("en")
    store.setCuisines(emptySet()); store.setDietary(emptySet()); store.setBudgetMaxCents(null)
    store.setMaxDeliveryMinutes(null); store.setDeliveryMode("EITHER"); store.setSpicyLevel(2)
}

// Each poll also moves the main looper's clock on, so delayed work (the settings' 600 ms debounce) runs.
fun MainRule.waitForText(text: String) = waitUntil(timeoutMillis = 10_000) {
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}

/**
 * Changes the store mid-test. DataStore runs an edit's transform in the caller's context, so a screen's
 * pending edits need the main thread: the change runs off it while the main looper keeps turning.
 */
fun MainRule.edit(block: suspend () -> Unit) {
    val job = CoroutineScope(Dispatchers.IO).launch { block() }
    waitUntil(timeoutMillis = 10_000) { ShadowLooper.idleMainLooper(); job.isCompleted }
}

/** Lets two seconds of looper time and one of real time (for the backend) pass. */
fun MainRule.settle() {
    repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(50) }
    waitForIdle()
}

fun MainRule.openFromMenu(item: String) {
    onNodeWithContentDescription("More").performClick()
    onNodeWithText(item).performClick()
}

/** From the sign-in screen: taps Google's button and waits for the signed-in state. */
fun MainRule.continueWithGoogle() {
    onNodeWithText("Continue with Google").performClick()
    waitForText("Signed in as ${GoogleSignInStandIn.account!!.name}")
}

fun MainRule.back() = onNodeWithContentDescription("Back").performClick()

/** From home: types the prompt and a Tel Aviv address, taps search and waits for [expect]. */
fun MainRule.search(prompt: String, expect: String) {
    waitForText("Search across the three")
    onNode(hasSetTextAction() and hasText("Search")).performTextReplacement(prompt)
    onNode(hasSetTextAction() and hasText("Delivery address")).performTextReplacement("Dizengoff 100, Tel Aviv")
    onNodeWithText("Search across the three").performScrollTo().performClick()
    waitForText(expect)
}

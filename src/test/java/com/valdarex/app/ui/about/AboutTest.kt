/*
 * Opens the About screen from the home overflow menu, checks its description and version text, and
 * checks that Back returns to home.
 */
package com.valdarex.app.ui.about

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.valdarex.app.MainActivity
import com.valdarex.app.ui.auth.back
import com.valdarex.app.ui.auth.openFromMenu
import com.valdarex.app.ui.auth.startState
import com.valdarex.stubs.BackendStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    /**
     * The backend starts in init, before the rule launches MainActivity.
     */
    init { BackendStandIn.start() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun aboutTellsWhatTheAppIsAndItsVersionAndBackReturnsHome() {
        startState()
        rule.openFromMenu("About")
        rule.onNodeWithText("compares food-delivery offers", substring = true).assertIsDisplayed()
        rule.onNodeWithText("Version 1.0").assertIsDisplayed()
        rule.back()
        // The More button belongs to home's top bar, so finding it shows that Back reached home.
        rule.onNodeWithContentDescription("More").assertIsDisplayed()
    }
}

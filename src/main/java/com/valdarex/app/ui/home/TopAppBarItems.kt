/*
 * Top-bar pieces for the home screen. A suspend function flips the stored language. Three icons
 * have content descriptions that follow the current language. The overflow menu has three items
 * leading to deliveries, settings and about.
 */
package com.valdarex.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.valdarex.app.ValdarexApp

/** Switches the stored language: Hebrew to English, anything else to Hebrew. */
internal suspend fun applyLanguage(app: ValdarexApp, isHe: Boolean) {
    // isHe true stores "en" and false stores "he", so each call toggles between the two.
    app.sessionStore.setLanguage(if (isHe) "en" else "he")
}

@Composable
internal fun LanguageIcon(isHe: Boolean) {
    // The description names the language a tap switches to, so the Hebrew UI reads "English".
    Icon(Icons.Default.Language, contentDescription = if (isHe) "English" else "עברית")
}

@Composable
internal fun SignInIcon(isHe: Boolean) {
    // The description names the Google sign-in action the icon stands for.
    Icon(Icons.Default.AccountCircle, contentDescription = if (isHe) "כניסה עם Google" else "Sign in with Google")
}

@Composable
internal fun MoreIcon(isHe: Boolean) {
    Icon(Icons.Default.MoreVert, contentDescription = if (isHe) "עוד" else "More")
}

/** The overflow menu's items; each closes the menu first, then navigates. */
@Composable
internal fun overflowMenuItems(
    overflowOpen: MutableState<Boolean>,
    onOpenOrders: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAbout: () -> Unit,
    isHe: Boolean,
) {
    // Setting overflowOpen to false before navigating closes the menu even if the callback leaves
    // the screen.
    DropdownMenuItem(
        text = { Text(if (isHe) "הזמנות שלי" else "My deliveries") },
        onClick = { overflowOpen.value = false; onOpenOrders() },
        leadingIcon = ComposableSingletonsHomeScreen.ordersIcon,
    )
    DropdownMenuItem(
        text = { Text(if (isHe) "הגדרות" else "Settings") },
        onClick = { overflowOpen.value = false; onOpenSettings() },
        leadingIcon = ComposableSingletonsHomeScreen.settingsIcon,
    )
    DropdownMenuItem(
        text = { Text(if (isHe) "אודות" else "About") },
        onClick = { overflowOpen.value = false; onOpenAbout() },
        leadingIcon = ComposableSingletonsHomeScreen.aboutIcon,
    )
}

/*
 * Renders the top app bar's action buttons. The language toggle launches applyLanguage in the
 * caller's coroutine scope rather than running it inside the click handler. The sign-in button
 * calls the handler it is given. The overflow button and its dropdown share the caller-owned
 * overflowOpen state.
 */
package com.valdarex.app.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

import com.valdarex.app.ValdarexApp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The three icon buttons rendered in the top app bar's actions slot:
 * 1. Language toggle.
 * 2. Sign-in.
 * 3. "More" overflow menu.
 */
@Composable
internal fun RowScope.TopAppBarActions(
    coroutineScope: CoroutineScope,
    app: ValdarexApp,
    isHe: Boolean,
    onOpenSignIn: () -> Unit,
    overflowOpen: MutableState<Boolean>,
    onOpenOrders: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAbout: () -> Unit,
) {
    // Language toggle.
    IconButton(onClick = { coroutineScope.launch { applyLanguage(app, isHe) } }) {
        // The same isHe flag that applyLanguage receives is passed to each icon.
        LanguageIcon(isHe)
    }
    // Sign-in.
    IconButton(onClick = onOpenSignIn) { SignInIcon(isHe) }
    // Overflow.
    Box(contentAlignment = Alignment.TopStart) {
        // A click only sets the shared flag to true; the DropdownMenu below reads that flag to
        // show itself.
        IconButton(onClick = { overflowOpen.value = true }) {
            MoreIcon(isHe)
        }
        // Dismissal resets the flag to false, so the next click can open the menu again.
        DropdownMenu(
            expanded = overflowOpen.value,
            onDismissRequest = { overflowOpen.value = false },
        ) {
            // The menu items get the same MutableState, so they can also change it.
            overflowMenuItems(
                overflowOpen = overflowOpen,
                onOpenOrders = onOpenOrders,
                onOpenSettings = onOpenSettings,
                onOpenAbout = onOpenAbout,
                isHe = isHe,
            )
        }
    }
}

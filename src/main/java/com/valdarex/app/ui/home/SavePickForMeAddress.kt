package com.valdarex.app.ui.home

import androidx.compose.runtime.MutableState

import com.valdarex.app.ValdarexApp

/**
 * Stores the entered address as the last address unless it is blank.
 */
internal suspend fun savePickForMeAddress(app: ValdarexApp, address: MutableState<String>) {
    // Whitespace-only input such as "  " counts as blank and keeps the previous address.
    if (address.value.isNotBlank()) {
        app.sessionStore.setLastAddress(address.value)
    }
}

package com.valdarex.app.ui.home

import androidx.compose.runtime.MutableState

import com.valdarex.app.ValdarexApp

/**
 * Stores the entered address as the last address unless it is blank.
 */
internal suspend fun saveNonBlankAddress(app: ValdarexApp, address: MutableState<String>) {
    // A blank or whitespace-only entry leaves the previously stored address untouched.
    if (address.value.isNotBlank()) {
        app.sessionStore.setLastAddress(address.value)
    }
}

package com.valdarex.app.ui.home

import com.valdarex.app.ValdarexApp

/**
 * Stores the chosen suggestion as the last address.
 */
internal suspend fun saveSuggestionAddress(app: ValdarexApp, suggestion: String) {
    // The suggestion is stored as given, with no blank check.
    app.sessionStore.setLastAddress(suggestion)
}

/*
 * Turns each Preferences snapshot into one language string for the downstream collector.
 */
package com.valdarex.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class LanguageCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key yields "he".
        downstream.emit(value[SessionStore.Keys.LANGUAGE] ?: "he")
    }
}

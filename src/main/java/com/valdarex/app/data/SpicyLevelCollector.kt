/*
 * Turns each Preferences snapshot into one Int spicy level for the downstream collector.
 */
package com.valdarex.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class SpicyLevelCollector(private val downstream: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key yields 2.
        downstream.emit(value[SessionStore.Keys.SPICY_LEVEL] ?: 2)
    }
}

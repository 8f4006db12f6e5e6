/*
 * Turns each stored Preferences snapshot into one delivery mode string for the downstream
 * collector.
 */
package com.valdarex.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class DeliveryModeCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key yields "EITHER".
        downstream.emit(value[SessionStore.Keys.DELIVERY_MODE] ?: "EITHER")
    }
}

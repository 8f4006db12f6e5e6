/*
 * Views a Preferences flow as a flow of Int spicy levels.
 */
package com.valdarex.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpicyLevelFlow(private val source: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect subscribes to source anew through a fresh collector.
        source.collect(SpicyLevelCollector(collector))
    }
}

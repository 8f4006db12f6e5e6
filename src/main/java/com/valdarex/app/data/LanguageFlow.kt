/*
 * Views a Preferences flow as a flow of language strings.
 */
package com.valdarex.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LanguageFlow(private val source: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect subscribes to source anew through a fresh collector.
        source.collect(LanguageCollector(collector))
    }
}

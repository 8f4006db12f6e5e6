/*
 * Edit transform for DataStore edit that overwrites the last address; unlike the nullable edits,
 * it cannot clear it.
 */
package com.valdarex.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetLastAddressEdit(private val value: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[SessionStore.Keys.LAST_ADDRESS] = value
    }
}

/*
 * Edit transform for DataStore edit that stores value as the spicy level, accepting any Int.
 */
package com.valdarex.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetSpicyLevelEdit(private val value: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[SessionStore.Keys.SPICY_LEVEL] = value
    }
}

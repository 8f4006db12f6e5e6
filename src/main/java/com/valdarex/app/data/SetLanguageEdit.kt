/*
 * Edit transform shaped for DataStore edit that overwrites the stored language with lang.
 */
package com.valdarex.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetLanguageEdit(private val lang: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        p[SessionStore.Keys.LANGUAGE] = lang
    }
}

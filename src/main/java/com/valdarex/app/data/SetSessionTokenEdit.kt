package com.valdarex.app.data

import androidx.datastore.preferences.core.MutablePreferences

// Sets or clears the session token (null removes it).
internal class SetSessionTokenEdit(private val token: String?) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        // Removing the key makes later reads of SESSION_TOKEN return null.
        if (token == null) p.remove(SessionStore.Keys.SESSION_TOKEN)
        else p[SessionStore.Keys.SESSION_TOKEN] = token
    }
}

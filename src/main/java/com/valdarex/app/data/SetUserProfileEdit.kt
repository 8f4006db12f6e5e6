/*
 * Edit transform for DataStore edit that replaces all three profile fields together in one update.
 */
package com.valdarex.app.data

import androidx.datastore.preferences.core.MutablePreferences

internal class SetUserProfileEdit(
    private val name: String?,
    private val email: String?,
    private val image: String?
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        // A null argument removes its key instead of keeping the old value, so passing only a name
        // clears email and image.
        if (name == null) p.remove(SessionStore.Keys.USER_NAME) else p[SessionStore.Keys.USER_NAME] = name
        if (email == null) p.remove(SessionStore.Keys.USER_EMAIL) else p[SessionStore.Keys.USER_EMAIL] = email
        if (image == null) p.remove(SessionStore.Keys.USER_IMAGE) else p[SessionStore.Keys.USER_IMAGE] = image
    }
}

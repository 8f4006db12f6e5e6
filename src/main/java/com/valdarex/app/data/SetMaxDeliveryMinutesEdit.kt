package com.valdarex.app.data

import androidx.datastore.preferences.core.MutablePreferences

// Sets or clears the delivery-time cap (null = no cap).
internal class SetMaxDeliveryMinutesEdit(private val value: Int?) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(p: MutablePreferences) {
        // Null deletes the key instead of storing a placeholder, so an absent key means no cap.
        if (value == null) p.remove(SessionStore.Keys.MAX_DELIVERY_MIN)
        else p[SessionStore.Keys.MAX_DELIVERY_MIN] = value
    }
}

/*
 * Checks the defaults and stored values behind three of SessionStore's preference flows. It feeds
 * LanguageFlow, DeliveryModeFlow and SpicyLevelFlow fixed Preferences snapshots instead of reading
 * the app's DataStore.
 */
package com.valdarex.app.data

import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.preferencesOf
import androidx.test.core.app.ApplicationProvider
import com.valdarex.app.ValdarexApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    @Test
    fun unsetLanguageModeAndSpiceReadAsHeEitherAndTwo() = runBlocking {
        // The store's flows are these classes, so the defaults they give are the store's.
        val store = ApplicationProvider.getApplicationContext<ValdarexApp>().sessionStore
        // This type check ties the results below to the store itself, since the store exposes
        // instances of these exact classes.
        assertTrue(store.language is LanguageFlow && store.deliveryMode is DeliveryModeFlow && store.spicyLevel is SpicyLevelFlow)
        // Empty preferences yield the defaults he, EITHER and 2.
        val empty = flowOf(emptyPreferences())
        assertEquals("he", LanguageFlow(empty).first())
        assertEquals("EITHER", DeliveryModeFlow(empty).first())
        assertEquals(2, SpicyLevelFlow(empty).first())
        // A stored spicy level of 0 reads back as 0 and is not replaced by the default.
        val stored = flowOf(preferencesOf(SessionStore.Keys.DELIVERY_MODE to "PICKUP", SessionStore.Keys.SPICY_LEVEL to 0))
        assertEquals("PICKUP", DeliveryModeFlow(stored).first())
        assertEquals(0, SpicyLevelFlow(stored).first())
    }
}

/*
 * Keeps the signed-in session and the user's food and delivery preferences in one Preferences
 * DataStore and exposes each value as a flow. Each observable maps the shared data flow to a
 * single key, and no step filters out repeats, so collectors re-emit when any key in the store
 * changes, not only their own. The one-shot reads take the first value of those flows. Every
 * writer runs one edit transaction, so multi-key writes such as the profile or sign-out are
 * applied together.
 */
package com.valdarex.app.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * DataStore Preferences backing the session and the user's sticky preferences.
 *
 * Stored fields:
 *   session_token       — session token. Absent = signed out.
 *   user_name           — display name. Optional.
 *   user_email          — display email. Optional.
 *   user_image          — profile image. Optional.
 *   language            — UI language.
 *   cuisines            — set of preferred cuisines.
 *   dietary             — set of dietary tags.
 *   last_address        — last used address.
 *   budget_max_cents    — optional budget ceiling in cents.
 *   max_delivery_min    — optional delivery time ceiling in minutes.
 *   delivery_mode       — delivery mode.
 *   spicy_level         — spiciness preference.
 *   last_order_hint     — the latest pick, as JSON.
 */
private val Context.dataStore by preferencesDataStore(name = "auth")

class SessionStore(private val context: Context) {
    // These strings are the identifiers on disk, so renaming one leaves values already stored
    // under the old name unreadable.
    object Keys {
        val LANGUAGE = stringPreferencesKey("language")
        val SESSION_TOKEN = stringPreferencesKey("session_token")
        val USER_NAME = stringPreferencesKey("user_name")
        val USER_EMAIL = stringPreferencesKey("user_email")
        val USER_IMAGE = stringPreferencesKey("user_image")

        val CUISINES = stringSetPreferencesKey("cuisines")
        val DIETARY = stringSetPreferencesKey("dietary")
        val BUDGET_MAX_CENTS = intPreferencesKey("budget_max_cents")
        val MAX_DELIVERY_MIN = intPreferencesKey("max_delivery_min")
        val DELIVERY_MODE = stringPreferencesKey("delivery_mode")
        val SPICY_LEVEL = intPreferencesKey("spicy_level")
        val LAST_ADDRESS = stringPreferencesKey("last_address")
        val LAST_ORDER_HINT = stringPreferencesKey("last_order_hint")
    }

    // ---------------------------------------------------------------------
    // Observables
    // ---------------------------------------------------------------------

    val language: Flow<String> = LanguageFlow(context.dataStore.data)
    // Null means no token was stored or clearAuth removed it. No default is substituted.
    val sessionToken: Flow<String?> = context.dataStore.data.map { it[Keys.SESSION_TOKEN] }
    val userName: Flow<String?> = context.dataStore.data.map { it[Keys.USER_NAME] }
    val userEmail: Flow<String?> = context.dataStore.data.map { it[Keys.USER_EMAIL] }
    val userImage: Flow<String?> = context.dataStore.data.map { it[Keys.USER_IMAGE] }

    // An absent set reads as empty, so callers can't tell an unset preference from one emptied by
    // toggling its last item off.
    val cuisines: Flow<Set<String>> =
        context.dataStore.data.map { it[Keys.CUISINES] ?: emptySet() }
    val dietary: Flow<Set<String>> =
        context.dataStore.data.map { it[Keys.DIETARY] ?: emptySet() }
    // Absent stays null here with no default, unlike spicy level, which reads as 2.
    val budgetMaxCents: Flow<Int?> =
        context.dataStore.data.map { it[Keys.BUDGET_MAX_CENTS] }
    val maxDeliveryMinutes: Flow<Int?> =
        context.dataStore.data.map { it[Keys.MAX_DELIVERY_MIN] }
    val deliveryMode: Flow<String> = DeliveryModeFlow(context.dataStore.data)
    val spicyLevel: Flow<Int> = SpicyLevelFlow(context.dataStore.data)
    val lastAddress: Flow<String?> =
        context.dataStore.data.map { it[Keys.LAST_ADDRESS] }

    // ---------------------------------------------------------------------
    // One-shot reads of the current values
    // ---------------------------------------------------------------------
    suspend fun currentLanguage(): String = language.first()
    // first() suspends until the store has loaded and returns a snapshot. Later writes don't
    // change the returned value.
    suspend fun currentToken(): String? = sessionToken.first()
    // A token made only of whitespace counts as signed out, even though sessionToken emits it as
    // non-null.
    suspend fun isSignedIn(): Boolean = !currentToken().isNullOrBlank()

    // ---------------------------------------------------------------------
    // Writers
    // ---------------------------------------------------------------------
    suspend fun setLanguage(lang: String) {
        context.dataStore.edit { it[Keys.LANGUAGE] = lang }
    }

    suspend fun setSessionToken(token: String) {
        context.dataStore.edit { it[Keys.SESSION_TOKEN] = token }
    }

    suspend fun setUserProfile(name: String?, email: String?, image: String?) {
        context.dataStore.edit {
            // Null removes the key instead of storing a placeholder, so each field's flow reads
            // null. All three fields change in one edit.
            if (name == null) it.remove(Keys.USER_NAME) else it[Keys.USER_NAME] = name
            if (email == null) it.remove(Keys.USER_EMAIL) else it[Keys.USER_EMAIL] = email
            if (image == null) it.remove(Keys.USER_IMAGE) else it[Keys.USER_IMAGE] = image
        }
    }

    /**
     * Sign-out — clears the session token and the cached profile fields.
     */
    suspend fun clearAuth() {
        // Only session and profile keys are removed. Language, cuisines, dietary, budget,
        // delivery, spicy, address and order hint survive sign-out.
        context.dataStore.edit {
            it.remove(Keys.SESSION_TOKEN)
            it.remove(Keys.USER_NAME)
            it.remove(Keys.USER_EMAIL)
            it.remove(Keys.USER_IMAGE)
        }
    }

    /** Toggle a cuisine in/out of the user's cuisine set. */
    suspend fun toggleCuisine(cuisine: String) {
        context.dataStore.edit { prefs ->
            val next = prefs[Keys.CUISINES].orEmpty().toMutableSet()
            // add returns false when the value is already present, which triggers the remove.
            // Toggling "thai" on {"thai"} gives an empty set, and on an empty set gives {"thai"}.
            // The read and the write share one edit, so two toggles in a row both apply.
            if (!next.add(cuisine)) next.remove(cuisine)
            prefs[Keys.CUISINES] = next
        }
    }

    // Same toggle rule as toggleCuisine, applied to the dietary set.
    suspend fun toggleDietary(tag: String) {
        context.dataStore.edit { prefs ->
            val next = prefs[Keys.DIETARY].orEmpty().toMutableSet()
            if (!next.add(tag)) next.remove(tag)
            prefs[Keys.DIETARY] = next
        }
    }

    // Replaces the whole set. An empty set is stored as present, which the flow reads the same as
    // absent.
    suspend fun setCuisines(values: Set<String>) {
        context.dataStore.edit { it[Keys.CUISINES] = values }
    }

    suspend fun setDietary(values: Set<String>) {
        context.dataStore.edit { it[Keys.DIETARY] = values }
    }

    suspend fun setBudgetMaxCents(value: Int?) {
        context.dataStore.edit {
            // Null removes the ceiling, so budgetMaxCents emits null. A value of 1500 stores 1500
            // cents, which is 15.00.
            if (value == null) it.remove(Keys.BUDGET_MAX_CENTS) else it[Keys.BUDGET_MAX_CENTS] = value
        }
    }

    suspend fun setMaxDeliveryMinutes(value: Int?) {
        context.dataStore.edit {
            // Same null-removes rule as the budget, with the value counted in minutes.
            if (value == null) it.remove(Keys.MAX_DELIVERY_MIN) else it[Keys.MAX_DELIVERY_MIN] = value
        }
    }

    suspend fun setDeliveryMode(value: String) {
        context.dataStore.edit { it[Keys.DELIVERY_MODE] = value }
    }

    suspend fun setSpicyLevel(value: Int) {
        // There is no range check, so any Int is stored as given.
        context.dataStore.edit { it[Keys.SPICY_LEVEL] = value }
    }

    suspend fun setLastAddress(value: String) {
        context.dataStore.edit { it[Keys.LAST_ADDRESS] = value }
    }

    suspend fun setLastOrderHint(hint: LastOrderHintDto) {
        // The hint is encoded with the default Json configuration and the DTO's serializer, and
        // each call replaces the whole stored string.
        context.dataStore.edit { it[Keys.LAST_ORDER_HINT] = Json.encodeToString(LastOrderHintDto.serializer(), hint) }
    }
}

/*
 * Holds the home screen's state and actions. Selected cuisines mirror the session store. Address
 * autocomplete is debounced through one pending job. The current-location lookup reads the last
 * known position and reverse-geocodes it. pickForMe asks the backend for a recommendation and
 * keeps its first result.
 */
package com.valdarex.app.ui.home

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valdarex.app.ValdarexApp
import com.valdarex.app.data.AutocompleteSuggestionDto
import com.valdarex.app.data.RecommendationsRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The restaurant the backend picked, and the query the results screen searches with. */
data class HomePick(val restaurantName: String, val query: String)

class HomeViewModel(private val app: ValdarexApp) : ViewModel() {
    /**
     * Eagerly starts collecting when the view model is created; the value is the empty set until
     * the store first emits.
     */
    val selectedCuisines: StateFlow<Set<String>> =
        app.sessionStore.cuisines.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    private val _suggestions = MutableStateFlow<List<AutocompleteSuggestionDto>>(emptyList())
    val suggestions: StateFlow<List<AutocompleteSuggestionDto>> = _suggestions.asStateFlow()

    private val _resolvedAddress = MutableStateFlow<String?>(null)
    val resolvedAddress: StateFlow<String?> = _resolvedAddress.asStateFlow()

    /**
     * This is the only autocomplete job that may still write suggestions.
     */
    private var pendingQuery: Job? = null

    /** Debounced autocomplete; a blank query clears the list. A failed request shows none. */
    fun queryChanged(text: String) {
        // Cancelling before the blank check means that clearing the field also stops an older
        // request from refilling the list.
        pendingQuery?.cancel()
        if (text.isBlank()) {
            _suggestions.value = emptyList()
            return
        }
        pendingQuery = viewModelScope.launch {
            // Typing "ab" then "abc" within 300 ms cancels the first job during its delay, so only
            // "abc" is requested.
            delay(300)
            _suggestions.value = runCatching { app.api.autocomplete(text).suggestions }.getOrDefault(emptyList())
        }
    }

    /** The device's last known position, as the geocoder's first address line. */
    fun useCurrentLocation(onResolved: (String) -> Unit) {
        viewModelScope.launch {
            val line = withContext(Dispatchers.IO) {
                runCatching {
                    val manager = app.getSystemService(LocationManager::class.java) ?: return@runCatching null
                    // Enabled providers are taken in the order given, and the first with a cached
                    // fix is used. No new fix is requested, so with no cached position the line is
                    // null.
                    val location = manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
                        ?: return@runCatching null
                    // The blocking Geocoder call runs on Dispatchers.IO. A missing permission or a
                    // geocoder failure throws, and runCatching turns that into null.
                    @Suppress("DEPRECATION")
                    Geocoder(app).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.getAddressLine(0)
                }.getOrNull()
            }
            // With a null or blank line, neither the flow nor the callback is touched.
            if (!line.isNullOrBlank()) {
                _resolvedAddress.value = line
                onResolved(line)
            }
        }
    }

    /** Null when the backend picks nothing or the request fails. */
    suspend fun pickForMe(prompt: String): HomePick? = runCatching {
        val response = app.api.recommendations(
            RecommendationsRequest(prompt = prompt, pickForMe = true, language = app.sessionStore.currentLanguage()),
        )
        // The restaurant name is used both as the shown name and as the search query.
        response.results.firstOrNull()?.let { HomePick(it.restaurantName, it.restaurantName) }
    }.getOrNull()

    fun quickPickPrompt(request: String, onPrompt: (String) -> Unit) {
        onPrompt(request)
    }

    fun toggleCuisine(key: String) {
        viewModelScope.launch { app.sessionStore.toggleCuisine(key) }
    }

    companion object {
        fun factory(app: ValdarexApp): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = HomeViewModel(app) as T
        }

        /**
         * Either permission is enough, so a coarse-only grant returns true.
         */
        fun hasLocationPermission(context: Context): Boolean =
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
    }
}

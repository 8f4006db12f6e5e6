/*
 * Keeps the settings screen's preferences in local storage and in step with the server. Each
 * setter writes one value to SessionStore, then signals saveTrigger. A collector started in init
 * debounces those signals, so a burst of edits ends in a single syncToServer upload. On creation
 * it also pulls the server's preferences into SessionStore once, if signed in. busy and saveStatus
 * report upload progress and the last result to the UI.
 */
package com.valdarex.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valdarex.app.ValdarexApp
import com.valdarex.app.data.ApiClient
import com.valdarex.app.data.SessionStore
import com.valdarex.app.data.UserPreferencesDto
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val api: ApiClient,
    private val sessionStore: SessionStore,
) : ViewModel() {

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _saveStatus = MutableStateFlow<String?>(null)
    val saveStatus: StateFlow<String?> = _saveStatus.asStateFlow()

    /**
     * With no replay, one spare buffer slot and DROP_OLDEST, tryEmit never suspends. A signal only
     * means that something changed, so dropping an older one loses nothing.
     */
    private val saveTrigger = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    init {
        // Coalesce rapid edits into a single upload.
        viewModelScope.launch {
            // Each new signal restarts the 600 ms wait. For example, edits at 0 ms and 400 ms
            // cause one sync at about 1000 ms.
            saveTrigger.debounce(600).collect {
                syncToServer()
            }
        }
        viewModelScope.launch { pullFromServer() }
    }

    /**
     * Emitting after the store write, in the same coroutine, ensures the later sync reads the
     * updated value.
     */
    fun toggleCuisine(c: String) { viewModelScope.launch { sessionStore.toggleCuisine(c); saveTrigger.tryEmit(Unit) } }
    fun toggleDietary(t: String) { viewModelScope.launch { sessionStore.toggleDietary(t); saveTrigger.tryEmit(Unit) } }
    fun setLanguage(lang: String) { viewModelScope.launch { sessionStore.setLanguage(lang); saveTrigger.tryEmit(Unit) } }
    fun setBudgetMaxCents(cents: Int?) { viewModelScope.launch { sessionStore.setBudgetMaxCents(cents); saveTrigger.tryEmit(Unit) } }
    fun setMaxDeliveryMinutes(minutes: Int?) { viewModelScope.launch { sessionStore.setMaxDeliveryMinutes(minutes); saveTrigger.tryEmit(Unit) } }
    fun setDeliveryMode(mode: String) { viewModelScope.launch { sessionStore.setDeliveryMode(mode); saveTrigger.tryEmit(Unit) } }
    fun setSpicyLevel(level: Int) { viewModelScope.launch { sessionStore.setSpicyLevel(level); saveTrigger.tryEmit(Unit) } }

    private suspend fun pullFromServer() {
        if (!sessionStore.isSignedIn()) return
        runCatching {
            // A null preferences payload leaves local values untouched. runCatching swallows
            // network or parsing errors silently.
            val dto = api.getPreferences().preferences ?: return
            sessionStore.setCuisines(dto.cuisinePreferences.toSet())
            sessionStore.setDietary(dto.dietaryLimits.toSet())
            sessionStore.setBudgetMaxCents(dto.budgetMaxCents)
            sessionStore.setMaxDeliveryMinutes(dto.maxDeliveryMinutes)
            sessionStore.setDeliveryMode(dto.deliveryMode)
            sessionStore.setSpicyLevel(dto.spicyLevel)
            sessionStore.setLanguage(dto.language)
        }
    }

    /**
     * Reads each store flow's current value with first() to build one snapshot. Callers may also
     * invoke it directly for an immediate upload.
     */
    suspend fun syncToServer() {
        if (!sessionStore.isSignedIn()) return
        _busy.value = true
        runCatching {
            val language = sessionStore.currentLanguage()
            val dietary = sessionStore.dietary.first().toList()
            val cuisines = sessionStore.cuisines.first().toList()
            val budget = sessionStore.budgetMaxCents.first()
            val deliveryMin = sessionStore.maxDeliveryMinutes.first()
            val deliveryMode = sessionStore.deliveryMode.first()
            val spicy = sessionStore.spicyLevel.first()
            api.putPreferences(
                UserPreferencesDto(
                    language = language,
                    dietaryLimits = dietary,
                    cuisinePreferences = cuisines,
                    budgetMaxCents = budget,
                    maxDeliveryMinutes = deliveryMin,
                    deliveryMode = deliveryMode,
                    spicyLevel = spicy,
                ),
            )
            _saveStatus.value = "saved"
        }.onFailure { _saveStatus.value = it.message ?: "Save failed" }
        // Runs after both success and failure, because runCatching has already caught any error.
        _busy.value = false
    }

    companion object {
        /**
         * Builds the view model from the app's shared api and sessionStore.
         */
        fun factory(app: ValdarexApp): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                SettingsViewModel(app.api, app.sessionStore) as T
        }
    }
}

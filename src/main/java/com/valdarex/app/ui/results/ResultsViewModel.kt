package com.valdarex.app.ui.results

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.valdarex.app.ValdarexApp
import com.valdarex.app.data.ApiClient
import com.valdarex.app.data.DishMatchOfferDto
import com.valdarex.app.data.DishMatchRequest
import com.valdarex.app.data.DishMatchResultDto
import com.valdarex.app.data.FoodFiltersDto
import com.valdarex.app.data.LocationDto
import com.valdarex.app.data.RecommendationResultDto
import com.valdarex.app.data.RecommendationsRequest
import com.valdarex.app.data.SessionStore
import com.valdarex.app.ui.components.defaultQuickPicks
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ResultsViewModel(
    private val api: ApiClient,
    private val sessionStore: SessionStore,
    initialPrompt: String,
    private val address: String,
    private val appRef: ValdarexApp? = null,
) : ViewModel() {
    private val _state = MutableStateFlow<ResultsUiState>(ResultsUiState.Loading)
    val state: StateFlow<ResultsUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // Read the stored dietary set first so the initial search already uses it.
            _dietary.value = sessionStore.dietary.first()
            // Preselect the default chip whose label matches the current prompt.
            val initialMatch = defaultQuickPicks.firstOrNull {
                it.labelHe == initialPromptText || it.labelEn.equals(initialPromptText, ignoreCase = true)
            }
            // An empty key means no cuisine filter when the prompt matches no chip.
            _activeCuisine.value = initialMatch?.key ?: ""
            search()
        }
    }

    /**
     * A getter, so it reads _prompt when called; _prompt is declared further down but is
     * initialised by the time load() runs.
     */
    private val initialPromptText: String
        get() = _prompt.value

    // Cuisine filter chip selection — empty = no cuisine filter (universal search).
    // `label` is the chip's HE/EN text; used as the free-text `prompt`.
    private val _activeCuisine = MutableStateFlow("")
    val activeCuisine: StateFlow<String> = _activeCuisine.asStateFlow()

    fun selectCuisine(key: String, label: String) {
        // Tapping the active chip clears both the cuisine and the prompt.
        if (_activeCuisine.value == key) {
            _activeCuisine.value = ""
            _prompt.value = ""
        } else {
            _activeCuisine.value = key
            _prompt.value = label
        }
        scheduleSearch()
    }

    // Quick-reconfigure filters — refetch on change.
    private val _dietary = MutableStateFlow<Set<String>>(emptySet())
    val dietary: StateFlow<Set<String>> = _dietary.asStateFlow()

    fun toggleDietary(tag: String) {
        viewModelScope.launch {
            sessionStore.toggleDietary(tag)
            // Re-read from the store rather than flipping locally, so the UI shows the persisted
            // set.
            _dietary.value = sessionStore.dietary.first()
            scheduleSearch()
        }
    }

    private var pendingSearch: Job? = null

    private fun scheduleSearch() {
        // Debounce: taps within 300 ms collapse into one search. Cancelling only stops a search
        // still in its delay; once search() has launched its own coroutine, that request runs on.
        pendingSearch?.cancel()
        pendingSearch = viewModelScope.launch {
            delay(300)
            search()
        }
    }

    // Per-result dish match cache. Filled lazily when the user typed a
    // dish-shaped prompt (in-shop dish view, not generic cuisine browse).
    private val _dishMatches = MutableStateFlow<Map<String, DishMatchResultDto?>>(emptyMap())
    val dishMatches: StateFlow<Map<String, DishMatchResultDto?>> = _dishMatches.asStateFlow()

    private val _prompt = MutableStateFlow(initialPrompt)
    val prompt: StateFlow<String> = _prompt.asStateFlow()

    fun maybeMatchDish(result: RecommendationResultDto) {
        val q = _prompt.value.trim()
        // Don't match when the prompt is generic noise (≤ 1 char)
        // or matches a known cuisine chip — those aren't dishes.
        if (q.length < 2) return
        if (isGenericCuisinePrompt(q)) return
        if (_dishMatches.value.containsKey(result.id)) return
        // Only the top 3 delivery offers with an order link.
        val topOffers = result.offers
            .filter { it.orderUrl.isNullOrBlank().not() && it.provider.uppercase() in DELIVERY_PROVIDERS }
            .map { DishMatchOfferDto(provider = it.provider.uppercase(), orderUrl = it.orderUrl!!) }
            .take(3)
        // At least 2 and at most 3 offers are sent; one link alone is not matched.
        if (topOffers.size < 2) return  // not worth matching a single link
        // Mark as in flight so the same card isn't requested twice.
        _dishMatches.value = _dishMatches.value + (result.id to null)
        viewModelScope.launch {
            try {
                val language = sessionStore.currentLanguage()
                val resp = api.dishMatch(
                    DishMatchRequest(
                        restaurantName = result.restaurantName,
                        dishQuery = q,
                        language = language,
                        offers = topOffers,
                    ),
                )
                _dishMatches.value = _dishMatches.value + (result.id to resp.match)
            } catch (_: Throwable) {
                // Dropping the entry on failure lets a later call retry this card.
                _dishMatches.value = _dishMatches.value - result.id
            }
        }
    }

    private fun isGenericCuisinePrompt(q: String): Boolean {
        val lower = q.trim().lowercase()
        // Case-insensitive match against either label or the chip key.
        return defaultQuickPicks.any { pick ->
            lower == pick.labelHe.lowercase() ||
                lower == pick.labelEn.lowercase() ||
                lower == pick.key.lowercase()
        }
    }

    // Delivery-first ranking: priced delivery offers first, then order links only,
    // then everything else.
    private fun sortResults(input: List<RecommendationResultDto>): List<RecommendationResultDto> {
        // Sort keys in order: tier 0–2, then open before closed (null openNow counts as open),
        // then higher score, then shorter distance, with unknown distance last.
        return input.sortedWith(
            compareBy<RecommendationResultDto> { deliveryTier(it) }
                .thenBy { if (it.openNow == false) 1 else 0 }  // open before closed
                .thenByDescending { it.score }
                .thenBy { it.distanceKm ?: Double.MAX_VALUE },  // closer first
        )
    }

    private fun deliveryTier(result: RecommendationResultDto): Int {
        val deliverable = result.offers.filter { it.provider.uppercase() in DELIVERY_PROVIDERS }
        return when {
            // A null price counts as 0, so an offer is only "priced" with priceCents above 0. For
            // example, one WOLT offer at 4500 gives tier 0 even if the others lack prices.
            deliverable.any { (it.priceCents ?: 0) > 0 } -> 0  // priced delivery — best
            deliverable.any { !it.orderUrl.isNullOrBlank() } -> 1  // order link only
            else -> 2  // showroom / in-person
        }
    }

    fun search() {
        viewModelScope.launch {
            _state.value = ResultsUiState.Loading
            try {
                val language = sessionStore.currentLanguage()
                val budgetMaxCents = sessionStore.budgetMaxCents.first()
                val maxDeliveryMinutes = sessionStore.maxDeliveryMinutes.first()
                val deliveryMode = sessionStore.deliveryMode.first()
                val spicyLevel = sessionStore.spicyLevel.first()
                val activeCuisines = activeCuisineFilters()
                val response = api.recommendations(
                    RecommendationsRequest(
                        prompt = _prompt.value,
                        language = language,
                        location = address.takeIf { it.isNotBlank() }?.let {
                            LocationDto(city = it)
                        },
                        pickForMe = _prompt.value.isBlank(),
                        filters = FoodFiltersDto(
                            dietaryLimits = _dietary.value.toList(),
                            cuisines = activeCuisines,
                            budgetMaxCents = budgetMaxCents,
                            maxDeliveryMinutes = maxDeliveryMinutes,
                            deliveryMode = deliveryMode,
                            spicyLevel = spicyLevel,
                        ),
                    ),
                )
                val sorted = sortResults(response.results)
                _state.value = ResultsUiState.Loaded(sorted)
                // Matches belong to the previous result list, so they are reset after each
                // successful load.
                _dishMatches.value = emptyMap()
                appRef?.replaceResults(sorted)
            } catch (error: Throwable) {
                // Fall back to the class name, then a fixed text, when the error has no message.
                _state.value = ResultsUiState.Error(error.message ?: error::class.simpleName ?: "Unknown error")
            }
        }
    }

    private fun activeCuisineFilters(): List<String> {
        // Map the chip key to the backend cuisine tag.
        val active = _activeCuisine.value
        return if (active.isBlank()) emptyList() else listOf(active.toBackendCuisineTag())
    }

    companion object {
        // Provider IDs with a real delivery/order path.
        private val DELIVERY_PROVIDERS = setOf("WOLT", "TENBIS", "MISHLOHA")

        fun factory(app: ValdarexApp, prompt: String, address: String): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    ResultsViewModel(app.api, app.sessionStore, prompt, address, app) as T
            }
    }
}

/**
 * Maps a user-facing Quick Pick key to the tag the backend recommender knows: UI key "burger"
 * must be queried as "burgers"; every other key is passed through unchanged.
 */
private fun String.toBackendCuisineTag(): String = if (this == "burger") "burgers" else this

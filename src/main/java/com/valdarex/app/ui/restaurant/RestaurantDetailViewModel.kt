/*
 * Builds a restaurant page's state from two sources. The search result comes from app.resultCache
 * under restaurantId, and the menu comparison is fetched from app.api. Nothing loads until load()
 * is called, and the factory binds the id it is given.
 */
package com.valdarex.app.ui.restaurant

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.valdarex.app.ValdarexApp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RestaurantDetailViewModel(
    private val app: ValdarexApp,
    private val restaurantId: String,
) : ViewModel() {
    private val _state = MutableStateFlow<RestaurantUiState>(RestaurantUiState.Loading)
    val state: StateFlow<RestaurantUiState> = _state.asStateFlow()

    fun load() {
        // The result comes from the last search's cache; the menu comparison from the backend.
        val result = app.resultCache[restaurantId]
        // Without a cached result, the state becomes Missing at once and no request is made.
        if (result == null) {
            _state.value = RestaurantUiState.Missing("המסעדה לא נמצאה · Restaurant not found")
            return
        }
        viewModelScope.launch {
            // The assignment waits for menuCompare, so Loaded always carries both the cached
            // result and the comparison together.
            _state.value = try {
                RestaurantUiState.Loaded(result, app.api.menuCompare(restaurantId))
            } catch (error: Throwable) {
                // The message falls back first to the exception's simple class name, then to
                // "Unknown error".
                RestaurantUiState.Error(error.message ?: error::class.simpleName ?: "Unknown error")
            }
        }
    }

    companion object {
        fun factory(app: ValdarexApp, restaurantId: String): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked because create returns a RestaurantDetailViewModel
                // whatever modelClass asks for; the extras are not read.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    RestaurantDetailViewModel(app, restaurantId) as T
            }
    }
}

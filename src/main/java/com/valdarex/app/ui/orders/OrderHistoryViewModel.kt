/*
 * Holds the order-history screen's state and keeps it in step with the session token. The init
 * collector reacts to each distinct token value. It publishes SignedOut when the store says no one
 * is signed in. Otherwise it publishes Loading and then Loaded or Error from api.orders(). The
 * companion factory builds the model from the app's shared ApiClient and SessionStore.
 */
package com.valdarex.app.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.valdarex.app.ValdarexApp
import com.valdarex.app.data.ApiClient
import com.valdarex.app.data.SessionStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class OrderHistoryViewModel(
    private val api: ApiClient,
    private val sessionStore: SessionStore,
) : ViewModel() {
    private val _state = MutableStateFlow<OrdersUiState>(OrdersUiState.Loading)
    val state: StateFlow<OrdersUiState> = _state.asStateFlow()

    init {
        // Reloads whenever the session token changes, so signing in from this screen (sign-in is
        // pushed on top of it) shows the orders on return.
        viewModelScope.launch {
            // collectLatest restarts the block for each new token value and abandons the previous
            // run's load.
            sessionStore.sessionToken.distinctUntilChanged().collectLatest {
                // The signed-in check asks the store, not the emitted token value.
                if (!sessionStore.isSignedIn()) {
                    _state.value = OrdersUiState.SignedOut
                    return@collectLatest
                }
                // Loading is set before the request, so a reload after sign-in replaces an earlier
                // SignedOut or Error right away.
                _state.value = OrdersUiState.Loading
                // Any failure becomes Error with the exception's message, or "Loading failed" when
                // the exception has none.
                _state.value = runCatching { OrdersUiState.Loaded(api.orders().orders) }
                    .getOrElse { OrdersUiState.Error(it.message ?: "Loading failed") }
            }
        }
    }

    companion object {
        /**
         * The factory ignores modelClass and always builds an OrderHistoryViewModel, which is why
         * the cast is unchecked.
         */
        fun factory(app: ValdarexApp): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                OrderHistoryViewModel(app.api, app.sessionStore) as T
        }
    }
}

/*
 * Holds exactly one of four screen states; because the interface is sealed, an exhaustive `when`
 * must handle all four.
 */
package com.valdarex.app.ui.orders

import com.valdarex.app.data.SavedOrderDto

sealed interface OrdersUiState {
    data object Loading : OrdersUiState
    data object SignedOut : OrdersUiState
    data class Error(val message: String) : OrdersUiState
    data class Loaded(val orders: List<SavedOrderDto>) : OrdersUiState
}

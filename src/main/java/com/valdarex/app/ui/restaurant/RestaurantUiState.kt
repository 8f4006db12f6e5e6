/*
 * Closed set of restaurant screen states, so a `when` over them can cover every case without an
 * else branch.
 */
package com.valdarex.app.ui.restaurant

import com.valdarex.app.data.MenuCompareResponse
import com.valdarex.app.data.RecommendationResultDto

sealed interface RestaurantUiState {
    data object Loading : RestaurantUiState
    data class Missing(val message: String) : RestaurantUiState
    /**
     * Both values are required, so this state can only be built once both are available.
     */
    data class Loaded(
        val result: RecommendationResultDto,
        val compare: MenuCompareResponse,
    ) : RestaurantUiState

    data class Error(val message: String) : RestaurantUiState
}

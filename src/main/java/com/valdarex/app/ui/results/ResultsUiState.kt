/*
 * Results screen state: loading, a loaded list of recommendations, or an error message.
 */
package com.valdarex.app.ui.results

import com.valdarex.app.data.RecommendationResultDto

sealed interface ResultsUiState {
    data object Loading : ResultsUiState
    data class Loaded(val results: List<RecommendationResultDto>) : ResultsUiState
    data class Error(val message: String) : ResultsUiState
}

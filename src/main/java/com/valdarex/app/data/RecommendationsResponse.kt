/*
 * Serializable recommendations reply; a missing results field decodes as an empty list.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RecommendationsResponse(
    val results: List<RecommendationResultDto> = emptyList(),
)

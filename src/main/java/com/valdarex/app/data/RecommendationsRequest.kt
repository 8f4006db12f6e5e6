/*
 * Serializable recommendation request; every field has a default, so callers set only what they
 * need, and language defaults to "he".
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class RecommendationsRequest(
    val prompt: String = "",
    val pickForMe: Boolean = false,
    val language: String = "he",
    val location: LocationDto? = null,
    val filters: FoodFiltersDto = FoodFiltersDto(),
)

/*
 * Holds one restaurant recommendation, with its rating, distance, score, tags, provider offers and
 * opening hours, as a value that kotlinx.serialization can encode and decode.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

/**
 * Only id and restaurantName have no defaults, so decoding fails without them; any other field
 * left out of the input becomes null, zero or an empty list.
 */
@Serializable
data class RecommendationResultDto(
    val id: String,
    val restaurantName: String,
    val address: String? = null,
    val photoUrl: String? = null,
    val googleRating: Double? = null,
    val googlePlaceId: String? = null,
    val distanceKm: Double? = null,
    val score: Int = 0,
    val cuisineTags: List<String> = emptyList(),
    val dietaryTags: List<String> = emptyList(),
    val offers: List<ProviderOfferDto> = emptyList(),
    val openNow: Boolean? = null,
    val weekdayDescriptions: List<String> = emptyList()
)

/*
 * Holds one saved dish order as a serializable record whose defaults let decoding succeed when
 * keys are missing.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

/**
 * Price, rating and place id default to null, which keeps an absent value distinct from zero.
 */
@Serializable
data class SavedOrderDto(
    val id: String = "",
    val provider: String = "OTHER",
    val restaurantName: String = "",
    val dishName: String = "",
    val googlePlaceId: String? = null,
    val priceCents: Int? = null,
    val userRating: Int? = null,
    val dietaryTags: List<String> = emptyList(),
    val cuisineTags: List<String> = emptyList(),
    val orderedAt: String = ""
)

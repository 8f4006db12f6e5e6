/*
 * Carries the data needed to create an order; only restaurantName and dishName have no default.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

/**
 * Lets kotlinx.serialization generate this class's encoder and decoder.
 */
@Serializable
data class CreateOrderRequest(
    val provider: String = "OTHER",
    val restaurantName: String,
    val dishName: String,
    val googlePlaceId: String? = null,
    val priceCents: Int? = null,
    val userRating: Int? = null,
    val dietaryTags: List<String> = emptyList(),
    val cuisineTags: List<String> = emptyList(),
)

/*
 * Serializable request carrying restaurant, dish query and offers; language defaults to "he".
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DishMatchRequest(
    val restaurantName: String,
    val dishQuery: String,
    val language: String = "he",
    val offers: List<DishMatchOfferDto>,
)

/*
 * Serializable provider name and order URL, both required when decoding.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DishMatchOfferDto(
    val provider: String,
    val orderUrl: String,
)

/*
 * Serializable title and whole-cent price, both defaulted so decoding tolerates omitted fields.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DishMatchDetailDto(
    val title: String = "",
    val priceCents: Int = 0,
)

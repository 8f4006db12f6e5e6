/*
 * Serializable match result with per-provider details; absent fields decode to empty strings or
 * maps.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DishMatchResultDto(
    val dishTitle: String = "",
    val cheapestProvider: String = "",
    val details: Map<String, DishMatchDetailDto> = emptyMap(),
)

/*
 * Serializable response with an optional match and per-provider info, both defaulting when absent.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DishMatchResponse(
    val match: DishMatchResultDto? = null,
    val perProvider: Map<String, ProviderInfoDto> = emptyMap(),
)

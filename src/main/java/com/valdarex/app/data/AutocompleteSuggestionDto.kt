/*
 * Carries one autocomplete suggestion; any field missing from decoded input takes its default.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AutocompleteSuggestionDto(
    val description: String = "",
    val placeId: String = "",
    val mainText: String = "",
    val secondaryText: String = ""
)

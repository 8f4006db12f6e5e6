/*
 * Serializable suggestion list; an absent field decodes as an empty list.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AutocompleteResponseDto(
    val suggestions: List<AutocompleteSuggestionDto> = emptyList(),
)

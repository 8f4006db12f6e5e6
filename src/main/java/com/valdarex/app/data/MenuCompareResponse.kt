/*
 * Serializable comparison result: rows, plus string-keyed unmatched items and provider info;
 * absent fields decode as empty.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MenuCompareResponse(
    val rows: List<MenuCompareRowDto> = emptyList(),
    val unmatched: Map<String, List<MenuItemDetailDto>> = emptyMap(),
    val perProvider: Map<String, ProviderInfoDto> = emptyMap(),
)

/*
 * One serializable row: anchor title, string-keyed integer prices and details, and a nullable
 * cheapestProvider; absent fields decode as empty or null.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MenuCompareRowDto(
    val anchorTitle: String = "",
    val prices: Map<String, Int> = emptyMap(),
    val details: Map<String, MenuItemDetailDto> = emptyMap(),
    val cheapestProvider: String? = null,
)

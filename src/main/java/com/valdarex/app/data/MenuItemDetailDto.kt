/*
 * Holds one menu item's detail; missing JSON keys decode to these defaults.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MenuItemDetailDto(
    val title: String = "",
    val priceCents: Int = 0,
    val description: String? = null
)

/*
 * Wraps a list of saved orders; a missing key decodes as empty.
 */
package com.valdarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class OrdersResponse(
    val orders: List<SavedOrderDto> = emptyList()
)

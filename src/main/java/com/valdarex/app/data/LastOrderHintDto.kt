package com.valdarex.app.data

import kotlinx.serialization.Serializable

/** The restaurant of the latest pick, and when it was picked (ISO-8601). */
@Serializable
data class LastOrderHintDto(
    val restaurantName: String,
    val orderedAt: String,
)

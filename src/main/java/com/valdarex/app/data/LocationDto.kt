package com.valdarex.app.data

import kotlinx.serialization.Serializable

/** Where the user wants food delivered; the city is the typed address. */
@Serializable
data class LocationDto(
    val city: String,
)

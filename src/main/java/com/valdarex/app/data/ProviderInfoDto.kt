package com.valdarex.app.data

import kotlinx.serialization.Serializable

/**
 * Metadata about the provider linked to a store: link status, URLs and item count.
 *
 * All fields are optional in the serialized form and fall back to their defaults.
 */
@Serializable
data class ProviderInfoDto(
    /** Provider link status; defaults to `ok`. */
    val status: String = "ok",
    /** URL to the venue on the provider platform, if any. */
    val venueUrl: String? = null,
    /** URL to a search page on the provider platform, if any. */
    val searchUrl: String? = null,
    /** Number of items known for this store at the provider. */
    val itemCount: Int = 0,
)

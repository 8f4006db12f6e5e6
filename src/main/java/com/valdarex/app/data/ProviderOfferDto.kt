package com.valdarex.app.data

import kotlinx.serialization.Serializable

/**
 * One offer for a dish from a single provider. [orderUrl] is an optional link to the
 * offer (null when absent). [isSample] marks a placeholder rather than a genuine listing.
 */
@Serializable
data class ProviderOfferDto(
    val provider: String,
    val title: String = "",
    val priceCents: Int? = null,
    val deliveryFeeCents: Int? = null,
    val etaMin: Int? = null,
    val providerRating: Double? = null,
    val providerReviewCount: Int? = null,
    val orderUrl: String? = null,
    val isSample: Boolean = false,
    val dietaryTags: List<String> = emptyList(),
    val cuisineTags: List<String> = emptyList(),
)

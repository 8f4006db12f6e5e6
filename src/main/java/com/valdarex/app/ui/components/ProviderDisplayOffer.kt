package com.valdarex.app.ui.components

import com.valdarex.app.data.ProviderOfferDto

/**
 * Display record for a single provider; [offer] may be null.
 */
internal data class ProviderDisplayOffer(
    val providerCode: String,
    val offer: ProviderOfferDto?,
    val orderUrl: String,
    val action: ProviderAction,
)

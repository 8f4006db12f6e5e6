package com.valdarex.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Brand colours + display labels (Hebrew and English) for a delivery provider.
 */
data class ProviderBrand(
    val code: String,
    val labelHe: String,
    val labelEn: String,
    val background: Color,
    val border: Color,
    val text: Color,
    val dot: Color,
)

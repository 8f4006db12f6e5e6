/*
 * Maps a delivery provider code to display colours and Hebrew/English labels, and formats agorot
 * as shekel text. providerBrand gives three known codes their own palette from
 * LocalValdarexColors. Any other code falls back to neutral Material colours, with the raw code as
 * both labels.
 */
package com.valdarex.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.valdarex.app.ui.theme.LocalValdarexColors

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

/**
 * Composable only because it reads LocalValdarexColors, so it must be called during
 * composition.
 */
@Composable
fun providerBrand(code: String): ProviderBrand {
    val c = LocalValdarexColors.current
    /**
     * Matching is case-insensitive: "wolt" and "Wolt" both resolve to the WOLT entry, whose code
     * is always the uppercase form.
     */
    return when (code.uppercase()) {
        "WOLT" -> ProviderBrand(
            code = "WOLT",
            labelHe = "Wolt",
            labelEn = "Wolt",
            background = c.woltBg,
            border = c.woltBorder,
            text = c.woltText,
            dot = c.woltDot,
        )
        "MISHLOHA" -> ProviderBrand(
            code = "MISHLOHA",
            labelHe = "משלוחה",
            labelEn = "Mishloha",
            background = c.mishlohaBg,
            border = c.mishlohaBorder,
            text = c.mishlohaText,
            dot = c.mishlohaDot,
        )
        "TENBIS" -> ProviderBrand(
            code = "TENBIS",
            labelHe = "10ביס",
            labelEn = "10bis",
            background = c.tenbisBg,
            border = c.tenbisBorder,
            text = c.tenbisText,
            dot = c.tenbisDot,
        )
        else -> {
            // Unknown codes keep their original casing in the labels but are uppercased in code.
            // Background and border share surfaceVariant, so the border blends into the fill.
            val scheme = MaterialTheme.colorScheme
            ProviderBrand(
                code = code.uppercase(),
                labelHe = code,
                labelEn = code,
                background = scheme.surfaceVariant,
                border = scheme.surfaceVariant,
                text = scheme.onSurfaceVariant,
                dot = scheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Format agorot as ₪XX.XX (no thousands separator).
 * Returns empty string when cents is null/≤0.
 */
fun formatIls(cents: Int?): String {
    if (cents == null || cents <= 0) return ""
    val shekels = cents / 100
    val agorot = cents % 100
    // For example, 1205 gives shekels 12 and agorot 5, padded to "₪12.05". 1200 drops the fraction
    // as "₪12". Zero and negatives already returned empty above.
    return if (agorot == 0) "₪$shekels" else "₪$shekels.${agorot.toString().padStart(2, '0')}"
}

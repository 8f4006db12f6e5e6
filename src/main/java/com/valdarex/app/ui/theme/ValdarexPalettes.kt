/*
 * Builds one light and one dark instance of the extra colour set from named colour constants. It
 * exposes them through a composition local, so composables read whichever palette an enclosing
 * provider supplies.
 */
package com.valdarex.app.ui.theme

import androidx.compose.runtime.compositionLocalOf

/**
 * In the light palette, cheapest reuses the same constant as scoreHigh, so changing that constant
 * recolours both.
 */
val ValdarexLightExtras = ValdarexColors(
    brandOrange = brandOrangeSaturated,
    scoreHigh = scoreHigh, scoreMid = scoreMid, scoreLow = scoreLow,
    cheapest = scoreHigh,
    cheapestBg = cheapestBgLight, cheapestText = cheapestTextLight,
    trustGreen = trustGreenLight,
    woltBg = providerWoltBgLight, woltBorder = providerWoltBorderLight,
    woltText = providerWoltTextLight, woltDot = providerWoltDot,
    tenbisBg = providerTenbisBgLight, tenbisBorder = providerTenbisBorderLight,
    tenbisText = providerTenbisTextLight, tenbisDot = providerTenbisDot,
    mishlohaBg = providerMishlohaBgLight, mishlohaBorder = providerMishlohaBorderLight,
    mishlohaText = providerMishlohaTextLight, mishlohaDot = providerMishlohaDot,
)

/**
 * The dark palette differs from the light one in the score, cheapest, trust and group background,
 * border and text colours. The brandOrange and all dot colours are shared by both palettes.
 */
val ValdarexDarkExtras = ValdarexColors(
    brandOrange = brandOrangeSaturated,
    scoreHigh = scoreHighDark, scoreMid = scoreMidDark, scoreLow = scoreLowDark,
    cheapest = scoreHighDark,
    cheapestBg = cheapestBgDark, cheapestText = cheapestTextDark,
    trustGreen = trustGreenDark,
    woltBg = providerWoltBgDark, woltBorder = providerWoltBorderDark,
    woltText = providerWoltTextDark, woltDot = providerWoltDot,
    tenbisBg = providerTenbisBgDark, tenbisBorder = providerTenbisBorderDark,
    tenbisText = providerTenbisTextDark, tenbisDot = providerTenbisDot,
    mishlohaBg = providerMishlohaBgDark, mishlohaBorder = providerMishlohaBorderDark,
    mishlohaText = providerMishlohaTextDark, mishlohaDot = providerMishlohaDot,
)

// Falls back to the light palette when no theme provides a value
val LocalValdarexColors = compositionLocalOf { ValdarexLightExtras }

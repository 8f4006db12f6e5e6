/*
 * Defines the app's extra colours beyond the standard theme: a brand colour, three score levels, a
 * cheapest highlight and three four-part groups.
 */
package com.valdarex.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each group has a background, border, text and dot colour, and every entry is required.
 */
data class ValdarexColors(
    val brandOrange: Color,
    val scoreHigh: Color, val scoreMid: Color, val scoreLow: Color,
    val cheapest: Color, val cheapestBg: Color, val cheapestText: Color,
    val trustGreen: Color,
    val woltBg: Color, val woltBorder: Color, val woltText: Color, val woltDot: Color,
    val tenbisBg: Color, val tenbisBorder: Color, val tenbisText: Color, val tenbisDot: Color,
    val mishlohaBg: Color, val mishlohaBorder: Color, val mishlohaText: Color, val mishlohaDot: Color,
)

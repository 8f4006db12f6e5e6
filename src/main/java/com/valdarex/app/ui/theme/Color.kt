/*
 * Defines the raw colour constants that ValdarexLightExtras, ValdarexDarkExtras and the Material
 * schemes in ValdarexTheme pick from. Most come in light and dark pairs, chosen by the theme's
 * darkTheme flag. The score colours use a plain name for light and a Dark suffix for dark.
 */
package com.valdarex.app.ui.theme

import androidx.compose.ui.graphics.Color

// Brand and ink.
val brandOrangeSaturated = Color(0xFFC2410C)
/**
 * Primary colour of the dark Material scheme; the light scheme uses brandOrangeSaturated.
 */
val brandOrangeLight = Color(0xFFFFB68C)
val Ink2 = Color(0xFF4A4A55)

// Score bands: white text stays readable on each.
val scoreHigh = Color(0xFF1E7F4F)
val scoreMid = Color(0xFFB26A00)
val scoreLow = Color(0xFFB3261E)
/**
 * Dark-theme counterparts of the three score bands; the dark palette also uses scoreHighDark as
 * its cheapest colour.
 */
val scoreHighDark = Color(0xFF2E8B57)
val scoreMidDark = Color(0xFFA66300)
val scoreLowDark = Color(0xFFC0392B)

// Cheapest highlight and trust marks.
val cheapestBgLight = Color(0xFFDDF5E6)
val cheapestTextLight = Color(0xFF0F5132)
val cheapestBgDark = Color(0xFF123D27)
val cheapestTextDark = Color(0xFFA6E9C3)
/**
 * Holds the same value as scoreHigh but is a separate constant, so changing one leaves the other
 * alone.
 */
val trustGreenLight = Color(0xFF1E7F4F)
val trustGreenDark = Color(0xFF7FD6A4)

// Providers: brand text on brand backgrounds.
val providerWoltDot = Color(0xFF009DE0)
val providerWoltBgLight = Color(0xFFE3F4FC)
val providerWoltBorderLight = Color(0xFF8FD3F2)
val providerWoltTextLight = Color(0xFF005A80)
val providerWoltBgDark = Color(0xFF0B2E3D)
val providerWoltBorderDark = Color(0xFF1C6E91)
val providerWoltTextDark = Color(0xFF9BDCF7)

val providerTenbisDot = Color(0xFFE4002B)
val providerTenbisBgLight = Color(0xFFFDE6EA)
val providerTenbisBorderLight = Color(0xFFF3A0AF)
val providerTenbisTextLight = Color(0xFF8C001A)
val providerTenbisBgDark = Color(0xFF3D0A14)
val providerTenbisBorderDark = Color(0xFF8F2238)
val providerTenbisTextDark = Color(0xFFF7A8B7)

val providerMishlohaDot = Color(0xFF7B2FBE)
val providerMishlohaBgLight = Color(0xFFF1E6FA)
val providerMishlohaBorderLight = Color(0xFFC9A3EA)
val providerMishlohaTextLight = Color(0xFF4B1577)
val providerMishlohaBgDark = Color(0xFF2A1240)
val providerMishlohaBorderDark = Color(0xFF6B3A96)
val providerMishlohaTextDark = Color(0xFFD7B8F2)

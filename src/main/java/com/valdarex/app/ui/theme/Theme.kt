/*
 * Wraps content in the app's theme. A single darkTheme flag, defaulting to the system setting,
 * picks both the Material colour scheme and the matching extra palette exposed through
 * LocalValdarexColors.
 */
package com.valdarex.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * Only primary is set; every other Material colour role keeps the library default.
 */
private val LightColors = lightColorScheme(primary = brandOrangeSaturated)
private val DarkColors = darkColorScheme(primary = brandOrangeLight)

/** Material colours plus the app's extra palette, light or dark as the system is. */
@Composable
fun ValdarexTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalValdarexColors provides if (darkTheme) ValdarexDarkExtras else ValdarexLightExtras) {
        MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
    }
}

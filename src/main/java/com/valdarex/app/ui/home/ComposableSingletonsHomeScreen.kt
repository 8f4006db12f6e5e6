/*
 * Each val is a composable lambda created once, when the object is first used, so every caller
 * that passes one as slot content gets the same instance on each recomposition. The brand-logo
 * lambda calls BrandLogo with its default arguments, and each other lambda draws one Material
 * icon.
 */
package com.valdarex.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.valdarex.app.ui.components.BrandLogo

object ComposableSingletonsHomeScreen {
    internal val brandLogo: @Composable () -> Unit = @Composable {
        BrandLogo()
    }

    internal val ordersIcon: @Composable () -> Unit = @Composable {
        // A null contentDescription marks the icon as decorative, so accessibility services skip
        // it; a label for it must come from the surrounding component.
        Icon(Icons.AutoMirrored.Filled.ReceiptLong, contentDescription = null)
    }

    internal val settingsIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Settings, contentDescription = null)
    }

    internal val aboutIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Info, contentDescription = null)
    }

    internal val searchIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    internal val locationIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.LocationOn, contentDescription = null)
    }
}

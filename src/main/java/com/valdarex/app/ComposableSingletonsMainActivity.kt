/*
 * Holds the app's root composable as a lambda that renders ValdarexRoot.
 */
package com.valdarex.app

import androidx.compose.runtime.Composable
import com.valdarex.app.ui.ValdarexRoot

internal val rootContent: @Composable () -> Unit = { ValdarexRoot() }

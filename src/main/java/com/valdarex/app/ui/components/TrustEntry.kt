package com.valdarex.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Pairs an icon with its label and is visible only in this file.
 */
private data class TrustEntry(val icon: ImageVector, val label: String)

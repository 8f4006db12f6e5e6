/*
 * Renders a tappable back arrow that passes each click to the caller's onBack callback.
 */
package com.valdarex.app.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Navigation icon for the sign-in screen's top bar. */
@Composable
internal fun BackButton(
    onBack: () -> Unit,
    isHe: Boolean,
) {
    IconButton(onClick = onBack) {
        // The auto-mirrored arrow flips in right-to-left layouts, and isHe only picks the Hebrew
        // or English accessibility description.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = if (isHe) "חזרה" else "Back")
    }
}

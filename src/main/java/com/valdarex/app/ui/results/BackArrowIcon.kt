/*
 * Draws the back arrow icon and gives it a Hebrew or English screen-reader label based on isHe.
 */
package com.valdarex.app.ui.results

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** BackArrowIcon is the Icon drawn inside the BackButton. */
@Composable internal fun BackArrowIcon(isHe: Boolean) {
    // The auto-mirrored arrow flips to point right in right-to-left layouts.
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = if (isHe) "חזרה" else "Back",
    )
}

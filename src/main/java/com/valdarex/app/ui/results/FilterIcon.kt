/*
 * Draws the filter-list icon with a Hebrew or English screen-reader label chosen by isHe.
 */
package com.valdarex.app.ui.results

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** FilterIcon is the Icon drawn inside the FilterButton. */
@Composable internal fun FilterIcon(isHe: Boolean) {
    // Unlike the back arrow, this icon is not auto-mirrored for right-to-left.
    Icon(
        Icons.Default.FilterList,
        contentDescription = if (isHe) "סינון" else "Filters",
    )
}

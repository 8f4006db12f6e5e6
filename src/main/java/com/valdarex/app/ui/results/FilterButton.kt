/*
 * A top-bar button that opens the filter sheet by setting the shared open flag to true.
 */
package com.valdarex.app.ui.results

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** FilterButton opens the filter sheet. */
@Composable internal fun RowScope.FilterButton(
    filterSheetOpen: MutableState<Boolean>,
    isHe: Boolean,
) {
    // This only ever sets the flag to true, so this button never closes the sheet.
    IconButton(onClick = { filterSheetOpen.value = true }) {
        FilterIcon(isHe = isHe)
    }
}

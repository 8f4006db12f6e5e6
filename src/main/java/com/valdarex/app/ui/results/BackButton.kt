package com.valdarex.app.ui.results

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** BackButton is the back IconButton in the top bar. */
@Composable internal fun BackButton(onBack: () -> Unit, isHe: Boolean) {
    // The click is passed straight to onBack; this button adds no navigation of its own.
    IconButton(onClick = onBack) {
        BackArrowIcon(isHe = isHe)
    }
}

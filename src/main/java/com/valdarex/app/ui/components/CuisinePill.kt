package com.valdarex.app.ui.components

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Selectable pill for a cuisine or dietary filter; the emoji leads the label when shown. */
@Composable
fun CuisinePill(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    emoji: String? = null,
    showEmoji: Boolean = false,
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        leadingIcon = if (showEmoji && emoji != null) ({ Text(emoji) }) else null,
    )
}

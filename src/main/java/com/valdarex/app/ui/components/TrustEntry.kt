/*
 * Renders a horizontal strip of icon-and-label trust marks that name delivery services, with the
 * label text in Hebrew or English depending on isHe.
 */
package com.valdarex.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Pairs an icon with its label and is used only inside this file.
 */
private data class TrustEntry(val icon: ImageVector, val label: String)

/** A row of trust marks under the home screen's content. */
@Composable
fun TrustStrip(isHe: Boolean, modifier: Modifier = Modifier) {
    /**
     * The list holds a single entry, and isHe only chooses which language the label is written in.
     */
    val entries = listOf(TrustEntry(Icons.Default.Verified, if (isHe) "Wolt · 10ביס · משלוחה" else "Wolt · 10bis · Mishloha"))
    /**
     * The 8dp spacing sits between every child, including between an icon and its own label.
     */
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Each entry adds two separate children straight into the Row rather than one grouped
        // child.
        entries.forEach { entry ->
            Icon(entry.icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
            // The icon has no content description, so this label carries the entry's meaning for
            // accessibility services.
            Text(entry.label, style = MaterialTheme.typography.labelMedium)
        }
    }
}
